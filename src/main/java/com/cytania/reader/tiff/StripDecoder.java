package com.cytania.reader.tiff;

/**
 * Decodes a strip or tile compressed with TIFF LZW (compression 5): codes of 9 to 12 bits, high bit
 * first, Clear 256, EndOfInformation 257, the code length growing one code early.
 */
class StripDecoder {

    Predictor predictor;

    /** pixels a row */
    int width;

    /**
     * One entry a code, 4096 for 12 bits: the previous code, the last byte, the first byte and the
     * string length.
     */
    short[] prefix = new short[4096];
    byte[] suffix = new byte[4096];
    byte[] first = new byte[4096];
    short[] lengths = new short[4096];

    StripDecoder(Predictor predictor, int width) {
        this.predictor = predictor;
        this.width = width;
        // Codes 0 to 255 stand for themselves as one-byte strings.
        for (int i = 0; i < 256; i++) {
            suffix[i] = first[i] = (byte) i;
            lengths[i] = 1;
        }
    }

    /**
     * @param out         the decoded rows
     * @param bipp        bits per pixel
     * @param bytesPerRow bytes a row
     * @param in          the compressed data
     * @param rows        number of rows
     */
    void decodeStrip(byte[] out, int bipp, int bytesPerRow, byte[] in, int rows) {
        int end = Math.min(out.length, bytesPerRow * rows);
        int pos = 0;
        long bitPos = 0;
        long bitCount = (long) in.length * 8;
        int codeLen = 9;
        // 256 and 257 are reserved, so new codes start at 258; since every call starts here,
        // entries left from an earlier strip are overwritten before they are read.
        int next = 258;
        int old = -1;
        // Stops when too few bits remain for a whole code.
        while (pos < end && bitPos + codeLen <= bitCount) {
            int code = 0;
            for (int i = 0; i < codeLen; i++, bitPos++) {
                code = code << 1 | (in[(int) (bitPos >> 3)] >> (7 - (int) (bitPos & 7))) & 1;
            }
            if (code == 257) {
                break;
            }
            if (code == 256) {
                codeLen = 9;
                next = 258;
                old = -1;
                continue;
            }
            // The first code after Clear must be a literal byte.
            if (old == -1) {
                if (code > 255) {
                    break;
                }
                out[pos++] = (byte) code;
                old = code;
                continue;
            }
            // A code beyond the next free one cannot be decoded, and a full table ends decoding.
            if (code > next || next >= 4096) {
                break;
            }
            // code == next: the string of old plus its own first byte
            int firstByte = first[code == next ? old : code];
            prefix[next] = (short) old;
            suffix[next] = (byte) firstByte;
            first[next] = first[old];
            lengths[next] = (short) (lengths[old] + 1);
            next++;
            pos = write(code, out, pos, end);
            old = code;
            // The length grows one code early: once code 510 is added, next is 511 and reads take
            // 10 bits.
            if (next == 511 || next == 1023 || next == 2047) {
                codeLen++;
            }
        }
        // The predictor runs after decoding, only on rows that fit wholly in out.
        if (predictor != null) {
            for (int r = 0; r < rows && (r + 1) * bytesPerRow <= out.length; r++) {
                predictor.filterRow(out, r * bytesPerRow, bytesPerRow);
            }
        }
    }

    private int write(int code, byte[] out, int pos, int end) {
        int len = lengths[code];
        // The string is filled from its end back along the prefix chain; bytes past end are
        // dropped and pos stops at end.
        for (int i = pos + len - 1; i >= pos; i--) {
            if (i < end) {
                out[i] = suffix[code];
            }
            code = prefix[code];
        }
        return Math.min(pos + len, end);
    }
}
