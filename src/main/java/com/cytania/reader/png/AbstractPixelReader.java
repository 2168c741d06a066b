/*
 * Abstract base for pixel readers: it keeps the PngReader it was built with and leaves reading one
 * pixel from a stream, and resetting, to subclasses.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

abstract class AbstractPixelReader extends PixelReader {

    PngReader reader;
    private static String[] chunkKeys = new String[2];

    static {
        chunkKeys[0] = "".intern();
        chunkKeys[1] = "".intern();
    }

    public AbstractPixelReader(PngReader reader) {
        super(reader);
        this.reader = reader;
    }

    public abstract int readPixel(InputStream in) throws IOException;

    public abstract void reset();
}
