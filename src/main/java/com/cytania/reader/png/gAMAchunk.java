/*
 * Reads a chunk's gamma as a big-endian 32-bit integer from its first four bytes, keeping both
 * that scaled value and its quotient by 100000; only the double is exposed, through getGamma.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * gAMA Image gamma
 */
public class gAMAchunk extends AbstractChunk {
    public static final String NAME = decode("");

    /**
     * Scaled by 100000, so 45455 stands for 0.45455.
     */
    public static final int DEFAULT_GAMMA = 45455;

    int gammaScaled;
    double gamma;

    public gAMAchunk(int type, byte[] bytes, long off) {
        super(type, bytes, off);
        // Reads the bytes argument directly rather than data, so that array needs at least four
        // entries.
        this.gammaScaled = (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
        // Dividing by a double literal keeps the fraction: 45455 gives 0.45455, where integer
        // division would give 0.
        gamma = gammaScaled / 100000.0;
    }

    public gAMAchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        // data is read only after fillData has filled it.
        fillData();
        this.gammaScaled = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
        gamma = gammaScaled / 100000.0;
    }

    /**
     * Undoes the XOR scrambling of a string constant.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public double getGamma() {
        return gamma;
    }
}
