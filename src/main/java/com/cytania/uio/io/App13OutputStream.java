package com.cytania.uio.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects image resource blocks and writes them on flush() as JPEG APP13 segments (FF ED, length,
 * "Photoshop 3.0"), split where a segment would grow too long.
 */
public class App13OutputStream extends OutputStream {
    /**
     * Fourteen bytes, with the terminating 0.
     */
    static final byte[] IDENTIFIER = {'P', 'h', 'o', 't', 'o', 's', 'h', 'o', 'p', ' ', '3', '.', '0', 0};
    /** the most data a segment can hold beside its length field and identifier */
    static final int MAX_DATA = 65535 - 2 - IDENTIFIER.length;

    OutputStream out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public App13OutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) {
        buffer.write(b);
    }

    public void write(byte[] b, int off, int len) {
        buffer.write(b, off, len);
    }

    public void flush() throws IOException {
        byte[] data = buffer.toByteArray();
        // An empty buffer writes no segment.
        for (int off = 0; off < data.length; off += MAX_DATA) {
            int len = Math.min(MAX_DATA, data.length - off);
            // For example, 100 data bytes give a length of 116. At most 65535 fits.
            int length = len + 2 + IDENTIFIER.length;
            out.write(0xff);
            out.write(0xed);
            // Big-endian; write keeps only the low 8 bits.
            out.write(length >> 8);
            out.write(length);
            out.write(IDENTIFIER);
            out.write(data, off, len);
        }
        // This empties the buffer, so that the next flush does not write the same data again.
        buffer.reset();
        out.flush();
    }
}
