/*
 * Parses a clip chunk body with a fixed 21-byte layout: two 16-bit object ids, a delta flag byte
 * and four signed 32-bit edges, all big-endian. Each constructor ends in parseFields, the stream
 * one after fillData, and the getters only return the parsed fields.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Clip range.
 * The DELTA flag tells whether the coordinates are relative to the
 * current values for the objects identified.
 */
public class CLIPchunk extends AbstractChunk {

    public static final String NAME;

    int firstObject;
    int lastObject;
    boolean delta;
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
                    key = 3;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 77;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
    }

    public CLIPchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public CLIPchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    /**
     * No field is optional. A body shorter than 21 bytes throws ArrayIndexOutOfBoundsException out
     * of the constructor, and any bytes past the 21st are ignored.
     */
    private void parseFields() {
        int j = 0;
        // Object ids are unsigned 16-bit values in the range 0 to 65535.
        firstObject = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        lastObject = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        // Any non-zero byte counts as true.
        delta = data[j++] != 0;

        // The first byte fills bits 24 to 31 and so can set the sign bit: FF FF FF FF gives -1 and
        // 00 00 01 00 gives 256. Edges can therefore be negative.
        left = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        right = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        top = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        bottom = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
    }

    public int getFirstObject() {
        return firstObject;
    }

    public int getLastObject() {
        return lastObject;
    }

    public boolean isDelta() {
        return delta;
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
