package com.cytania.uio;

import java.io.File;
import java.io.IOException;

/**
 * A window of a file: position 0 is the offset, and the length is the window's.
 */
public class OffsetRandomAccessFile extends RandomAccessFileX {
    private final long offset;
    private final long windowLength;

    public OffsetRandomAccessFile(File file, String mode, long offset) throws IOException {
        this(file, mode, offset, -1);
    }

    /**
     * @param length the window length, or -1 for the rest of the file
     */
    public OffsetRandomAccessFile(File file, String mode, long offset, long length) throws IOException {
        super(file, mode);
        this.offset = offset;
        this.windowLength = length;
        // Puts the file at the window start, so the first read is at window position 0.
        super.seek(offset);
    }

    public void seek(long position) throws IOException {
        super.seek(offset + position);
    }

    public long getFilePointer() throws IOException {
        return super.getFilePointer() - offset;
    }

    /**
     * Clamped to what the file holds. A window of 100 at offset 50 in a 120-byte file has length
     * 70; an offset past the end gives 0.
     */
    public long length() throws IOException {
        long rest = Math.max(0, super.length() - offset);
        return windowLength < 0 ? rest : Math.min(windowLength, rest);
    }

    public int read() throws IOException {
        return getFilePointer() < length() ? super.read() : -1;
    }

    /**
     * Caps len so no read crosses the window end. A zero-length read at the end returns 0, not -1.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        long remaining = length() - getFilePointer();
        if (remaining <= 0) {
            return len == 0 ? 0 : -1;
        }
        return super.read(b, off, (int) Math.min(len, remaining));
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
}
