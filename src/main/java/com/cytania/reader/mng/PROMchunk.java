package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PROM Promote colour type, sample depth and fill method of the following image.
 */
public class PROMchunk extends AbstractChunk {
    int newColorType;
    int newSampleDepth;
    int fillMethod;

    public PROMchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // Three single bytes in order: colour type, sample depth and fill method. Bytes past the
        // third are not read.
        newColorType = data[0] & 0xff;
        newSampleDepth = data[1] & 0xff;
        fillMethod = data[2] & 0xff;
    }

    public int getNewColorType() {
        return newColorType;
    }

    public int getNewSampleDepth() {
        return newSampleDepth;
    }

    public int getFillMethod() {
        return fillMethod;
    }
}
