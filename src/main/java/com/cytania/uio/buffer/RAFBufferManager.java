package com.cytania.uio.buffer;

import com.cytania.uio.RandomAccessFileX;

import java.io.IOException;

/**
 * Reads a file, or a window of it, through a page cache.
 */
public class RAFBufferManager extends BufferManager {
    /**
     * Reads shorter than this go through the page; longer ones go straight to the file.
     */
    private static final int PAGE_SIZE = 8192;
    protected final RandomAccessFileX file;
    protected final long offset;
    private final long windowLength;
    private final byte[] page = new byte[PAGE_SIZE];
    /**
     * -1 means no page is cached.
     */
    private long pageStart = -1;
    private int pageLength;

    public RAFBufferManager(RandomAccessFileX file) {
        this(file, 0, -1);
    }

    /**
     * @param length the window length, or -1 for the rest of the file
     */
    public RAFBufferManager(RandomAccessFileX file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.windowLength = length;
    }

    public long length() throws IOException {
        long rest = Math.max(0, file.length() - offset);
        return windowLength < 0 ? rest : Math.min(windowLength, rest);
    }

    public int read(long position, byte[] b, int off, int len) throws IOException {
        if (pageStart < 0 || position < pageStart || position >= pageStart + pageLength) {
            // the cached page lies inside the window; only a read outside it needs the length
            long remaining = length() - position;
            if (remaining <= 0) {
                return len == 0 ? 0 : -1;
            }
            len = (int) Math.min(len, remaining);
            // A large read bypasses the cache and leaves the cached page as it was.
            if (len >= PAGE_SIZE) {
                file.seek(offset + position);
                return file.read(b, off, len);
            }
            // The page starts at the requested position, not at a page boundary, and never runs
            // past the window end.
            file.seek(offset + position);
            int n = file.read(page, 0, (int) Math.min(PAGE_SIZE, remaining));
            if (n <= 0) {
                return -1;
            }
            pageStart = position;
            pageLength = n;
        }
        // A read that starts in the page but runs past it returns only the cached part, and
        // readFully's loop asks for the rest.
        int n = Math.min(len, (int) (pageStart + pageLength - position));
        System.arraycopy(page, (int) (position - pageStart), b, off, n);
        return n;
    }

    /** Forgets the cached page, after the file has changed. */
    protected void invalidate() {
        pageStart = -1;
    }

    public void close() throws IOException {
        file.close();
    }
}
