package com.cytania.reader.tiff;

/** Undoes TIFF predictor 2 (horizontal differencing) on 8-bit samples. */
class HorizontalPredictor8 extends Predictor {

    int samplesPerPixel;

    HorizontalPredictor8(int samplesPerPixel) {
        this.samplesPerPixel = samplesPerPixel;
    }

    public void filterRow(byte[] row, int off, int len) {
        for (int i = off + samplesPerPixel, end = off + len; i < end; i++) {
            // Byte addition wraps modulo 256; going left to right makes each pixel add an already
            // restored one.
            row[i] += row[i - samplesPerPixel];
        }
    }
}
