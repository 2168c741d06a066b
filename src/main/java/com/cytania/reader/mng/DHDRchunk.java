/*
 * Parses a delta header chunk body: a 16-bit object id, image-type and delta-type bytes, then an
 * optional block size and an optional location, each stored as two signed 32-bit big-endian
 * values. The IMAGE_TYPE_ and DELTA_TYPE_ constants are plain ints for comparing with getImageType
 * and getDeltaType. Both constructors end in parseFields, the stream one after fillData, and the
 * getters return the parsed fields.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Delta header.
 */
public class DHDRchunk extends AbstractChunk {

    public static final String NAME;

    public static final int IMAGE_TYPE_UNSPECIFIED = 0;
    public static final int IMAGE_TYPE_PNG = 1;
    public static final int IMAGE_TYPE_JNG = 2;

    public static final int DELTA_TYPE_REPLACE = 0;
    public static final int DELTA_TYPE_PIXEL_ADD = 1;
    public static final int DELTA_TYPE_ALPHA_ADD = 2;
    public static final int DELTA_TYPE_COLOR_ADD = 3;
    public static final int DELTA_TYPE_PIXEL_REPLACE = 4;
    public static final int DELTA_TYPE_ALPHA_REPLACE = 5;
    public static final int DELTA_TYPE_COLOR_REPLACE = 6;
    public static final int DELTA_TYPE_NO_CHANGE = 7;

    int objectId;
    int imageType;
    int deltaType;
    int blockWidth;
    int blockHeight;
    int locationX;
    int locationY;

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 2;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
    }

    public DHDRchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public DHDRchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    private void parseFields() {
        int j = 0;
        objectId = (data[j++] & 0xff) << 8 | (data[j++] & 0xff);
        // Both type bytes are masked, so each reads as 0 to 255. The first four bytes are
        // required, and a shorter body throws ArrayIndexOutOfBoundsException.
        imageType = data[j++] & 0xff;
        deltaType = data[j++] & 0xff;
        // The optional parts are gated on the running position, not on a fixed length, so any byte
        // after the fourth starts an 8-byte block-size read. A 4-byte body leaves both pairs at 0,
        // 12 bytes set the block size, and 20 also set the location. A body that stops inside an
        // 8-byte group throws.
        if (j < data.length) {
            blockWidth = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | (data[j++] & 0xff);
            blockHeight = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | (data[j++] & 0xff);
            // The same rule applies at offset 12: even one more byte commits the parser to reading
            // all of locationX and locationY.
            if (j < data.length) {
                locationX = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | (data[j++] & 0xff);
                locationY = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | (data[j++] & 0xff);
            }
        }
    }

    public int getObjectId() {
        return objectId;
    }

    public int getImageType() {
        return imageType;
    }

    public int getDeltaType() {
        return deltaType;
    }

    public int getBlockWidth() {
        return blockWidth;
    }

    public int getBlockHeight() {
        return blockHeight;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }
}
