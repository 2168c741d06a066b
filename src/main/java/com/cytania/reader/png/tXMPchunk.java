package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tXMP XMP metadata: the chunk data is the XMP packet ({@link #getData()}).
 */
public class tXMPchunk extends AbstractChunk {
    public tXMPchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        // The data is read at construction, so getData() holds the whole packet at once.
        fillData();
    }
}
