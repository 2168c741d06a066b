/*
 * Reads 2- and 4-byte integers from an InputStream, RandomAccessFile or RandomAccessRO, choosing
 * the IOutils reader by the byte-order marker passed as type. It also reports the byte size of a
 * field type and whether a type code is valid. Every method is static and keeps no state.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * IO tools to parse TIFF specific data structures.
 *
 */
public class TiffIOutils implements TiffConstants {

	/**
	 * read 2-byte
	 */
	public static int readShort(InputStream in, int type) throws IOException {
		// 18761 is 0x4949 and 19789 is 0x4D4D. Any other value throws IllegalArgumentException
		// carrying the number, before anything is read.
		switch (type) {
			case 18761:
				return IOutils.readShort49(in);
			case 19789:
				return IOutils.readShort4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * read 2-byte
	 */
	public static int readShort(RandomAccessFile in, int type) throws IOException {
		switch (type) {
			case 18761:
				return IOutils.readShort49(in);
			case 19789:
				return IOutils.readShort4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * Same dispatch as the overloads above, for RandomAccessRO sources.
	 */
	public static int readShort(RandomAccessRO in, int type) throws IOException {
		switch (type) {
			case 18761:
				return IOutils.readShort49(in);
			case 19789:
				return IOutils.readShort4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * read 4-byte.
	 *
	 * @param in   InputStream to read from
	 * @param type byte order, 18761 ("II") or 19789 ("MM")
	 */
	public static int readInt(InputStream in, int type) throws IOException {
		switch (type) {
			case 18761:
				return IOutils.readInt49(in);
			case 19789:
				return IOutils.readInt4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * read 4-byte.
	 *
	 * @param in   RandomAccessFile to read from
	 * @param type byte order, 18761 ("II") or 19789 ("MM")
	 */
	public static int readInt(RandomAccessFile in, int type) throws IOException {
		switch (type) {
			case 18761:
				return IOutils.readInt49(in);
			case 19789:
				return IOutils.readInt4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	public static int readInt(RandomAccessRO in, int type) throws IOException {
		switch (type) {
			case 18761:
				return IOutils.readInt49(in);
			case 19789:
				return IOutils.readInt4D(in);
			default:
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * Gives the bytes in one value of the field type; multiply by the count for the field's size,
	 * e.g. 3 values of type 5 take 24 bytes. Type 0 and unknown types fall through to 1.
	 */
	public static int getFieldLength(int fieldType) {
		switch (fieldType) {
			case 1:
			case 2:
			case 6:
			case 7:
				return 1;
			case 3:
			case 8:
				return 2;
			case 4:
			case 9:
			case 11:
			case 13:
				return 4;
			case 5:
			case 10:
			case 12:
				return 8;
		}
		return 1;
	}

	/**
	 * Accepts exactly 0 through 13. A type can pass this check yet have no size case in
	 * getFieldLength, as type 0 does.
	 */
	public static boolean checkType(int type) {
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return true;
			default:
				return false;
		}
	}
}
