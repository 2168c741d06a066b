package com.cytania.uio;

import com.cytania.uio.buffer.RAFBufferManager;

import java.io.IOException;

/**
 * Reads a file, or a window of it, in a byte order.
 */
public class RandomAccessFileWrapperRO extends RandomAccessBufferRO {
    public RandomAccessFileWrapperRO(RandomAccessFileX file, int byteOrder) {
        this(file, 0, -1, byteOrder);
    }

    public RandomAccessFileWrapperRO(RandomAccessFileX file, long offset, int byteOrder) {
        this(file, offset, -1, byteOrder);
    }

    /**
     * @param length the window length, or -1 for the rest of the file
     */
    public RandomAccessFileWrapperRO(RandomAccessFileX file, long offset, long length, int byteOrder) {
        // The manager seeks the file on each uncached read, so the file's own pointer does not
        // stay where a caller left it. Closing closes the file.
        super(new RAFBufferManager(file, offset, length), byteOrder);
    }
}
