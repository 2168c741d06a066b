package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

/**
 * JDAT JPEG image data: a piece of the JPEG datastream, which may go on over several JDAT chunks. It is read on demand ({@link #getData()}).
 */
public class JDATchunk extends AbstractChunk {
    /**
     * Only the position is kept here; the data is read by getData.
     */
    public JDATchunk(int chunkType, RandomAccessRO ra, long offset, int length) {
        super(chunkType, ra, offset, length);
    }
}
