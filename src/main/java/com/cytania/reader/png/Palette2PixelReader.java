package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 3</li>
 * <li>Bit depth: 2</li>
 * </ul>
 * <p/>
 */
final class Palette2PixelReader extends PixelReader {

	int bitIndex[] = new int[] { 7 };
	int currentByte[] = new int[1];

	public int readPixel(InputStream is) throws IOException {
		int c = BitUtils.readBit(bitIndex, currentByte, is) << 1 | BitUtils.readBit(bitIndex, currentByte, is);
		int rgb = palette.getColor(c);
		int a = 255;

		if (transparency != null) {
			a = transparency.getAlpha(c, c, c);
		}
		return a << 24 | rgb;
	}

	@Override
	public void reset() {
		bitIndex[0] = 7;
	}

	Palette2PixelReader(PngReader r) {
		super(r);
	}
}
