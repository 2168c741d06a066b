package com.cytania.uio.buffer.arrays;

/**
 * A window of a double array as bytes, big-endian.
 */
public class DoubleArrayBufferManager extends NumberArrayBufferManager {
    private final double[] array;

    public DoubleArrayBufferManager(double[] array, int offset, int length) {
        super(array.length, offset, length, 8);
        this.array = array;
    }

    long get(int index) {
        // Raw bits keep NaN payloads, so writing back bytes that were read leaves the element
        // unchanged.
        return Double.doubleToRawLongBits(array[index]);
    }

    void set(int index, long bits) {
        array[index] = Double.longBitsToDouble(bits);
    }
}
