package com.cytania.uio.buffer;

import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * A window over another reader. It writes only where that reader can, and leaves the reader's
 * position and its opening as they were.
 */
public class MutableRABufferManager extends BufferManager {
    private final RandomAccessRO source;
    private final long offset;
    private final long length;

    /**
     * Clamped to the source after offset: length 100 at offset 50 in a 120-byte source gives 70,
     * and an offset past the end gives 0. It is fixed here, so later growth of the source is not
     * seen.
     */
    public MutableRABufferManager(RandomAccessRO source, long offset, int length) throws IOException {
        this.source = source;
        this.offset = offset;
        this.length = Math.max(0, Math.min(length, source.length() - offset));
    }

    public long length() {
        return length;
    }

    /**
     * Restores the source's pointer in finally, so its position is unchanged even when the read
     * fails.
     */
    public int read(long position, byte[] b, int off, int len) throws IOException {
        if (position >= length) {
            return len == 0 ? 0 : -1;
        }
        len = (int) Math.min(len, length - position);
        long saved = source.getFilePointer();
        try {
            source.seek(offset + position);
            return source.read(b, off, len);
        } finally {
            source.seek(saved);
        }
    }

    /**
     * A read-only source gets the default refusal. Writes must fit inside the window and never
     * extend it.
     */
    public void write(long position, byte[] b, int off, int len) throws IOException {
        if (!(source instanceof RandomAccess)) {
            super.write(position, b, off, len);
        }
        if (position + len > length) {
            throw new IOException("Write past the end of the window");
        }
        long saved = source.getFilePointer();
        try {
            source.seek(offset + position);
            ((RandomAccess) source).write(b, off, len);
        } finally {
            source.seek(saved);
        }
    }

    /**
     * Flushes only a RandomAccessBuffer source; close leaves the source open.
     */
    public void flush() throws IOException {
        if (source instanceof com.cytania.uio.RandomAccessBuffer) {
            ((com.cytania.uio.RandomAccessBuffer) source).flush();
        }
    }
}
