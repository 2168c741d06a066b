package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes PackBits: a header n of 0..127 is followed by n+1 literal bytes, one of -1..-127 by a byte
 * repeated 1-n times; -128 is skipped.
 */
public class PackBitsInputStream extends InputStream {
    private final InputStream in;
    private int count;
    private boolean literal;
    private int value;

    public PackBitsInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        while (count == 0) {
            int n = in.read();
            if (n < 0) {
                return -1;
            }
            // This sign-extends the header byte to -128..127.
            n = (byte) n;
            if (n >= 0) {
                // For example, 2 gives 3 literal bytes.
                count = n + 1;
                literal = true;
            } else if (n != -128) {
                // For example, -3 gives 4 copies of the next byte.
                count = 1 - n;
                literal = false;
                value = in.read();
            }
        }
        count--;
        // Literal bytes are read from in one at a time, as they are asked for.
        return literal ? in.read() : value;
    }

    public int available() throws IOException {
        // While in a run, this is the bytes left in it; between headers, in's estimate.
        return count > 0 ? count : in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
