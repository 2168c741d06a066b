package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

/**
 * IDAT Image data: a piece of the zlib stream that runs on over all IDAT chunks. It is read on demand.
 */
public class IDATchunk extends AbstractChunk {
    public IDATchunk(final int type, final RandomAccessRO rnd, final long off, int length) {
        // No data is read here; PngReader joins the data of all IDAT chunks when decoding.
        super(type, rnd, off, length);
    }
}
