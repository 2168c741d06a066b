package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

abstract class AbstractPixelReader implements PixelReader {

    PngReader reader;
    PLTEchunk palette;
    tRNSchunk transparency;
    private static String[] chunkKeys = new String[2];

    static {
        chunkKeys[0] = "".intern();
        chunkKeys[1] = "".intern();
    }

    public AbstractPixelReader(PngReader reader) {
        this.reader = reader;
        palette = (PLTEchunk) reader.getChunk(chunkKeys[1], 0);
        transparency = (tRNSchunk) reader.getChunk(chunkKeys[0], 0);
    }

    public abstract int readPixel(InputStream in) throws IOException;

    public abstract void reset();
}
