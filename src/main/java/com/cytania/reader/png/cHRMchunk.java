/*
 * Holds the chromaticities of a chunk. Both constructors end in parseValues, which reads eight
 * big-endian 32-bit integers from the chunk data: white point, red, green and blue, each as an x
 * then a y. The stream constructor calls fillData first, so data is filled before parsing. Values
 * stay scaled by 100000, like the DEFAULT constants, and the getters return them unchanged.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * cHRM Primary chromaticities and white point
 */
public class cHRMchunk extends AbstractChunk {
    /**
     * Computed once, at class initialisation, by decode.
     */
    public static final String NAME = decode("");

    // Default values x100000
    public static final int DEFAULT_WHITE_POINT_X = 31270;
    /**
     * With the x100000 scale, 32900 stands for 0.329 and the 31270 above for 0.3127.
     */
    public static final int DEFAULT_WHITE_POINT_Y = 32900;
    public static final int DEFAULT_RED_X = 64000;
    public static final int DEFAULT_RED_Y = 33000;
    public static final int DEFAULT_GREEN_X = 30000;
    public static final int DEFAULT_GREEN_Y = 60000;
    public static final int DEFAULT_BLUE_X = 15000;
    public static final int DEFAULT_BLUE_Y = 6000;

    // x and y values scaled by 100000
    int whitePointX, whitePointY;
    int redX, redY;
    int greenX, greenY;
    int blueX, blueY;

    public cHRMchunk(int type, byte[] bytes, long off) {
        super(type, bytes, off);
        parseValues();
    }

    /**
     * fillData has to run before parseValues, which reads only data.
     */
    public cHRMchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        fillData();
        parseValues();
    }

    /**
     * Undoes the XOR scrambling of a string constant.
     */
    private static String decode(String s) {
        // Each char is XORed with one of five masks picked by its position modulo 5, so positions
        // 0, 5, 10 share a mask; intern returns the pooled instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Reads data bytes 0–31, four per value, most significant first; for example, bytes 00 00 7A
     * 26 give 122*256+38 = 31270. An array shorter than 32 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private void parseValues() {
    	int b = 0;
        whitePointX = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);
        whitePointY = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);

        redX = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);
        redY = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);

        greenX = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);
        greenY = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);

        blueX = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b++] & 0xff);
        // The last byte reads b without incrementing it, because no value follows.
        blueY = (data[b++] & 0xff) << 24 | (data[b++] & 0xff) << 16 | (data[b++] & 0xff) << 8 | (data[b] & 0xff);
    }

    public int getBlueX() {
        return blueX;
    }

    public int getBlueY() {
        return blueY;
    }

    public int getGreenX() {
        return greenX;
    }

    public int getGreenY() {
        return greenY;
    }

    public int getRedX() {
        return redX;
    }

    public int getRedY() {
        return redY;
    }

    public int getWhitePointX() {
        return whitePointX;
    }

    public int getWhitePointY() {
        return whitePointY;
    }
}
