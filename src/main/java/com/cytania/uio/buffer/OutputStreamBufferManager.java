package com.cytania.uio.buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects the bytes written at any position and sends those not yet sent to the stream
 * on flush and close.
 */
public class OutputStreamBufferManager extends BufferManager {
    private final OutputStream out;
    private byte[] data = new byte[8192];
    private int count;
    private int sent;

    public OutputStreamBufferManager(OutputStream out) {
        this.out = out;
    }

    public long length() {
        return count;
    }

    public int read(long position, byte[] b, int off, int len) {
        if (position >= count) {
            return -1;
        }
        int n = (int) Math.min(len, count - position);
        System.arraycopy(data, (int) position, b, off, n);
        return n;
    }

    /**
     * Bytes already sent cannot change, and a write past count leaves zeros in the gap. Growth is
     * at least double: from 8192, a write ending at 9000 gives 16384 and one ending at 20000 gives
     * 20000.
     */
    public void write(long position, byte[] b, int off, int len) throws IOException {
        if (position < sent) {
            throw new IOException("Bytes already sent to the stream");
        }
        int end = (int) position + len;
        if (end > data.length) {
            byte[] larger = new byte[Math.max(end, data.length * 2)];
            System.arraycopy(data, 0, larger, 0, count);
            data = larger;
        }
        System.arraycopy(b, off, data, (int) position, len);
        count = Math.max(count, end);
    }

    /**
     * Sends only the bytes after sent, so each byte reaches the stream once.
     */
    public void flush() throws IOException {
        out.write(data, sent, count - sent);
        sent = count;
        out.flush();
    }

    public void close() throws IOException {
        flush();
        out.close();
    }
}
