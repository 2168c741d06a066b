/*
 * Reads a key from the source as an int length followed by that many bytes, which are turned into
 * a string in the platform default charset.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class Key {

	int length;
	String key;

	public Key(RandomAccessRO source) throws IOException {

		length = source.readInt();

		int l = length;
		// A stored length of zero still consumes four bytes, while getLength keeps returning zero.
		if (l == 0)
			l = 4;

		checkLength(source, l);
		byte[] key = new byte[l];
		source.readFully(key);

		this.key = new String(key);
	}

	private static void checkLength(RandomAccessRO source, long n) throws IOException {
		if (n < 0 || n > source.length() - source.getFilePointer()) {
			throw new IOException("Invalid length: " + n);
		}
	}

	public int getLength() {
		return length;
	}

	public String getKey() {
		return key;
	}

}
