package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * pHYg Global physical pixel size, as in pHYs: pixels per unit in x and y, and the unit (1 = metre).
 */
public class pHYgchunk extends AbstractChunk {
    int pixelsPerUnitX;
    int pixelsPerUnitY;
    int unit;

    public pHYgchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // A chunk shorter than 9 bytes leaves all three values at 0.
        if (length >= 9) {
            pixelsPerUnitX = int32(0);
            pixelsPerUnitY = int32(4);
            unit = data[8] & 0xff;
        }
    }

    public int getPixelPerUnitX() {
        return pixelsPerUnitX;
    }

    public int getPixelPerUnitY() {
        return pixelsPerUnitY;
    }

    public int getUnit() {
        return unit;
    }
}
