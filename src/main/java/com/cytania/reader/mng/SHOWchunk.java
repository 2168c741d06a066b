package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SHOW Show images first to last, with a show mode. An empty chunk shows images 1 to 65535.
 */
public class SHOWchunk extends AbstractChunk {
    int firstImage = 1;
    int lastImage = 65535;
    /**
     * Stays 0 when the chunk is shorter than 5 bytes.
     */
    int showMode;

    public SHOWchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        if (length >= 2) {
            // With only a first id given, the range is that single image.
            firstImage = lastImage = int16(0);
        }
        if (length >= 4) {
            lastImage = int16(2);
        }
        if (length >= 5) {
            showMode = data[4] & 0xff;
        }
    }

    public int getFirstImage() {
        return firstImage;
    }

    public int getLastImage() {
        return lastImage;
    }

    public int getShowMode() {
        return showMode;
    }
}
