package com.cytania.reader.tiff;

/**
 * Decodes CCITT bilevel data: modified Huffman (compression 2), T.4 (3) and T.6 (4). The rows come out
 * packed, high bit first, (width + 7) / 8 bytes each, a set bit for black.
 */
class FaxDecoder {

    /** run lengths 0..63, then the make-up runs 64..1728 (and 1792..2560 shared by both colors) */
    private static final String WHITE_CODES = "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 "
            + "001000 000011 110100 110101 101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 "
            + "0101011 0010011 0100100 0011000 00000010 00000011 00011010 00011011 00010010 00010011 00010100 "
            + "00010101 00010110 00010111 00101000 00101001 00101010 00101011 00101100 00101101 00000100 00000101 "
            + "00001010 00001011 01010010 01010011 01010100 01010101 00100100 00100101 01011000 01011001 01011010 "
            + "01011011 01001010 01001011 00110010 00110011 00110100 "
            + "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 011001100 011001101 "
            + "011010010 011010011 011010100 011010101 011010110 011010111 011011000 011011001 011011010 011011011 "
            + "010011000 010011001 010011010 011000 010011011";

    private static final String BLACK_CODES = "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 "
            + "0000111 00000100 00000111 000011000 0000010111 0000011000 0000001000 00001100111 00001101000 "
            + "00001101100 00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 000011001100 "
            + "000011001101 000001101000 000001101001 000001101010 000001101011 000011010010 000011010011 "
            + "000011010100 000011010101 000011010110 000011010111 000001101100 000001101101 000011011010 "
            + "000011011011 000001010100 000001010101 000001010110 000001010111 000001100100 000001100101 "
            + "000001010010 000001010011 000000100100 000000110111 000000111000 000000100111 000000101000 "
            + "000001011000 000001011001 000000101011 000000101100 000001011010 000001100110 000001100111 "
            + "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 "
            + "0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 0000001110010 "
            + "0000001110011 0000001110100 0000001110101 0000001110110 0000001110111 0000001010010 0000001010011 "
            + "0000001010100 0000001010101 0000001011010 0000001011011 0000001100100 0000001100101";

    private static final String EXTENDED_CODES = "00000001000 00000001100 00000001101 000000010010 000000010011 "
            + "000000010100 000000010101 000000010110 000000010111 000000011100 000000011101 000000011110 000000011111";

    /** pass, horizontal, V0, VR1..VR3, VL1..VL3 */
    private static final String MODE_CODES = "0001 001 1 011 000011 0000011 010 000010 0000010";

    /**
     * Mode numbers follow the order of MODE_CODES: 0 pass, 1 horizontal, 2 V0, 3..5 VR1..VR3 and
     * 6..8 VL1..VL3.
     */
    private static final int PASS = 0, HORIZONTAL = 1, V0 = 2;

    /** indexed by the code with a leading 1 bit; value run + 1, 0 where no code ends */
    private static final int[] WHITE = new int[1 << 14], BLACK = new int[1 << 14], MODES = new int[1 << 8];

    static {
        // The extended codes are appended after the 91 codes of each color, so fill() gives them
        // runs from 1792 up.
        fill(WHITE, WHITE_CODES + " " + EXTENDED_CODES);
        fill(BLACK, BLACK_CODES + " " + EXTENDED_CODES);
        String[] modes = MODE_CODES.split(" ");
        for (int i = 0; i < modes.length; i++) {
            // A mode is stored as its index + 1, because 0 marks a slot where no code ends.
            MODES[Integer.parseInt("1" + modes[i], 2)] = i + 1;
        }
    }

    private static void fill(int[] table, String codes) {
        String[] c = codes.split(" ");
        for (int i = 0; i < c.length; i++) {
            // Index 64 gives 64, index 90 gives 1728, index 91 gives 1792 and index 103 gives
            // 2560.
            int run = i < 64 ? i : i < 91 ? (i - 63) * 64 : (i - 91) * 64 + 1792;
            // The leading 1 bit keeps codes that differ only in leading zeros apart: "001" becomes
            // 9, "0001" becomes 17. The longest code is 13 bits, so 14 bits index the tables.
            table[Integer.parseInt("1" + c[i], 2)] = run + 1;
        }
    }

    int fillOrder;
    int width;
    int rows;

    private byte[] data;
    private long bitPos;
    private int[] changes;
    private int[] reference;
    private int changeCount;

    FaxDecoder(int fillOrder, int width, int rows) {
        this.fillOrder = fillOrder;
        this.width = width;
        this.rows = rows;
        // Leaves room for the row's changes plus the three closing entries that swap() writes.
        changes = new int[width + 4];
        reference = new int[width + 4];
    }

    /** compression 2: each row starts on a byte boundary and has no EOL */
    void decode1D(byte[] out, byte[] in, int startX, int rows) {
        start(in);
        for (int row = 0; row < rows; row++) {
            decodeRow1D();
            render(out, row, startX);
            // Moves to the next byte boundary, e.g. bit 13 to 16; bit 16 stays 16.
            bitPos = (bitPos + 7) & ~7L;
        }
    }

    /** compression 3: T.4 rows, each maybe after an EOL; with bit 0 of the options set, a tag bit follows the EOL */
    void decode2D(byte[] out, byte[] in, int startX, int rows, int t4Options) {
        start(in);
        for (int row = 0; row < rows; row++) {
            skipEOL();
            // The tag bit exists only when option bit 0 is set. A 0 means the row is 2D, a 1 means
            // it is 1D.
            if ((t4Options & 1) != 0 && bit() == 0) {
                decodeRow2D();
            } else {
                decodeRow1D();
            }
            render(out, row, startX);
        }
    }

    /** compression 4: T.6 rows, each coded against the one before */
    void decodeT6(byte[] out, byte[] in, int startX, int rows, int t6Options) {
        start(in);
        for (int row = 0; row < rows; row++) {
            decodeRow2D();
            render(out, row, startX);
        }
    }

    private void start(byte[] in) {
        data = in;
        if (fillOrder == 2) {
            data = new byte[in.length];
            for (int i = 0; i < in.length; i++) {
                // With fill order 2 the first pixel sits in the low bit. Reversing every byte
                // (0x01 becomes 0x80) lets bit() always read high bit first; the caller's array is
                // left unchanged.
                data[i] = (byte) (Integer.reverse(in[i]) >>> 24);
            }
        }
        bitPos = 0;
        // the line above the first row is white
        changeCount = 0;
        swap();
    }

    private int bit() {
        int i = (int) (bitPos >> 3);
        // Running past the data throws rather than inventing bits.
        if (i >= data.length) {
            throw new IllegalStateException("CCITT data ends early");
        }
        return (data[i] >> (7 - (int) (bitPos++ & 7))) & 1;
    }

    /** skips the fill bits and EOL in front of a row, if there are any */
    private void skipEOL() {
        long p = bitPos;
        int zeros = 0;
        // Counts zeros without consuming them. Fewer than 11 zeros belong to the row's first code,
        // so the position stays.
        while ((p >> 3) < data.length && (data[(int) (p >> 3)] >> (7 - (int) (p & 7)) & 1) == 0) {
            zeros++;
            p++;
        }
        if (zeros >= 11 && (p >> 3) < data.length) {
            // Skips the zeros and the 1 that ends them; fill bits only lengthen the zero run.
            bitPos = p + 1;
        }
    }

    /**
     * Reads one bit at a time until the marker-prefixed code hits a table entry; throws after
     * maxLength bits without a hit.
     */
    private int code(int[] table, int maxLength) {
        int code = 1;
        for (int n = 0; n < maxLength; n++) {
            code = code << 1 | bit();
            if (table[code] != 0) {
                return table[code] - 1;
            }
        }
        throw new IllegalStateException("invalid CCITT code at bit " + bitPos);
    }

    private int run(boolean black) {
        int run = 0;
        int part;
        do {
            part = black ? code(BLACK, 13) : code(WHITE, 12);
            run += part;
        } while (part >= 64);
        return run;
    }

    private void decodeRow1D() {
        changeCount = 0;
        boolean black = false;
        // Rows start white and the color flips after every run; changes collects the positions
        // where the color flips.
        for (int a0 = 0; a0 < width; black = !black) {
            // Clamped so that an oversized run cannot place a change beyond the row.
            a0 = Math.min(width, a0 + run(black));
            changes[changeCount++] = a0;
        }
        swap();
    }

    private void decodeRow2D() {
        changeCount = 0;
        // -1 is the imaginary white pixel before the row; coded positions use Math.max(a0, 0).
        int a0 = -1;
        int color = 0;
        int b = 0;
        while (a0 < width) {
            // Steps back, because a vertical mode can put a0 to the left of the b1 found for the
            // previous change.
            while (b > 0 && reference[b - 1] > a0) {
                b--;
            }
            // Even reference entries are changes to black, odd ones changes to white. This finds
            // b1: the first change right of a0 into the color opposite to a0's. The width entries
            // written by swap() end the search.
            while (reference[b] <= a0 || (b & 1) != color) {
                b++;
            }
            int b1 = reference[b];
            int b2 = reference[b + 1];
            int mode = code(MODES, 7);
            if (mode == PASS) {
                // Pass mode records no change and keeps the color.
                a0 = b2;
            } else if (mode == HORIZONTAL) {
                // Horizontal mode gives a run in the current color, then one in the other; two
                // changes leave the color as it was.
                int a1 = Math.min(width, Math.max(a0, 0) + run(color == 1));
                int a2 = Math.min(width, a1 + run(color == 0));
                changes[changeCount++] = a1;
                changes[changeCount++] = a2;
                a0 = a2;
            } else {
                int d = mode - V0;
                // d 0..3 shifts b1 right by 0..3, d 4..6 shifts it left by 1..3; e.g. mode 7 gives
                // d 5 and a1 = b1 - 2.
                int a1 = b1 + (d > 3 ? 3 - d : d);
                // Kept within a0..width, so changes never move back or past the row end.
                a1 = Math.min(width, Math.max(a1, Math.max(a0, 0)));
                changes[changeCount++] = a1;
                a0 = a1;
                color ^= 1;
            }
        }
        swap();
    }

    /** the row just decoded becomes the reference line, closed with changes at the row end */
    private void swap() {
        int[] t = reference;
        reference = changes;
        changes = t;
        // Three width entries close the row: render() stops at the first, and b1/b2 in the next
        // row always find an entry.
        reference[changeCount] = width;
        reference[changeCount + 1] = width;
        reference[changeCount + 2] = width;
    }

    private void render(byte[] out, int row, int startX) {
        // Rows take (width + 7) / 8 bytes each, e.g. 2 bytes for width 10.
        int rowOff = row * ((width + 7) / 8);
        int[] c = reference;
        // Entries pair up as start and end of a black span; only black pixels are set. Bits are
        // ORed in, so out has to start cleared.
        for (int i = 0; c[i] < width; i += 2) {
            for (int x = c[i], end = c[i + 1]; x < end; x++) {
                int p = startX + x;
                out[rowOff + (p >> 3)] |= (byte) (0x80 >> (p & 7));
            }
        }
    }
}
