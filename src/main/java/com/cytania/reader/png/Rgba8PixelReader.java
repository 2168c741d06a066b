package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 6</li>
 * <li>Bit depth: 8</li>
 * </ul>
 * <p/>
 * Compressed image data consists of
 * <ol>
 * <li>Red byte</li>
 * <li>Green byte</li>
 * <li>Blue byte</li>
 * <li>Alpha byte</li>
 * </ol>
 */
final class Rgba8PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int rgb = (is.read() & 0xff) << 16 | (is.read() & 0xff) << 8 | is.read() & 0xff;
		int a = is.read() & 0xff;
		return a << 24 | rgb;
	}

	@Override
	public void reset() {
	   //do nothing
	}

	Rgba8PixelReader(PngReader r) {
		super(r);
	}
}
