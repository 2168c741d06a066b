package com.cytania.uio.buffer;

import com.cytania.uio.RandomAccessFileX;

import java.io.IOException;

/**
 * A {@link RAFBufferManager} that writes through to the file.
 */
public class MutableRAFBufferManager extends RAFBufferManager {
    public MutableRAFBufferManager(RandomAccessFileX file) {
        super(file);
    }

    public MutableRAFBufferManager(RandomAccessFileX file, long offset, long length) {
        super(file, offset, length);
    }

    /**
     * Drops the cached page before writing, so later reads do not return old bytes. The write is
     * not limited to the window.
     */
    public void write(long position, byte[] b, int off, int len) throws IOException {
        invalidate();
        file.seek(offset + position);
        file.write(b, off, len);
    }
}
