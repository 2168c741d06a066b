/*
 * Reads a GIF image descriptor at a given offset. It reads an introducer byte, four 16-bit fields
 * (left, top, width, height) masked to 0..65535, and a packed byte. Bit 7 of the packed byte flags
 * a local color table, bit 6 flags interlacing, and bits 0-2 give the table size.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class ImageDescriptor {
	int introducer;

	int left, top, width, height;

	int packedFields;

	long offset;

	public ImageDescriptor(RandomAccessRO source, long offset)
			throws IOException {
		this.offset = offset;

		source.seek(offset);
		introducer = source.read();
		left = source.readShort() & 0xffff;
		top = source.readShort() & 0xffff;
		width = source.readShort() & 0xffff;
		height = source.readShort() & 0xffff;
		packedFields = source.read();
	}

	public boolean useLocalColorMap() {
		return (packedFields & 0x80) != 0;
	}

	public boolean isInterlaced() {
		return (packedFields & 0x40) != 0;
	}

	/**
	 * @see #getColorMapSize()
	 * @return number of bits per pixel of the local color table
	 */
	public int getBitsPerPixel() {
		return (packedFields & 0x07) + 1;
	}

	/**
	 * @return required palette size
	 */
	public int getColorMapSize() {
		int bpp = (packedFields & 0x07);
		// Example: bits 0-2 equal to 7 give 2 << 7 = 256 entries, which always equals 1 <<
		// getBitsPerPixel().
		return 2 << bpp;
	}
	public static boolean loopFlag;
}
