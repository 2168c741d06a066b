package com.cytania.uio.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bits, most significant first, as JPEG entropy-coded data: a 0xFF byte is followed by a stuffed 0x00, and
 * flush() fills the last byte with 1-bits (T.81 F.1.2.3).
 */
public class BitOutputStream {
    OutputStream out;
    int bits;
    int count;

    public BitOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the low n bits of value. */
    public void writeBits(int value, int n) throws IOException {
        for (int i = n - 1; i >= 0; i--) {
            // Bits go out most significant first.
            bits = bits << 1 | (value >> i & 1);
            if (++count == 8) {
                writeByte();
            }
        }
    }

    private void writeByte() throws IOException {
        out.write(bits);
        // The stuffed 0 keeps a data 0xFF from being taken as a marker.
        if (bits == 0xff) {
            out.write(0);
        }
        bits = 0;
        count = 0;
    }

    public void flush() throws IOException {
        if (count > 0) {
            // This pads with 1-bits: with 3 bits pending, 5 ones follow. A pad that makes 0xFF is
            // stuffed too.
            writeBits(0xff, 8 - count);
        }
        out.flush();
    }
}
