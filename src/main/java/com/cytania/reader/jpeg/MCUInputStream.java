/*
 * Yields the bytes of JPEG entropy-coded data up to the next marker. fillBuffer copies bytes from
 * the wrapped stream into a 1024-byte buffer, keeping FF 00 and FF FF pairs, and stops at any
 * other FF pair, leaving the wrapped stream on that FF. read() serves bytes from the buffer and
 * refills it until endOfInput is set, and skip and the array reads are built on read().
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.io.FixedByteArrayOutputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads entropy-coded data up to the next marker.
 */
public class MCUInputStream extends FilterInputStream {
    /**
     * Counts bytes returned by read(), stuffed zeros included.
     */
    long bytesRead;
    int bufferEnd;
    int bufferPos;
    byte[] buffer = new byte[1024];
    boolean endOfInput;
    FixedByteArrayOutputStream bufferStream;

    public MCUInputStream(InputStream in) {
        super(in);
        bufferStream = new FixedByteArrayOutputStream(buffer);
    }

    public int read() throws IOException {
        if (bufferPos >= bufferEnd) {
            if (endOfInput) {
                return -1;
            }
            fillBuffer();
        }
        // A refill that stops at a marker or at end of stream may add no bytes, so the buffer is
        // checked again after filling.
        if (bufferPos >= bufferEnd) {
            return -1;
        }
        bytesRead++;
        return (int) buffer[bufferPos++] & 0xff;
    }

    public long getReadCount() {
        return bytesRead;
    }

    public boolean isFinished() {
        return endOfInput;
    }

    protected void fillBuffer() throws IOException {
        if (endOfInput) {
            return;
        }
        bufferStream.reset();
        // Stops four bytes short of the buffer's end because one pass of the loop can write two
        // bytes.
        int end = buffer.length - 4;
        int c = 0;
        while (bufferStream.getCount() < end) {
            // Marks before each byte so reset can step back to an FF that starts a marker; the
            // wrapped stream must support mark and reset.
            in.mark(5);
            c = in.read();
            if (c < 0) {
                endOfInput = true;
                break;
            }
            //possible stuffed byte
            if (c == 0xff) {
                int c2 = in.read();
                // regular byte
                if (c2 == 0x00 || c2 == 0xff) {
                    bufferStream.write(c);
                    bufferStream.write(c2);
                } else {
                    /* reset to the position before 0xff */
                    in.reset();
                    endOfInput = true;
                    break;
                }
            } else {
                bufferStream.write(c);
            }
        }
        bufferEnd = bufferStream.getCount();
        bufferPos = 0;
    }

    public long skip(long n) throws IOException {
        int c = 0;
        long count = 0;
        while (true) {
            if (count < n) {
                c = read();
                if (c == -1) {
                    break;
                }
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            // A null array skips len bytes instead, returning how many were skipped.
            return (int) skip(len);
        } else if (len > 0) {
            int c = -1;
            int count = 0;
            // An IOException partway through is swallowed so the bytes already copied are
            // returned; -1 is returned only when nothing was copied.
            try {
                while (count < len && (c = read()) != -1) {
                    b[off + count++] = (byte) c;
                }
            } catch (IOException e) {
            }
            return count == 0 ? -1 : count;
        }
        return 0;
    }

}
