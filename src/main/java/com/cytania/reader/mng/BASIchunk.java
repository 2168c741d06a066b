/*
 * Decodes a stream header chunk made of two 32-bit dimensions and five single-byte image
 * parameters, followed by optional 16-bit sample values and a flag, each exposed by a getter. Both
 * constructors finish with parseFields, and the stream one first calls fillData to load data. When
 * the alpha sample is absent from the body, it is derived from the colour type and depth, so
 * getAlphaSample returns a value even for the shortest 13-byte body.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Basic information about a MNG stream.
 */
public class BASIchunk extends AbstractChunk {

    public static final String NAME;
    static final int[] samplesPerColorType;

    int width;
    int height;
    int colorDepth;
    int colorType;
    int compression;
    int filterMethod;
    int interlaceMethod;
    int redSample;
    int greenSample;
    int blueSample;
    int alphaSample;
    boolean viewable;

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        // This is the same position-keyed XOR loop as in the sibling chunk classes, with this
        // class's own five keys.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 2;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
        samplesPerColorType = new int[]{0, 2, 3, 4, 6};
    }

    public BASIchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public BASIchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    private void parseFields() {
        int j = 0;
        // Width and height are signed 32-bit big-endian values, so a first byte of 0x80 or more
        // gives a negative int. Fewer than 13 bytes makes these reads throw
        // ArrayIndexOutOfBoundsException.
        width = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        height = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        colorDepth = data[j++] & 0xff;
        colorType = data[j++] & 0xff;
        compression = data[j++] & 0xff;
        filterMethod = data[j++] & 0xff;
        interlaceMethod = data[j++] & 0xff;
        // Lengths 13 to 18 leave the three colour samples at 0. A 19- or 20-byte body reads them
        // but still falls through to the derived alpha below.
        if (data.length >= 19) {
            redSample = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            greenSample = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            blueSample = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        }
        if (data.length >= 21) {
            alphaSample = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        } else {
            // default alpha is the maximum sample value (palette images use 8 bits)
            if (colorType != PALETTE) {
                // The default is the largest value the depth can hold: depth 1 gives 1, depth 8
                // gives 255, and depth 16 gives 65535. The palette branch compares against the
                // inherited PALETTE constant.
                alphaSample = (1 << colorDepth) - 1;
            } else {
                alphaSample = 0xff;
            }
        }
        // Only a body of exactly 22 bytes sets viewable; any other length leaves it false.
        if (data.length == 22) {
            viewable = data[j++] != 0;
        }
    }

    public int getColorType() {
        return colorType;
    }

    public int getCompression() {
        return compression;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getFilterMethod() {
        return filterMethod;
    }

    public int getHeight() {
        return height;
    }

    public int getInterlaceMethod() {
        return interlaceMethod;
    }

    public int getWidth() {
        return width;
    }

    public int getRedSample() {
        return redSample;
    }

    public int getGreenSample() {
        return greenSample;
    }

    public int getBlueSample() {
        return blueSample;
    }

    public int getAlphaSample() {
        return alphaSample;
    }

    public boolean isViewable() {
        return viewable;
    }
}
