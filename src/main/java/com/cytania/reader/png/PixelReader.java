package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one pixel of a PNG image as ARGB from the unfiltered image data.
 */
abstract class PixelReader {
    PLTEchunk palette;
    tRNSchunk transparency;

    PixelReader(PngReader reader) {
        // Either may be null, since getChunk returns null when the file has no such chunk.
        palette = (PLTEchunk) reader.getChunk(PNGchunk.PLTE, 0);
        transparency = (tRNSchunk) reader.getChunk(PNGchunk.tRNS, 0);
    }

    public abstract int readPixel(InputStream in) throws IOException;

    /**
     * Called at the end of each row: rows start on a byte boundary.
     */
    public abstract void reset();
}
