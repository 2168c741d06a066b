package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 0</li>
 * <li>Bit depth: 8</li>
 * </ul>
 * <p/>
 */
final class Gray8PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int c = (is.read() & 0xff);

		int a = 255;
		if (transparency != null) {
			a = transparency.getAlpha(c, c, c);
		}
		return a << 24 | c << 16 | c << 8 | c;
	}

	@Override
	public void reset() {
	}

	Gray8PixelReader(PngReader r) {
		super(r);
	}
}
