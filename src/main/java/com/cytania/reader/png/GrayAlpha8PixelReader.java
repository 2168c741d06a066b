package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 4</li>
 * <li>Bit depth: 8</li>
 * </ul>
 * <p/>
 * Compressed image data consists of
 * <ol>
 * <li>Gray byte</li>
 * <li>Alpha byte</li>
 * </ol>
 */
final class GrayAlpha8PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int c = is.read() & 0xff;
		int a = is.read() & 0xff;
		return a << 24 | c << 16 | c << 8 | c;
	}

	public void reset() {
	}

	GrayAlpha8PixelReader(PngReader r) {
		super(r);
	}
}
