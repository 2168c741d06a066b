package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

/**
 * JSEP End of the 8-bit JDAT stream of a 20-bit JNG, before the 12-bit one: no data.
 */
public class JSEPchunk extends AbstractChunk {
    /**
     * Nothing is read: the chunk carries no data.
     */
    public JSEPchunk(int chunkType, RandomAccessRO ra, long offset, int length) {
        super(chunkType, ra, offset, length);
    }
}
