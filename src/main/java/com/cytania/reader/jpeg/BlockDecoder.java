package com.cytania.reader.jpeg;

import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.HuffmanTable;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Huffman decoding of one 8x8 block (T.81 F.2.2): the DC difference and the AC run/size codes, dequantized and
 * stored in natural order, coefficient (u, v) at [v][u]. The source holds entropy-coded data with its 0xFF 0x00
 * stuffing; bytes are read only when bits are needed, and past its end zero bits are fed.
 */
class BlockDecoder {
    /** natural index of each zig-zag index (T.81 figure A.6) */
    static final int[] ZIGZAG = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14,
            21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46,
            53, 60, 61, 54, 47, 55, 62, 63};

    /** true for a progressive frame: only the DC coefficients of its first scan are decoded */
    boolean progressive;
    /**
     * 0 for the first scan. In a progressive frame, later scans are refused by decodeCoefficients.
     */
    int scanIndex;

    final HuffmanTable[] dcTables = new HuffmanTable[4];
    final HuffmanTable[] acTables = new HuffmanTable[4];
    final int[][] quantTables = new int[4][];
    /** DC predictor of each component */
    final int[] predictors = new int[4];
    final int[] zz = new int[64];
    RandomAccessRO source;
    int bitBuffer;
    int bitCount;

    void putTables(DHTMarker marker) {
        for (int i = 0; i < marker.getTableCount(); i++) {
            HuffmanTable table = marker.getTable(i);
            (table.Tc == 0 ? dcTables : acTables)[table.Th & 3] = table;
        }
    }

    void putTables(DQTMarker marker) {
        for (int i = 0; i < marker.getTableCount(); i++) {
            QuantizationTable table = marker.getTable(i);
            quantTables[table.Tq & 3] = table.qnt;
        }
    }

    /** Starts a restart interval: DC predictors and bit buffer are cleared. */
    void resetDecoder() {
        java.util.Arrays.fill(predictors, 0);
        // The rest of the current byte is dropped, so the interval starts byte-aligned.
        bitCount = 0;
    }

    void setSource(RandomAccessRO source) {
        this.source = source;
        bitCount = 0;
    }

    int readBit() throws IOException {
        if (bitCount == 0) {
            int b = source.read();
            // When the byte after 0xFF is not zero, it is put back so that it is read as the next
            // byte.
            if (b == 0xff) {
                // stuffed zero byte
                long pos = source.getFilePointer();
                if (source.read() != 0) {
                    source.seek(pos);
                }
            }
            // Past the end, read gives a negative value, which becomes a byte of zero bits.
            bitBuffer = b < 0 ? 0 : b;
            bitCount = 8;
        }
        // Bits are taken from the most significant end of the byte.
        return bitBuffer >> --bitCount & 1;
    }

    /** RECEIVE and EXTEND (T.81 F.2.2.1) */
    int receiveExtend(int s) throws IOException {
        int v = 0;
        for (int i = 0; i < s; i++) {
            v = v << 1 | readBit();
        }
        // Values below 2^(s-1) are negative. For example, s = 3 and bits 010 (2) give 2 - 8 + 1 =
        // -5.
        return s == 0 || v >= 1 << s - 1 ? v : v - (1 << s) + 1;
    }

    /** DECODE (T.81 F.2.2.3) */
    int decode(HuffmanTable table) throws IOException, FormatException {
        int code = readBit();
        int l = 1;
        // MAXCODE is -1 for a length with no codes, so decoding moves straight on to the next
        // length.
        while (code > table.MAXCODE[l]) {
            if (++l > 16) {
                throw new FormatException("Bad Huffman code");
            }
            code = code << 1 | readBit();
        }
        // Codes of length l run from MINCODE[l] upward, and their values start at
        // HUFFVAL[VALPTR[l]].
        return table.HUFFVAL[table.VALPTR[l] + code - table.MINCODE[l]];
    }

    /** Decodes a block into zz, dequantized, in zig-zag order. */
    void decodeCoefficients(int ta, int td, int tq, int comp) throws IOException, FrameException, FormatException, DecodeException {
        if (progressive && scanIndex > 0) {
            throw new DecodeException("Progressive refinement");
        }
        int[] q = quantTables[tq & 3];
        // In a progressive frame, only the DC table is needed, because no AC coefficients are
        // decoded.
        if (q == null || dcTables[td & 3] == null || acTables[ta & 3] == null && !progressive) {
            throw new FrameException("Missing table");
        }
        java.util.Arrays.fill(zz, 0);
        // The DC value is a difference. The predictor carries it from block to block of the
        // component until resetDecoder.
        predictors[comp] += receiveExtend(decode(dcTables[td & 3]));
        // zz and the DQT tables are both in zig-zag order, so q[k] matches zz[k].
        zz[0] = predictors[comp] * q[0];
        for (int k = 1; k < 64 && !progressive; k++) {
            int rs = decode(acTables[ta & 3]);
            int s = rs & 15;
            // With size 0, rs is EOB (0x00) and ends the block, unless it is 0xF0 (ZRL).
            if (s == 0 && rs != 0xf0) {
                break;
            }
            // The run skips zero coefficients. For ZRL, 15 here plus the loop's k++ passes 16
            // positions.
            k += rs >> 4;
            if (k > 63) {
                throw new FormatException("Bad AC run");
            }
            zz[k] = receiveExtend(s) * q[k];
        }
    }

    float[][] decodeBlock(float[][] coef, int ta, int td, int tq, int comp) throws IOException, FrameException, FormatException, DecodeException {
        decodeCoefficients(ta, td, tq, comp);
        for (int k = 0; k < 64; k++) {
            // ZIGZAG[k] is 8 * row + column, so coef is filled as [v][u].
            coef[ZIGZAG[k] >> 3][ZIGZAG[k] & 7] = zz[k];
        }
        return coef;
    }

    short[][] decodeBlock(short[][] coef, int ta, int td, int tq, int comp) throws IOException, FrameException, FormatException, DecodeException {
        decodeCoefficients(ta, td, tq, comp);
        for (int k = 0; k < 64; k++) {
            // The cast keeps only the low 16 bits of a dequantized value.
            coef[ZIGZAG[k] >> 3][ZIGZAG[k] & 7] = (short) zz[k];
        }
        return coef;
    }
}
