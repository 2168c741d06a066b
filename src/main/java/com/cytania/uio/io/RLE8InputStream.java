package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes BMP RLE8, one pixel a read. A run is a count n &gt; 0 and a value; 0 0 ends a row, 0 1 the bitmap
 * (as does the end of the data), 0 2 dx dy is a jump, and 0 n with n &gt;= 3 starts n literal pixels,
 * padded to 16 bits. These escapes are thrown as the exceptions of {@link RLEInputStream}.
 */
public class RLE8InputStream extends RLEInputStream {
    int count;
    int index;
    int value;
    boolean absolute;

    public RLE8InputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        // This is true at the start too, where both are 0.
        while (index == count) {
            if (absolute) {
                // A literal run ends with padding before the next header: 3 pixels, then one pad
                // byte.
                skipPadding(count);
            }
            // index and count are reset before an escape throws, so the next read starts at a
            // header.
            index = 0;
            absolute = false;
            count = readByte();
            int code = readByte();
            if (count > 0) {
                value = code;
            } else if (code == 0) {
                throw new EndOfLineException();
            } else if (code == 1) {
                throw new EndOfBitmapException();
            } else if (code == 2) {
                int dx = readByte();
                // dx is read before dy, and the message is their 16 bits in hex.
                throw new DeltaRecordException(Integer.toHexString(dx << 8 | readByte()));
            } else {
                // code is at least 3 here: that many literal pixels follow.
                count = code;
                absolute = true;
            }
        }
        return absolute ? readPixel(index++) : runPixel(index++);
    }

    int readByte() throws IOException {
        // The end of the data, even inside a run or header, ends the bitmap.
        int b = in.read();
        if (b < 0) {
            throw new EndOfBitmapException();
        }
        return b;
    }

    int readPixel(int i) throws IOException {
        return readByte();
    }

    int runPixel(int i) {
        return value;
    }

    void skipPadding(int pixels) throws IOException {
        if ((pixels & 1) != 0) {
            readByte();
        }
    }
}
