/*
 * Reads one sample per pixel and turns it into an opaque gray ARGB pixel; the channel argument is
 * ignored.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class GrayRowReader implements RowReader {
    int maxValue;

    public GrayRowReader(int maxValue) {
        this.maxValue = maxValue;
    }

    public void readRow(int[] data, RandomAccessRO ro) throws IOException {
        for (int i = 0; i < data.length; i++) {
            int gray = PPMTokenizer.readSample(ro, maxValue);
            // Copies the sample into the red, green and blue bytes, so 0x80 becomes 0xff808080;
            // only values 0..255 fit a lane intact.
            data[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
        }
    }

    public void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException {
        readRow(data, ro);
    }
}
