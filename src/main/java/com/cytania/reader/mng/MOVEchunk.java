package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * MOVE Set the location of objects first to last, replacing it (type 0) or adding to it (type 1).
 */
public class MOVEchunk extends AbstractChunk {
    int firstObject;
    int lastObject;
    int typeOfChange;
    int x;
    int y;

    public MOVEchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        firstObject = int16(0);
        lastObject = int16(2);
        // Layout: the ids at 0 and 2, the change type at byte 4, then x and y as 32-bit values at
        // 5 and 9, 13 bytes in all.
        typeOfChange = data[4] & 0xff;
        x = int32(5);
        y = int32(9);
    }

    public int getFirstObject() {
        return firstObject;
    }

    public int getLastObject() {
        return lastObject;
    }

    public int getTypeOfChange() {
        return typeOfChange;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
