package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * File header section of a PSD file (26 bytes).
 */
public class PSDFileHeader {

	int signature;
	int version;
	int channels;
	int height;
	int width;
	int depth;
	int colorMode;

	/**
	 * Reads 4 + 2 + 6 + 2 + 4 + 4 + 2 + 2 = 26 bytes.
	 */
	public PSDFileHeader(RandomAccessRO ras) throws IOException {
		signature = ras.readInt();
		version = ras.readUnsignedShort();
		ras.readFully(new byte[6]); // reserved
		channels = ras.readUnsignedShort();
		height = ras.readInt();
		width = ras.readInt();
		depth = ras.readUnsignedShort();
		colorMode = ras.readUnsignedShort();
	}

	/**
	 * This is a big-endian check of four bytes at off, without reading a header. It is false when
	 * fewer than four bytes remain.
	 */
	public static boolean isValid(byte[] hdr, int off) {
		return hdr.length >= off + 4 && (((hdr[off] & 0xff) << 24) | ((hdr[off + 1] & 0xff) << 16)
				| ((hdr[off + 2] & 0xff) << 8) | (hdr[off + 3] & 0xff)) == IRBConstants.SIGNATURE;
	}

	public boolean isPSD() {
		return signature == IRBConstants.SIGNATURE;
	}

	public int getChannels() {
		return channels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	public int getMode() {
		return colorMode;
	}
}
