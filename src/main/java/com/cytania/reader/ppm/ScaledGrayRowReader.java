/*
 * Reads one raw byte per gray pixel and scales it to 0..255 as opaque gray ARGB; the channel
 * argument is ignored.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class ScaledGrayRowReader implements RowReader {
    int maxValue;
    // half of maxValue, used for rounding when scaling
    int rounding;
    byte[] buffer;

    public ScaledGrayRowReader(int maxValue) {
        this.maxValue = maxValue;
        this.rounding = maxValue >> 1;
    }

    public void readRow(int[] data, RandomAccessRO ro) throws IOException {
        // Allocated from the first row's length and reused, so every later row must have the same
        // length.
        if (buffer == null) {
            buffer = new byte[data.length];
        }
        ro.readFully(buffer);

        if (maxValue == 0xff) {
            for (int i = 0; i < data.length; i++) {
                int gray = buffer[i] & 0xff;
                data[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
            }
        } else {
            for (int i = 0; i < data.length; i++) {
                // Rounds to nearest: with maxValue 15, a byte of 7 gives (1785+7)/15 = 119 and 15
                // gives 255.
                int gray = ((buffer[i] & 0xff) * 0xff + rounding) / maxValue;
                data[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
            }
        }
    }

    public void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException {
        readRow(data, ro);
    }
}
