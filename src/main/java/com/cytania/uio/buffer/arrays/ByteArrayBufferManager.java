package com.cytania.uio.buffer.arrays;

import com.cytania.uio.buffer.BufferManager;

import java.io.EOFException;

/**
 * A window of a byte array, read and written in place.
 */
public class ByteArrayBufferManager extends BufferManager {
    /**
     * The window shares the caller's array, so reads and writes go straight to it.
     */
    private final byte[] array;
    private final int offset;
    private final int length;

    public ByteArrayBufferManager(byte[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        // The length is cut to the array's end and never negative: for an array of 10, offset 8
        // and length 5, it is 2.
        this.length = Math.max(0, Math.min(length, array.length - offset));
    }

    public long length() {
        return length;
    }

    public int read(long position, byte[] b, int off, int len) {
        if (position >= length) {
            // At or past the end a read gives -1, but a zero-length read gives 0, as InputStream
            // does.
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, length - position);
        System.arraycopy(array, offset + (int) position, b, off, n);
        return n;
    }

    public void write(long position, byte[] b, int off, int len) throws EOFException {
        // A write never grows the window; one that crosses the end throws before any byte is
        // copied.
        if (position + len > length) {
            throw new EOFException();
        }
        System.arraycopy(b, off, array, offset + (int) position, len);
    }
}
