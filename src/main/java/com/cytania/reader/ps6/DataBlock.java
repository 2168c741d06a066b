/*
 * Reads one length-prefixed block: an int byte count, then exactly that many bytes into memory.
 * offset records where the payload starts in the stream.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class DataBlock {

	byte[] data;
	long offset;
	RandomAccessRO stream;
	int length;

	public DataBlock(RandomAccessRO stream) throws IOException {
		this.stream = stream;
		this.length = stream.readInt();
		this.offset = stream.getFilePointer();
		// Rejects a negative length, or one longer than the bytes left after the prefix, before
		// the array is allocated.
		if (length < 0 || length > stream.length() - offset) {
			throw new IOException("Invalid block length: " + length);
		}
		this.data = new byte[length];
		stream.readFully(data);
	}

	public byte[] getdata() {
		return data;
	}

}
