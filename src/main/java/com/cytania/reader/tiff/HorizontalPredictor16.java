package com.cytania.reader.tiff;

/** Undoes TIFF predictor 2 (horizontal differencing) on 16-bit samples stored in the file's byte order. */
class HorizontalPredictor16 extends Predictor {

    int samplesPerPixel;

    /** index of the high byte within a sample: 1 for II, 0 for MM */
    int high = 1;

    HorizontalPredictor16(int samplesPerPixel) {
        this.samplesPerPixel = samplesPerPixel;
    }

    public void filterRow(byte[] row, int off, int len) {
        int step = 2 * samplesPerPixel;
        // Starts at the second pixel and adds the same sample of the pixel before, which is
        // already restored. The end bound keeps i + 1 inside the row.
        for (int i = off + step, end = off + len - 1; i < end; i += 2) {
            int v = ((row[i + high] & 0xFF) << 8 | (row[i + 1 - high] & 0xFF))
                    + ((row[i - step + high] & 0xFF) << 8 | (row[i - step + 1 - high] & 0xFF));
            // Only the low 16 bits of the sum are kept, so samples wrap modulo 65536.
            row[i + high] = (byte) (v >> 8);
            row[i + 1 - high] = (byte) v;
        }
    }
}
