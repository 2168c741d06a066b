package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * ORDR Ordering restrictions: entries of a chunk type and its order type.
 */
public class ORDRchunk extends AbstractChunk {
    int[] chunkTypes;
    int[] orderTypes;

    public ORDRchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // Each entry is 5 bytes, a 4-byte chunk type and a 1-byte order type. A trailing partial
        // entry is dropped, so a length of 12 gives 2 entries.
        chunkTypes = new int[length / 5];
        orderTypes = new int[chunkTypes.length];
        for (int i = 0; i < chunkTypes.length; i++) {
            chunkTypes[i] = int32(i * 5);
            orderTypes[i] = data[i * 5 + 4] & 0xff;
        }
    }

    public int getEntryCount() {
        return chunkTypes.length;
    }

    public int getChunkType(int i) {
        return chunkTypes[i];
    }

    public int getOrderType(int i) {
        return orderTypes[i];
    }
}
