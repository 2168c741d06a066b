package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes ASCII85: each group of five characters '!'..'u' gives four bytes, 'z' four zero bytes,
 * a last group of n characters n-1 bytes; white space is skipped and "~>" ends the data.
 */
public class ASCII85InputStream extends InputStream {
    private final InputStream in;
    private final byte[] group = new byte[4];
    private int size;
    private int pos;
    private boolean eof;

    public ASCII85InputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (pos == size && !fill()) {
            return -1;
        }
        return group[pos++] & 0xFF;
    }

    private boolean fill() throws IOException {
        long value = 0;
        int n = 0;
        while (n < 5 && !eof) {
            int c = in.read();
            // A '~' ends the data, so the '>' after it is never read.
            if (c < 0 || c == '~') {
                eof = true;
            } else if (c == 'z' && n == 0) {
                n = 5;
            } else if (c >= '!' && c <= 'u') {
                value = value * 85 + (c - '!');
                n++;
            }
        }
        // n characters give n-1 bytes, so a lone character gives none.
        size = Math.max(n - 1, 0);
        // Padding with 'u' (84) makes the top bytes of a short group come out right.
        for (int i = n; i < 5; i++) {
            value = value * 85 + 84;
        }
        // Big-endian; any bits above 32 are dropped by the byte cast.
        for (int i = 3; i >= 0; i--) {
            group[i] = (byte) value;
            value >>= 8;
        }
        pos = 0;
        // Once eof is set, every further fill gives size 0, so read keeps returning -1.
        return size > 0;
    }

    public void close() throws IOException {
        in.close();
    }
}
