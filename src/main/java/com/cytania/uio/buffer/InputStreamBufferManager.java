package com.cytania.uio.buffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps what it has read of a stream, so that it can be read again at any position.
 * The stream is read only as far as the reads reach; its length is known at its end.
 */
public class InputStreamBufferManager extends BufferManager {
    private final InputStream in;
    private byte[] data = new byte[8192];
    private int count;
    private boolean eof;

    public InputStreamBufferManager(InputStream in) {
        this.in = in;
    }

    /**
     * Reads until at least end bytes are held or the stream ends. The array doubles when full,
     * 8192 to 16384 and so on, and Long.MAX_VALUE reads the whole stream.
     */
    private void fill(long end) throws IOException {
        while (!eof && count < end) {
            if (count == data.length) {
                byte[] larger = new byte[data.length * 2];
                System.arraycopy(data, 0, larger, 0, count);
                data = larger;
            }
            int n = in.read(data, count, data.length - count);
            if (n < 0) {
                eof = true;
            } else {
                count += n;
            }
        }
    }

    public long length() throws IOException {
        fill(Long.MAX_VALUE);
        return count;
    }

    /**
     * Reads ahead only to position + len. A position past the data gives -1 once the stream is
     * exhausted.
     */
    public int read(long position, byte[] b, int off, int len) throws IOException {
        fill(position + len);
        if (position >= count) {
            return -1;
        }
        int n = (int) Math.min(len, count - position);
        System.arraycopy(data, (int) position, b, off, n);
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
