package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

/**
 * IEND Image trailer
 */
public class IENDchunk extends AbstractChunk {
    public IENDchunk(final int type, final RandomAccessRO rnd, final long off, int length) {
        // Nothing is read; the PngReader constructor stops walking chunks at this type.
        super(type, rnd, off, length);
    }
}
