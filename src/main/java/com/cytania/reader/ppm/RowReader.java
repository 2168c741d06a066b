/*
 * Decodes one image row per call from the stream's current position, filling all data.length
 * pixels.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

interface RowReader {
    void readRow(int[] data, RandomAccessRO ro) throws IOException;
    void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException;
}
