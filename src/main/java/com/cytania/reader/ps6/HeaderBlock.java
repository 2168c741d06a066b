/*
 * Parses a length-prefixed header block into image geometry and format fields. The block is read
 * whole into memory, then decoded from that copy, so the stream ends just past the block. A
 * zero-length block leaves every field at zero.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.io.DataInput;
import java.io.IOException;

class HeaderBlock {

	/**
	 * Offset in File/Stream
	 */
	long offset;

	RandomAccessRO stream;


	/**
	 * length
	 */
	int length;

	int top;

	int left;

	int bottom;

	int right;

	int depth;

	int channelCount;

	int colorMode;

	int horizontalResolution;

	int verticalResolution;

	int widthUnit;
	int heightUnit;

	public HeaderBlock(RandomAccessRO stream) throws IOException {
		this.stream = stream;
		this.length = stream.readInt();
		this.offset = stream.getFilePointer();
		if (length < 0 || length > stream.length() - offset) {
			throw new IOException("Invalid block length: " + length);
		}
		// The same bound check as DataBlock keeps a corrupt length from allocating or reading past
		// the end of the stream.
		byte[] data = new byte[length];
		if (data.length > 0) {
			stream.readFully(data);
			DataInput di = new UIOStreamBuilder(data).create();

			// The bounds rectangle (four ints) and depth (one byte) take the first 17 bytes.
			top = di.readInt();
			left = di.readInt();
			bottom = di.readInt();
			right = di.readInt();

			depth = di.readUnsignedByte();

			// the remaining fields are only present in longer blocks
			if (data.length > 20) {
				// With a 17-byte block, these fields stay zero.
				channelCount = di.readUnsignedByte();
				colorMode = di.readUnsignedByte();
				horizontalResolution = di.readInt();
				verticalResolution = di.readInt();
				widthUnit = di.readInt();
				heightUnit = di.readInt();
			}
		}
	}

}
