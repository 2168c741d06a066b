/*
 * Wraps a stream of filtered PNG scanlines and hands out the unfiltered bytes one row at a time.
 * Each row is read as a filter-type byte followed by the row data and reversed with PngFilter
 * against the previous decoded row. read then serves that row until it is used up, and the next
 * row is fetched.
 */
package com.cytania.reader.png;

import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class PngFilterInputStream extends FilterInputStream {
    private int bytesPerPixel;
    private int rowPos;
    private byte[] previousRow;
    private byte[] currentRow;

    private int filterType; //filter for current row

    long bytesRead;

    public PngFilterInputStream(InputStream in, int bitsPerPixel, int rowBytes) throws IOException {
        super(in);
        // Filters step by whole bytes, so sub-byte depths use 1. For example, 4 bits gives 0 and
        // then 1, while 48 bits gives 6.
        bytesPerPixel = bitsPerPixel / 8;
        if (bytesPerPixel == 0) {
            bytesPerPixel = 1;
        }
        // rowBytes includes the filter-type byte, so the buffers hold rowBytes - 1 data bytes. A
        // value of 1 still gets a one-byte buffer.
        previousRow = new byte[rowBytes == 1 ? 1 : rowBytes - 1];
        currentRow = new byte[rowBytes == 1 ? 1 : rowBytes - 1];
        // prepare first row
        readRow();
    }

    public int read() throws IOException {
        if (rowPos == currentRow.length) {
            readRow();
        }
        bytesRead++;
        return currentRow[rowPos++] & 0xff;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int offset, int length) throws IOException {
        int i = 0;
        while (i < length) {
            int a = read();
            if (a == -1) {
                break;
            }
            b[i + offset] = (byte) a;
            i++;
        }
        return i;
    }

    void readRow() throws IOException {
        // current row becomes previous row
        System.arraycopy(currentRow, 0, previousRow, 0, currentRow.length);

        // reset current row
        for (int i = 0; i < currentRow.length; i++) {
            currentRow[i] = 0;
        }
        filterType = in.read();
        IOutils.readFully(in, currentRow);
        rowPos = 0;

        switch (filterType) {
            case PngFilter.NONE:
                // none
                break;
            case PngFilter.SUB:
                PngFilter.unfilterSub(currentRow, bytesPerPixel);
                break;
            case PngFilter.UP:
                PngFilter.unfilterUp(currentRow, previousRow);
                break;
            case PngFilter.AVERAGE:
                PngFilter.unfilterAverage(currentRow, previousRow, bytesPerPixel);
                break;
            case PngFilter.PAETH:
                PngFilter.unfilterPaeth(currentRow, previousRow, bytesPerPixel);
                break;
            default:
                // An unknown filter type is only reported, and the row is served as read.
                Sys.out.println(errorPrefix + filterType);
        }
    }

    private static String errorPrefix = "".intern();
}
