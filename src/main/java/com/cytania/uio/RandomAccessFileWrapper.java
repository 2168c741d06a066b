package com.cytania.uio;

import com.cytania.uio.buffer.MutableRAFBufferManager;

/**
 * Reads and writes a file, or a window of it, in a byte order.
 */
public class RandomAccessFileWrapper extends RandomAccessBuffer {
    /**
     * Closing this wrapper flushes and then closes the file through its manager.
     */
    public RandomAccessFileWrapper(RandomAccessFileX file, int byteOrder) {
        this(file, 0, -1, byteOrder);
    }

    public RandomAccessFileWrapper(RandomAccessFileX file, long offset, int byteOrder) {
        this(file, offset, -1, byteOrder);
    }

    /**
     * @param length the window length, or -1 for the rest of the file
     */
    public RandomAccessFileWrapper(RandomAccessFileX file, long offset, long length, int byteOrder) {
        super(new MutableRAFBufferManager(file, offset, length), byteOrder);
    }
}
