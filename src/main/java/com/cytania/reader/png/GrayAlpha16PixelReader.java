package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 4</li>
 * <li>Bit depth: 16</li>
 * </ul>
 * <p/>
 * Compressed image data consists of
 * <ol>
 * <li>Gray sample</li>
 * <li>Alpha sample</li>
 * </ol>
 */
final class GrayAlpha16PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		int c = is.read() & 0xff;
		//low byte is dropped
		is.read();
		int a = is.read() & 0xff;
		//low byte is dropped
		is.read();
		return a << 24 | c << 16 | c << 8 | c;
	}

	public void reset() {
	}

	GrayAlpha16PixelReader(PngReader r) {
		super(r);
	}
}
