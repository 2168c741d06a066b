/*
 * Wraps a caller-supplied byte array as the fixed destination of a ByteArrayOutputStream. Bytes
 * are written straight into it from index 0, and it never grows. A write that would go past its
 * end throws ArrayIndexOutOfBoundsException carrying the count that write would have reached.
 */
package com.cytania.uio.io;

import java.io.ByteArrayOutputStream;

public class FixedByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * set's destination array of this ByteArrayOutputStream.
     *
     * @param buffer destination array
     */
    public FixedByteArrayOutputStream(byte[] buffer) {
        // super(0) starts with an empty inherited buffer, which is then replaced by the caller's
        // array, so count starts at 0 and all writes land in that array.
        super(0);
        buf = buffer;
    }

    public synchronized void write(int i) {
        int nc = count + 1;
        if (nc > buf.length) {
            throw new ArrayIndexOutOfBoundsException(nc);
        }
        buf[count] = (byte) i;
        this.count = nc;
    }

    public synchronized void write(byte[] data, int offset, int len) {
        if (len == 0) {
            return;
        }
        if ((offset < 0) || (len < 0) || (offset + len > data.length)) {
            throw new IndexOutOfBoundsException();
        }
        int nc = count + len;
        if (nc > buf.length) {
            int l = buf.length - count;
            System.arraycopy(data, offset, buf, count, l);
            throw new ArrayIndexOutOfBoundsException(nc);
        }
        System.arraycopy(data, offset, buf, count, len);
        count = nc;
    }

    public int getCount() {
        return count;
    }
}
