/*
 * Scales a grid of palette indices into a caller-supplied ARGB grid: each index is looked up in an
 * IndexColorModel, and the resulting colours are averaged over a weighted block of source pixels.
 * The constructor fixes sizes, scale factors, block size and weights once. setSourceIndices swaps
 * in indices of the same dimensions, and scale overwrites and returns the destination grid. Block
 * placement and edge clamping follow ImageScaler, but the weights use a sine of three times the
 * frequency and the output alpha is fixed.
 */
package com.cytania.reader;

import java.awt.image.IndexColorModel;

class IndexedImageScaler {

    byte[][] srcIndices;
    int srcWidth, srcHeight;

    int[][] destPixels;
    int destWidth, destHeight;

    double[] sumBufferA;
    double[] sumBufferB;
    double[] sumBufferC;

    int kernelWidth;
    int kernelHeight;
    double[] weights;
    double weightSum;

    float scaleX;
    float scaleY;

    IndexColorModel palette;

    IndexedImageScaler(byte[][] src, IndexColorModel palette, int[][] dest) {
        this.srcIndices = src;
        srcWidth = srcIndices[0].length;
        srcHeight = srcIndices.length;

        this.palette = palette;

        destPixels = dest;
        destWidth = destPixels[0].length;
        destHeight = destPixels.length;

        scaleX = (float) destWidth / (float) srcWidth;
        scaleY = (float) destHeight / (float) srcHeight;

        // As in ImageScaler, block size is the rounded reciprocal of the scale, never below 2.
        kernelWidth = Math.max(Math.round((1f / scaleX)), 2);
        kernelHeight = Math.max(Math.round((1f / scaleY)), 2);

        weights = new double[kernelWidth * kernelHeight];
        sumBufferA = new double[kernelWidth * kernelHeight];
        sumBufferB = new double[kernelWidth * kernelHeight];
        sumBufferC = new double[kernelWidth * kernelHeight];

        computeWeights();
    }

    void setSourceIndices(byte[][] source) {
        if (srcHeight == source.length && srcWidth == source[0].length) {
            this.srcIndices = source;
        } else {
            throw new IllegalArgumentException();
        }
    }

    int[][] scale() {
        for (int j = 0; j < destHeight; j++) {
            for (int i = 0; i < destWidth; i++) {
                destPixels[j][i] = sampleIndexed(i, j);
            }
        }
        return destPixels;
    }

    // weighted average of the palette colours covered by the kernel, always opaque
    int sampleIndexed(int x, int y) {
        int outX = (int) (x / scaleX);
        int outY = (int) (y / scaleY);

        double a = 0.0;
        double b = 0.0;
        double c = 0.0;

        int blue, green, red;

        for (int i = 0; i < kernelHeight; i++) {
            for (int j = 0; j < kernelWidth; j++) {
                int idx = (i * kernelWidth) + j;
                int sampleY = Math.min(outY + i, srcIndices.length - 1);
                int sampleX = Math.min(outX + j, srcIndices[0].length - 1);
                // Masking turns the signed byte into an unsigned palette index 0..255; only the
                // low 24 colour bits of the looked-up value are read, so palette transparency is
                // dropped.
                int sampleColor = palette.getRGB(srcIndices[sampleY][sampleX] & 0xff);
                a += weights[idx] * (double) (sampleColor & 0xFF);
                b += weights[idx] * (double) ((sampleColor >> 8) & 0xFF);
                c += weights[idx] * (double) ((sampleColor >> 16) & 0xFF);
            }
        }

        // No 0xff mask here: each factor is 1 plus a sine, so no weight is negative, and with a
        // positive weightSum every average stays within 0..255.
        blue = ((int) (a / weightSum));
        green = ((int) (b / weightSum));
        red = ((int) (c / weightSum));
        // Output is always fully opaque, whatever alpha the palette entries carry.
        int alpha = 255;
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    void computeWeights() {
        double[] scaledKernelWidth = new double[kernelWidth];
        double[] scaledKernelHeight = new double[kernelHeight];

        for (int i = 0; i < kernelWidth; i++) {
            // The tripled angle spans up to three half-turns, so factors range over [0, 2]. For
            // width 2 the angles are pi and 2pi, giving factors of 1 and equal weights; for width
            // 3 the middle factor is 1 + sin(3pi/2) = 0.
            scaledKernelWidth[i] = 1.f
                    + Math.sin(3 * Math.PI / ((double) kernelWidth + 1.0) * (i + 1));
        }

        for (int i = 0; i < kernelHeight; i++) {
            scaledKernelHeight[i] = 1.f
                    + Math.sin(3 * Math.PI / ((double) kernelHeight + 1.0) * (i + 1));
        }

        double sum = 0.0;

        for (int i = 0; i < kernelHeight; i++) {
            for (int j = 0; j < kernelWidth; j++) {
                weights[(i * kernelWidth) + j] = (scaledKernelWidth[j] + scaledKernelHeight[i]) / 2.0;
                sum += weights[(i * kernelWidth) + j];
            }
        }
        weightSum = sum;
    }
}
