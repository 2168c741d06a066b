package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Represents Local or Global Color Table
 * 
 */
class ColorTable {
	/** color triplets: array index 0, 1, 2 = red, green, blue */
	byte[] colors;

	int colorCount;

	RandomAccessRO source;

	long offset;

	/**
	 * Reads <code>colorCount</code> color triplets from the current position
	 * of <code>source</code> into {@link #colors}.
	 */
	public ColorTable(RandomAccessRO source, long offset, int colorCount)
			throws IOException {
		this.colorCount = colorCount;
		this.source = source;
		this.offset = offset;

		colors = new byte[colorCount * 3];
		source.readFully(colors);
	}

	/**
	 * @param index
	 * @return ARGB color value for the given index
	 */
	public int getColor(int index) {
		int i = index * 3;
		return 0xff000000 | ((colors[i] & 0xff) << 16)
				| ((colors[i + 1] & 0xff) << 8) | (colors[i + 2] & 0xff);
	}

	/**
	 * extracts array of values for a color channel
	 * @param channel 0, 1 or 2 for red, green, blue
	 * @return byte array of values for a color channel
	 */
	byte[] getChannel(int channel) {
		byte[] result = new byte[colorCount];
		for (int i = 0; i < result.length; i++) {
			result[i] = colors[channel + i * 3];
		}
		return result;
	}
}
