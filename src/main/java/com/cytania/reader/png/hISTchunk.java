/*
 * Represents a chunk type through its NAME constant and two constructors, which pass the type with
 * either a byte array and offset, or a stream, offset and length, straight to AbstractChunk. No
 * fields are parsed.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * hIST Image histogram
 */
public class hISTchunk extends AbstractChunk {
    /**
     * Computed once during class initialisation by decode.
     */
    public static final String NAME = decode("");

    public hISTchunk(int type, byte[] bytes, long off) {
        super(type, bytes, off);
    }

    public hISTchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
    }

    /**
     * Undoes the XOR scrambling of a string constant.
     */
    private static String decode(String s) {
        // Since i % 5 cycles through five masks, positions 0, 5, 10 and so on share the first one;
        // the result is interned, so equal strings share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
