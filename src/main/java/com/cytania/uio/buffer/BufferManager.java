package com.cytania.uio.buffer;

import java.io.IOException;

/**
 * The bytes behind a {@link com.cytania.uio.RandomAccessBufferRO}, addressed by position.
 * Read-only managers refuse writes.
 */
public abstract class BufferManager {
    public abstract long length() throws IOException;

    /**
     * Reads up to len bytes at position.
     * @return the count read, or -1 at the end
     */
    public abstract int read(long position, byte[] b, int off, int len) throws IOException;

    /**
     * Refuses every write by default, so a manager is read-only unless it overrides this.
     */
    public void write(long position, byte[] b, int off, int len) throws IOException {
        throw new IOException("Read-only source");
    }

    /**
     * There is nothing to flush or close by default.
     */
    public void flush() throws IOException {
    }

    public void close() throws IOException {
    }
}
