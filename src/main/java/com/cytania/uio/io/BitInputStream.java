package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream as bits, the most significant bit of each byte first.
 */
public class BitInputStream extends InputStream {
    private final InputStream in;
    private int bits;
    private int bitCount;

    public BitInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * @param count number of bits, 1..24
     * @return the next count bits, or -1 at the end
     */
    public int readBits(int count) throws IOException {
        // bits keeps unread bits low; with count at most 24, at most 31 bits are ever pending.
        while (bitCount < count) {
            int b = in.read();
            if (b < 0) {
                // At the end, bits already buffered stay pending and the request gives -1.
                return -1;
            }
            bits = bits << 8 | b;
            bitCount += 8;
        }
        bitCount -= count;
        // For example, bits 0xAB with 8 pending and count 4 give 0xA, leaving 4 pending.
        return (bits >>> bitCount) & ((1 << count) - 1);
    }

    public int read() throws IOException {
        // This does not realign: after an odd readBits, a byte straddles two input bytes.
        return readBits(8);
    }

    public void close() throws IOException {
        in.close();
    }
}
