package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 0</li>
 * <li>Bit depth: 16</li>
 * </ul>
 * <p/>
 */
final class Gray16PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int c = is.read() << 8 | is.read();

		int a = 255;
		if (transparency != null) {
			a = transparency.getAlpha(c, c, c) & 0xff;
		}
		c = (c >> 8 & 0xff);
		return a << 24 | c << 16 | c << 8 | c;
	}

	@Override
	public void reset() {
	}

	Gray16PixelReader(PngReader r) {
		super(r);
	}
}
