package com.cytania.uio.buffer.arrays;

/**
 * A window of a int array as bytes, big-endian.
 */
public class IntArrayBufferManager extends NumberArrayBufferManager {
    private final int[] array;

    public IntArrayBufferManager(int[] array, int offset, int length) {
        // Offset and length count ints, each four bytes.
        super(array.length, offset, length, 4);
        this.array = array;
    }

    long get(int index) {
        return array[index];
    }

    void set(int index, long bits) {
        array[index] = (int) bits;
    }
}
