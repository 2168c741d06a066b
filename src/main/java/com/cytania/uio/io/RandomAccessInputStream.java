package com.cytania.uio.io;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a {@link RandomAccessRO} as a stream from an offset on. It keeps its own position, so others may
 * move the reader in between, and closing it leaves the reader open.
 */
public class RandomAccessInputStream extends InputStream {
    private final RandomAccessRO in;
    private long position;

    public RandomAccessInputStream(RandomAccessRO in, long offset) {
        this.in = in;
        this.position = offset;
    }

    public int read() throws IOException {
        // This seeks before every read because other users may move the reader.
        in.seek(position);
        int b = in.read();
        if (b >= 0) {
            // The position moves only when a byte was read.
            position++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length read returns 0 without touching the reader.
        if (len == 0) {
            return 0;
        }
        in.seek(position);
        int n = in.read(b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    public long skip(long n) throws IOException {
        // The skip is cut at the end; a negative n skips nothing.
        long skipped = Math.max(0, Math.min(n, in.length() - position));
        position += skipped;
        return skipped;
    }

    public int available() throws IOException {
        // This is capped at Integer.MAX_VALUE and never negative.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, in.length() - position));
    }
}
