/*
 * Holds one IPTC dataset (record number, dataset number) whose payload comes from an in-memory
 * array, from a region of a RandomAccessRO, or from a declared size alone, and writes it back out
 * through writeEntry. The output is a 0x1C marker, the record and dataset bytes, a length field
 * and then the payload. The static alternate flag, which IPTCParser flips, changes both the length
 * writeEntry emits and how the parser reads entries. The entry's metadata and its text form are
 * computed on first use and then cached.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.Editable;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Container for entry data.
 * 
 * @see IPTCEntryCollection
 */
public class IPTCEntry implements Editable {

	int recordNumber;
	int dataSetNumber;

	byte[] data;
	/**
	 * Index of the payload within the buffer it was parsed from, or -1 when the parser skipped the
	 * data.
	 */
	private int offset;

	/**
	 * Declared payload length; it is used when there is no array, or when it is larger than the
	 * array.
	 */
	long dataSize;
	RandomAccessRO source;
	long dataPosition;

	IPTCEntryMeta meta;

	String text;

	public IPTCEntry(int recordNumber, int dataSetNumber, int offset,
			byte[] data) {
		this.recordNumber = recordNumber;
		this.dataSetNumber = dataSetNumber;
		this.data = data;
		this.offset = offset;
	}

	IPTCEntry(int recordNumber, int dataSetNumber, long dataSize) {
		this.recordNumber = recordNumber;
		this.dataSetNumber = dataSetNumber;
		this.dataSize = dataSize;
	}

	IPTCEntry(int recordNumber, int dataSetNumber, byte[] data) {
		this.recordNumber = recordNumber;
		this.dataSetNumber = dataSetNumber;
		this.data = data;
	}

	IPTCEntry(int recordNumber, int dataSetNumber, RandomAccessRO source,
			long dataSize, long dataPosition) {
		this.recordNumber = recordNumber;
		this.dataSetNumber = dataSetNumber;
		this.source = source;
		this.dataSize = dataSize;
		this.dataPosition = dataPosition;
	}

	/**
	 * The array length is used, unless dataSize is larger or alternate is set; the result is then
	 * capped by the metadata's max size when that is non-negative. For example, a 10-byte array
	 * with dataSize 20 writes length 20, the 10 bytes and 10 zero bytes of padding.
	 */
	public void writeEntry(OutputStream out) throws IOException {
		out.write(0x1C);
		out.write(recordNumber);
		out.write(dataSetNumber);
		long length = 0;
		if (data != null) {
			if (dataSize > data.length || alternate) {
				length = dataSize;
			} else {
				length = data.length;
			}
		} else {
			length = dataSize;
		}
		long maxSize = getEntryMeta().getMaxSize();
		if (maxSize >= 0 && length > maxSize) {
			length = maxSize;
		}

		// A length above 32767 does not fit in 15 bits, so the extended form is used: 0x80, a byte
		// count of 4 or 8, then the length big-endian. For example, 40000 is written as 0x80 0x04
		// 0x00 0x00 0x9C 0x40.
		if (length > 32767) {
			out.write(0x80);
			if (length < Integer.MAX_VALUE) {
				out.write(4);
				out.write((int) (length >> 24) & 0xFF);
				out.write((int) (length >> 16) & 0xFF);
				out.write((int) (length >> 8) & 0xFF);
				out.write((int) (length) & 0xFF);
			}
			if (length >= Integer.MAX_VALUE) {
				out.write(8);
				out.write((int) (length >> 56) & 0xFF);
				out.write((int) (length >> 48) & 0xFF);
				out.write((int) (length >> 40) & 0xFF);
				out.write((int) (length >> 32) & 0xFF);
				out.write((int) (length >> 24) & 0xFF);
				out.write((int) (length >> 16) & 0xFF);
				out.write((int) (length >> 8) & 0xFF);
				out.write((int) (length) & 0xFF);
			}
		} else {
			// Two-byte big-endian length; its high bit is clear because length is at most 32767.
			out.write((int) (length >> 8) & 0xFF);
			out.write((int) (length) & 0xFF);
		}
		if (data != null) {
			// Writes at most length bytes of the array and pads with zeros up to length.
			int i = (int) Math.min(data.length, length);
			out.write(data, 0, i);
			while (i < length) {
				out.write(0);
				i++;
			}
		} else if (source != null) {
			// Copies byte by byte from dataPosition.
			source.seek(dataPosition);
			int n = 0;
			while (n < length) {
				int next = source.read();
				if (next == -1) {
					break;
				}
				out.write(next);
				n++;
			}
			// pad with zeros when the source ends early
			while (n < length) {
				out.write(0);
				n++;
			}
		} else {
			// With neither an array nor a source, the payload is length zero bytes.
			int n = 0;
			while (n < length) {
				out.write(0);
				n++;
			}
		}
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public int getDataSetNumber() {
		return dataSetNumber;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public IPTCEntryMeta getEntryMeta() {
		if (meta == null) {
			meta = IPTCEntryMeta.getEntryMeta(recordNumber, dataSetNumber);
		}
		return meta;
	}

	public String toString() {
		if(text == null) {
			// Uses the platform default charset; an entry without data gives an empty string.
			text = data != null ? new String(data) : "";
		}
		return text;
	}

	/**
	 * Closes the source stream when the entry is collected.
	 */
	protected void finalize() throws Throwable {
		IOutils.closeStream(source);
		super.finalize();
	}

	// control flag, toggled by IPTCParser
	public static boolean alternate;
}
