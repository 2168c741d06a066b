package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

/**
 * JDAA JNG JPEG-encoded alpha data: a piece of the alpha channel's JPEG datastream. It is read on demand ({@link #getData()}).
 */
public class JDAAchunk extends AbstractChunk {
    /**
     * Only the position is kept here; the data is read by getData.
     */
    public JDAAchunk(int chunkType, RandomAccessRO ra, long offset, int length) {
        super(chunkType, ra, offset, length);
    }
}
