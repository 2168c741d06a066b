/*
 * Reads a background-colour chunk body into three 16-bit colour values and up to three optional
 * trailing fields, each kept in a field with a plain getter. Both constructors end in parseFields,
 * and the stream constructor first calls fillData so that data is loaded before parsing.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Background color.
 */
public class BACKchunk extends AbstractChunk {

    public static final String NAME;
    int red;
    int green;
    int blue;
    boolean mandatory;
    int imageId;
    boolean imageTiled;

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        // Each character is XORed with one of five keys chosen by its position modulo 5, so the
        // key sequence repeats every five characters.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 87;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning means equal names share one String instance.
        NAME = new String(cs).intern();
    }

    public BACKchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public BACKchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    private void parseFields() {
        int j = 0;
        // Values are big-endian, and masking with 0xff stops sign extension, so bytes 0x01 0x02
        // give 258 and 0xFF 0xFF gives 65535. A body shorter than 6 bytes makes these reads throw
        // ArrayIndexOutOfBoundsException.
        red = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        green = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        blue = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        // The optional fields are gated by total length rather than by a running position. A 7- or
        // 8-byte body sets only mandatory, 9 bytes adds imageId, and only exactly 10 sets
        // imageTiled. Fields that are not read keep 0 or false.
        if (data.length >= 7) {
            mandatory = data[j++] != 0;
        }
        if (data.length >= 9) {
            imageId = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        }
        if (data.length == 10) {
            imageTiled = data[j++] != 0;
        }
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isImageTiled() {
        return imageTiled;
    }
}
