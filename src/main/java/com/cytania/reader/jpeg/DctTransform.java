package com.cytania.reader.jpeg;

/** The orthonormal two-dimensional DCT-II of a dim x dim block and its inverse, computed directly. */
class DctTransform {
    final int dim;
    final double[][] c;

    DctTransform(int dim) {
        this.dim = dim;
        c = new double[dim][dim];
        for (int k = 0; k < dim; k++) {
            for (int n = 0; n < dim; n++) {
                // With the sqrt(1/dim) and sqrt(2/dim) factors, c is orthonormal, so its transpose
                // is its inverse.
                c[k][n] = Math.sqrt((k == 0 ? 1.0 : 2.0) / dim) * Math.cos((2 * n + 1) * k * Math.PI / (2 * dim));
            }
        }
    }

    /**
     * Works on dim x dim blocks of any size, not only 8.
     */
    double[][] fdct8(double[][] block) {
        return transform(block, false);
    }

    double[][] inverseDCT(double[][] block) {
        return transform(block, true);
    }

    private double[][] transform(double[][] in, boolean inverse) {
        double[][] out = new double[dim][dim];
        for (int u = 0; u < dim; u++) {
            for (int v = 0; v < dim; v++) {
                double sum = 0;
                for (int x = 0; x < dim; x++) {
                    for (int y = 0; y < dim; y++) {
                        // The inverse uses c transposed. Each output costs dim^4 operations: 4096
                        // for an 8x8 block.
                        sum += inverse ? c[x][u] * c[y][v] * in[x][y] : c[u][x] * c[v][y] * in[x][y];
                    }
                }
                out[u][v] = sum;
            }
        }
        return out;
    }
}
