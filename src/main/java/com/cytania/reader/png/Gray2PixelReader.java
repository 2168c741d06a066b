/*
 * Turns 2-bit grayscale samples into packed ARGB ints, reading two bits per pixel through the
 * BitUtils cursor fields and taking alpha from the transparency table when one is set.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 0</li>
 * <li>Bit depth: 2</li>
 * </ul>
 * <p/>
 */
final class Gray2PixelReader extends PixelReader {

	int bitIndex[] = new int[] { 7 };
	int currentByte[] = new int[1];

	public int readPixel(InputStream is) throws IOException {
		int sample = BitUtils.readBit(bitIndex, currentByte, is) << 1 | BitUtils.readBit(bitIndex, currentByte, is);
		// Repeats the two bits across the byte, so sample 2 (binary 10) gives 128+32+8+2 = 170 and
		// sample 3 gives 255.
		int c = (sample << 6) + (sample << 4) + (sample << 2) + sample;
		int a = 255;

		if (transparency != null) {
			// The lookup gets the raw 0–3 sample, not the widened value.
			a = transparency.getAlpha(sample, sample, sample);
		}
		return a << 24 | c << 16 | c << 8 | c;
	}

	@Override
	public void reset() {
		bitIndex[0] = 7;
	}

	Gray2PixelReader(PngReader r) {
		super(r);
	}
}
