package com.cytania.uio.buffer.arrays;

import com.cytania.uio.buffer.BufferManager;

/**
 * The bytes of a window of a number array, each element laid out big-endian.
 * Offset and length count elements; a length past the array's end is cut to it.
 */
abstract class NumberArrayBufferManager extends BufferManager {
    private final int elementSize;
    private final int offset;
    private final int count;

    NumberArrayBufferManager(int arrayLength, int offset, int length, int elementSize) {
        this.elementSize = elementSize;
        this.offset = offset;
        // count is in elements and never negative, whatever the offset.
        this.count = Math.max(0, Math.min(length, arrayLength - offset));
    }

    abstract long get(int index);

    abstract void set(int index, long bits);

    public long length() {
        // The product is taken as a long so that large arrays do not overflow int.
        return (long) count * elementSize;
    }

    public int read(long position, byte[] b, int off, int len) {
        // The read stops at the window's end or after len bytes, whichever comes first.
        long end = Math.min(length(), position + len);
        if (position >= end) {
            return len == 0 ? 0 : -1;
        }
        for (long p = position; p < end; p++) {
            // The byte p is in element p / elementSize, highest byte first: for 4-byte elements, p
            // = 5 is byte 1 of element 1, shift 16.
            int shift = (elementSize - 1 - (int) (p % elementSize)) * 8;
            b[off++] = (byte) (get(offset + (int) (p / elementSize)) >>> shift);
        }
        return (int) (end - position);
    }

    public void write(long position, byte[] b, int off, int len) throws java.io.IOException {
        // A write that crosses the end throws before anything changes.
        if (position + len > length()) {
            throw new java.io.EOFException();
        }
        for (long p = position; p < position + len; p++) {
            int index = offset + (int) (p / elementSize);
            // Each byte is a read-modify-write that clears its 8 bits in the element and keeps the
            // other bytes.
            int shift = (elementSize - 1 - (int) (p % elementSize)) * 8;
            set(index, get(index) & ~(0xFFL << shift) | (b[off++] & 0xFFL) << shift);
        }
    }
}
