package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 0</li>
 * <li>Bit depth: 1</li>
 * </ul>
 * <p/>
 */
final class Gray1PixelReader extends PixelReader {

	int bitIndex[] = new int[] { 7 };
	int currentByte[] = new int[1];

	public int readPixel(InputStream is) throws IOException {
		int bit = BitUtils.readBit(bitIndex, currentByte, is);
		int c = bit == 0 ? 0 : 255;
		int a = 255;

		if (transparency != null) {
			a = transparency.getAlpha(bit, bit, bit);
		}
		return a << 24 | c << 16 | c << 8 | c;
	}

	@Override
	public void reset() {
		bitIndex[0] = 7;
	}

	Gray1PixelReader(PngReader r) {
		super(r);
	}
}
