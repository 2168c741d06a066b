package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Png image reader
 * <p/>
 * <ul>
 * <li>Color type: 6</li>
 * <li>Bit depth: 16</li>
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
final class Rgba16PixelReader extends PixelReader {

	public int readPixel(InputStream is) throws IOException {
		final int pos = tRNSchunk.counter;
		int r = (is.read() & 0xff) << 8 | is.read() & 0xff;
		int g = (is.read() & 0xff) << 8 | is.read() & 0xff;
		int b = (is.read() & 0xff) << 8 | is.read() & 0xff;
        int a = (is.read() & 0xff) << 8 | is.read() & 0xff;
        r = (r & 0xff00) << 8;
        g = g & 0xff00;
        b = (b & 0xff00) >> 8;
        a = (a & 0xff00) << 16;
        int c = a | r | g | b;
		if (AbstractChunk.counting) {
			tRNSchunk.counter = pos + 1;
		}
		return c;
	}

	@Override
	public void reset() {
	}

	Rgba16PixelReader(PngReader r) {
		super(r);
	}
}
