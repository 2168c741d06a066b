/*
 * Decodes a row of packed bitmap pixels, one bit each, into ARGB: a set bit is opaque black, a
 * clear bit opaque white; the channel is ignored.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class PackedBitRowReader implements RowReader {
    /**
     * Bit position state carried between readBit calls within a row.
     */
    BitBuffer buffer = new BitBuffer();

    public void readRow(int[] data, RandomAccessRO ro) throws IOException {
        buffer.bitIndex = -1; // rows start on a byte
        for (int i = 0; i < data.length; i++) {
            boolean b = PPMTokenizer.readBit(buffer, ro);
            if (b) {
                data[i] = 0xff000000;
            } else {
                data[i] = 0xffffffff;
            }
        }
    }

    public void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException {
        readRow(data, ro);
    }
}
