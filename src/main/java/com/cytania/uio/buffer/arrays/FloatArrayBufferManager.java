package com.cytania.uio.buffer.arrays;

/**
 * A window of a float array as bytes, big-endian.
 */
public class FloatArrayBufferManager extends NumberArrayBufferManager {
    private final float[] array;

    public FloatArrayBufferManager(float[] array, int offset, int length) {
        super(array.length, offset, length, 4);
        this.array = array;
    }

    long get(int index) {
        // The int is sign-extended, which is harmless because shifts for 4-byte elements stay
        // below 32.
        return Float.floatToRawIntBits(array[index]);
    }

    void set(int index, long bits) {
        array[index] = Float.intBitsToFloat((int) bits);
    }
}
