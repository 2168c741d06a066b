package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

class BitUtils {
    /**
     * Reads the next bit, most significant first. A new byte is read when bitIndex[0] is 7.
     */
    static int readBit(int[] bitIndex, int[] currentByte, InputStream is) throws IOException {
        // 7 means a fresh byte is due. After bit 0 the index wraps back to 7, so the next call
        // reads the following byte.
        if (bitIndex[0] == 7) {
            currentByte[0] = is.read();
        }
        int bit = currentByte[0] >> bitIndex[0] & 1;
        bitIndex[0] = bitIndex[0] == 0 ? 7 : bitIndex[0] - 1;
        return bit;
    }
}
