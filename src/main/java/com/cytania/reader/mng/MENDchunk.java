package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

/**
 * MEND End of MNG datastream: no data.
 */
public class MENDchunk extends AbstractChunk {
    /**
     * Nothing is read, as this chunk carries no data.
     */
    public MENDchunk(int chunkType, RandomAccessRO ra, long offset, int length) {
        super(chunkType, ra, offset, length);
    }
}
