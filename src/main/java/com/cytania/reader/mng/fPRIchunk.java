package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * fPRI Frame priority: a priority, absolute (delta type 0) or relative (1).
 */
public class fPRIchunk extends AbstractChunk {
    int deltaType;
    int priority;

    public fPRIchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        deltaType = data[0] & 0xff;
        // Read as an unsigned byte, 0 to 255, for both delta types.
        priority = data[1] & 0xff;
    }

    public int getDeltaType() {
        return deltaType;
    }

    public int getPriority() {
        return priority;
    }
}
