package com.cytania.uio.buffer.arrays;

/**
 * A window of a char array as bytes, big-endian.
 */
public class CharArrayBufferManager extends NumberArrayBufferManager {
    private final char[] array;

    public CharArrayBufferManager(char[] array, int offset, int length) {
        // Offset and length count chars, each two bytes.
        super(array.length, offset, length, 2);
        this.array = array;
    }

    long get(int index) {
        return array[index];
    }

    void set(int index, long bits) {
        // Only the low 16 bits of bits are kept.
        array[index] = (char) bits;
    }
}
