/*
 * Parses an object definition chunk body whose only required part is a 16-bit object id. Later
 * fields are present depending on the total length: two flag bytes, a 32-bit location pair and
 * four 32-bit clipping edges. Both constructors call parseFields, the stream one after fillData,
 * and any field that is not read keeps 0 or false.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Object definition.
 */
public class DEFIchunk extends AbstractChunk {

    public static final String NAME;

    int objectId;
    boolean visible;
    boolean abstractObject;
    int locationX;
    int locationY;
    int left;
    int right;
    int top;
    int bottom;

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 79;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
    }

    public DEFIchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public DEFIchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    private void parseFields() {
        int j = 0;
        // Fewer than 2 bytes throws ArrayIndexOutOfBoundsException.
        objectId = (data[j++] & 0xff) << 8 | data[j++] & 0xff;

        // Each step is gated by total length rather than by the bytes left. Lengths 5 to 11 set
        // both flags but skip the location, and lengths 13 to 27 read the location but not the
        // edges.
        if (data.length >= 3) {
            // The flag is true when the byte is 0 and false for any other value; abstractObject
            // below uses the same test.
            visible = data[j++] == 0;
        }
        if (data.length >= 4) {
            abstractObject = data[j++] == 0;
        }

        if (data.length >= 12) {
            // Values are big-endian and signed, with the first byte in bits 24 to 31, so FF FF FF
            // F6 gives -10.
            locationX = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            locationY = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        }
        // Only a body of exactly 28 bytes (2 + 1 + 1 + 8 + 16) supplies the edges; otherwise left,
        // right, top and bottom stay 0.
        if (data.length == 28) {
            left = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            right = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            top = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            bottom = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        }
    }

    public int getObjectId() {
        return objectId;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAbstract() {
        return abstractObject;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
