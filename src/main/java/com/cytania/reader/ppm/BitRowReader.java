/*
 * Decodes one row of a plain-text bitmap, one character token per pixel, into packed ARGB ints;
 * the channel variant of readRow ignores its channel and delegates to the plain one.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class BitRowReader implements RowReader {
    private static String errorMessage;

    // message is stored XOR-encoded
    static {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public void readRow(int[] data, RandomAccessRO ro) throws IOException {
        for (int i = 0; i < data.length; i++) {
            // Expects '1' for opaque black and '0' for opaque white; any other character aborts
            // the row with an IOException, leaving earlier pixels of data already written.
            char b = PPMTokenizer.readNonWhitespace(ro);
            if (b == '1') {
                data[i] = 0xff000000;
                continue;
            }
            if (b == '0') {
                data[i] = 0xffffffff;
                continue;
            }
            throw new IOException(errorMessage);
        }
    }

    public void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException {
        readRow(data, ro);
    }

}
