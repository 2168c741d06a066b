package com.cytania.reader.tiff;

/** Counts the sample values of rows into a histogram. */
interface PixelStats {

    /**
     * @param off   offset of the first pixel in row
     * @param row   the raw row
     * @param width number of pixels
     */
    void count(int off, byte[] row, int width);
}
