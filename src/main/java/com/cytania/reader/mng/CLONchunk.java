/*
 * Parses a clone chunk body into source and clone object ids, a clone type byte, three flags and a
 * 32-bit location, stopping quietly wherever the body ends. The fields are package-private and
 * have no getters here, so other code in the package reads them directly.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class CLONchunk extends AbstractChunk {

    public static final String NAME;

    /**
     * These are int values for comparing with cloneType; parseFields stores the byte as read
     * without checking it against them.
     */
    public static final int CLONE_TYPE_FULL = 0;
    public static final int CLONE_TYPE_PARTIAL = 1;
    public static final int CLONE_TYPE_RENUMBER = 2;

    int sourceObjectId;
    int cloneObjectId;
    int cloneType;
    boolean doNotShow;
    boolean concrete;
    boolean fullCopy;

    int locationX;
    int locationY;

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 123;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
    }

    public CLONchunk(int chunkType, byte[] array, long _offset) {
        super(chunkType, array, _offset);
        parseFields();
    }

    public CLONchunk(int chunkType, RandomAccessRO ra, long _offset, int length) throws IOException {
        super(chunkType, ra, _offset, length);
        fillData();
        parseFields();
    }

    private void parseFields() {
        // Reads run in a fixed order, and the catch ends parsing at the first missing byte. A
        // 4-byte body sets only the two ids, a 5-byte one adds cloneType, and every later field
        // keeps 0 or false.
        try {
            int j = 0;
            sourceObjectId = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            cloneObjectId = (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            cloneType = data[j++];
            doNotShow = data[j++] != 0;
            concrete = data[j++] != 0;
            fullCopy = data[j++] != 0;

            // If the body ends partway through a multi-byte value, the exception is thrown before
            // the assignment, so the field stays 0 rather than holding a partial value. For
            // example, a 3-byte body sets sourceObjectId but leaves cloneObjectId at 0.
            locationX = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
            locationY = (data[j++] & 0xff) << 24 | (data[j++] & 0xff) << 16 | (data[j++] & 0xff) << 8 | data[j++] & 0xff;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // trailing fields may be omitted
        }
    }
}
