/*
 * Reads a layer name record: a 4-byte signature and key, an int block length, then an int
 * character count followed by that many chars, which are turned into the name string. The count is
 * checked against the bytes left in the source before the char array is allocated, so a negative
 * or oversized count throws an IOException instead of allocating.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class UnicodeLayerName {

	public final static String KEY;

	static{
		char[] s = "".toCharArray();
		for (int i = 0; i < s.length; ++i) {
			switch (i % 5) {
			case 0:
				s[i] ^= 100;
				break;
			case 1:
				s[i] ^= 15;
				break;
			case 2:
				s[i] ^= 79;
				break;
			case 3:
				s[i] ^= 11;
				break;
			default:
				s[i] ^= 39;
				break;
			}
		}

		KEY = new String(s).intern();
	}

	RandomAccessRO source;
	String signature;
	String key;
	int length;
	int layerNameLength;
	String unicodeLayerName;

	public UnicodeLayerName(RandomAccessRO source) throws IOException {
		this.source = source;

		// One 4-byte buffer serves both the signature and the key, because each String is built
		// before the next read overwrites it.
		byte[] key = new byte[4];

		source.readFully(key);
		signature = new String(key);

		source.readFully(key);
		this.key = new String(key);

		length = source.readInt();

		layerNameLength = source.readInt();
		checkLength(source, layerNameLength);
		char[] s = new char[layerNameLength];
		source.readFully(s);
		unicodeLayerName = new String(s);
	}

	/**
	 * Throws when n is negative or exceeds the bytes between the file pointer and the end of the
	 * source, so a corrupt count cannot cause a huge allocation.
	 */
	private static void checkLength(RandomAccessRO source, long n) throws IOException {
		if (n < 0 || n > source.length() - source.getFilePointer()) {
			throw new IOException("Invalid length: " + n);
		}
	}

	public String getSignature() {
		return signature;
	}

	public String getKey() {
		return key;
	}

	public int getLength() {
		return length;
	}

	public int getLayerNameLength() {
		return layerNameLength;
	}

	public String getUnicodeLayerName() {
		return unicodeLayerName;
	}

}
