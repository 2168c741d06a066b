package com.cytania.uio.io;

import java.io.IOException;

/**
 * Decodes BMP RLE4, one pixel (0..15) a read: a run alternates the high and the low nibble of its value,
 * literal pixels are nibbles, padded to 16 bits. The escapes are those of {@link RLE8InputStream}.
 */
public class RLE4InputStream extends RLE8InputStream {

    public RLE4InputStream(BitInputStream in) {
        super(in);
    }

    int readPixel(int i) throws IOException {
        // in is a BitInputStream, since that is all the constructor takes.
        int nibble = ((BitInputStream) in).readBits(4);
        if (nibble < 0) {
            throw new EndOfBitmapException();
        }
        return nibble;
    }

    int runPixel(int i) {
        // Even indexes give the high nibble: 0x3A, run of 3, gives 3, A, 3.
        return (i & 1) == 0 ? value >> 4 : value & 0x0F;
    }

    void skipPadding(int pixels) throws IOException {
        // Literals are padded to 4 nibbles, so headers stay byte-aligned: after 5 pixels, 3 more
        // nibbles are skipped.
        for (int i = pixels; i % 4 != 0; i++) {
            readPixel(i);
        }
    }
}
