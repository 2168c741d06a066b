package com.cytania.uio.buffer.arrays;

/**
 * A window of a long array as bytes, big-endian.
 */
public class LongArrayBufferManager extends NumberArrayBufferManager {
    private final long[] array;

    public LongArrayBufferManager(long[] array, int offset, int length) {
        // Offset and length count longs, each eight bytes.
        super(array.length, offset, length, 8);
        this.array = array;
    }

    long get(int index) {
        return array[index];
    }

    void set(int index, long bits) {
        array[index] = bits;
    }
}
