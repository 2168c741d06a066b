/*
 * Maps 4-bit palette indices to ARGB, building each index from four BitUtils reads, high bit
 * first, and using it for both the palette colour and the alpha lookup.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 3</li>
 * <li>Bit depth: 4</li>
 * </ul>
 * <p/>
 */
final class Palette4PixelReader extends PixelReader {

	/**
	 * One-element arrays, so BitUtils.readBit can update the bit position and held byte in place
	 * between pixels; reset puts the index back to 7.
	 */
	int bitIndex[] = new int[] { 7 };
	int currentByte[] = new int[1];

	public int readPixel(InputStream is) throws IOException {
		int c = BitUtils.readBit(bitIndex, currentByte, is) << 3 | BitUtils.readBit(bitIndex, currentByte, is) << 2 | BitUtils.readBit(bitIndex, currentByte, is) << 1 | BitUtils.readBit(bitIndex, currentByte, is);

		int a = 255;
		if (transparency != null) {
			a = transparency.getAlpha(c, c, c);
		}
		return a << 24 | palette.getColor(c);
	}

	@Override
	public void reset() {
		bitIndex[0] = 7;
	}

	Palette4PixelReader(PngReader r) {
		super(r);
	}
}
