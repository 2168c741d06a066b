package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 3</li>
 * <li>Bit depth: 8</li>
 * </ul>
 * <p/>
 */
final class Palette8PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int c = (is.read() & 0xff);

		int a = 255;
		if (transparency != null) {
			a = transparency.getAlpha(c, c, c);
		}
		return a << 24 | palette.getColor(c);
	}

	@Override
	public void reset() {
	}

	Palette8PixelReader(PngReader r) {
		super(r);
	}
}
