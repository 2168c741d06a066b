package com.cytania.reader.tiff;

/**
 * Decodes CCITT bilevel data: modified Huffman (compression 2), T.4 (3) and T.6 (4). The rows come out
 * packed, high bit first, a set bit for black.
 */
class FaxDecoder {

    int fillOrder;
    int width;
    int rows;

    FaxDecoder(int fillOrder, int width, int rows) {
        this.fillOrder = fillOrder;
        this.width = width;
        this.rows = rows;
    }

    void decode1D(byte[] out, byte[] in, int startX, int rows) {
        throw new UnsupportedOperationException("TODO"); // TODO-IMPL
    }

    void decode2D(byte[] out, byte[] in, int startX, int rows, int t4Options) {
        throw new UnsupportedOperationException("TODO"); // TODO-IMPL
    }

    void decodeT6(byte[] out, byte[] in, int startX, int rows, int t6Options) {
        throw new UnsupportedOperationException("TODO"); // TODO-IMPL
    }
}
