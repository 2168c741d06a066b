package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * IHDR Image header
 */
public class IHDRchunk extends AbstractChunk {
    int width;
    int height;
    int bitDepth;
    int colorType;
    int compressionMethod;
    int filterMethod;
    int interlaceMethod;

    public IHDRchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        fillData();
        // Width and height are 32-bit values at 0 and 4, then five single bytes at 8 to 12, 13
        // bytes in all.
        width = int32(0);
        height = int32(4);
        bitDepth = data[8] & 0xff;
        colorType = data[9] & 0xff;
        compressionMethod = data[10] & 0xff;
        filterMethod = data[11] & 0xff;
        interlaceMethod = data[12] & 0xff;
    }
}
