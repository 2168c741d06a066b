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

    public PngFilterInputStream(InputStream in, int bitDepth, int biw) throws IOException {
        super(in);
        bytesPerPixel = bitDepth / 8;
        if (bytesPerPixel == 0) {
            bytesPerPixel = 1;
        }
        previousRow = new byte[biw == 1 ? 1 : biw - 1];
        currentRow = new byte[biw == 1 ? 1 : biw - 1];
        // prepare first row
        readRow();
    }

    public int read() throws IOException {
        if (rowPos == currentRow.length) {
            readRow();
        }
        bytesRead++;
        return (int) (currentRow[rowPos++] & 0xff);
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
            case 0:
                // none
                break;
            case 1:
                PngFilter.unfilterSub(currentRow, bytesPerPixel);
                break;
            case 2:
                PngFilter.unfilterUp(currentRow, previousRow);
                break;
            case 3:
                PngFilter.unfilterAverage(currentRow, previousRow, bytesPerPixel);
                break;
            case 4:
                PngFilter.unfilterPaeth(currentRow, previousRow, bytesPerPixel);
                break;
            default:
                Sys.out.println(errorPrefix + filterType);
        }
    }

    private static String errorPrefix = "".intern();
}
