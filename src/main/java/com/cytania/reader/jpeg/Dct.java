/*
 * Computes inverse 8x8 DCTs of JPEG coefficient blocks and returns pixel blocks that are reduced
 * in size when blockSize is above 1, using a 1-D butterfly transform applied first to each row and
 * then to selected columns. Each idct2dSpeed and idct2dQuality overload for short, int and float
 * follows the same flow. It copies a row into inputRow, runs transform1d into outputRow and stores
 * the result in block. It then feeds columns back through transform1d and keeps the chosen
 * samples, divided by 4 and offset by 128. block, inputRow and outputRow are per-instance scratch
 * arrays reused by every call, so calls on one instance must not overlap.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.Sys;

import java.util.Vector;

final class Dct {

    /**
     * Multipliers for the rotation steps in transform1d; cosPi4Alt has the same value as cosPi4
     * and feeds the odd-part product xt35, while cosPi4 feeds the even-part product xt32.
     */
    static final double cosPi4 = Math.cos(Math.PI / 4);
    static final double cosPi8MinusPi3_8 = Math.cos(Math.PI / 8) - Math.cos(Math.PI * 3 / 8);
    static final double cosPi4Alt = Math.cos(Math.PI / 4);
    static final double cosPi8PlusPi3_8 = Math.cos(Math.PI / 8) + Math.cos(Math.PI * 3 / 8);
    static final double cos3Pi8 = Math.cos(Math.PI * 3 / 8);

    /**
     * Since cos 0 is 1 this equals sqrt(2), the divisor applied to the DC input.
     */
    static final double scaleDc = Math.cos(0 * Math.PI / 16) * Math.sqrt(2);

    /**
     * Divisors 2cos(kπ/16) for inputs 1 to 7, applied before the butterflies.
     */
    static final double twoCos1Pi16 = 2 * Math.cos(1 * Math.PI / 16);
    static final double twoCos2Pi16 = 2 * Math.cos(2 * Math.PI / 16);
    static final double twoCos3Pi16 = 2 * Math.cos(3 * Math.PI / 16);
    static final double twoCos4Pi16 = 2 * Math.cos(4 * Math.PI / 16);
    static final double twoCos5Pi16 = 2 * Math.cos(5 * Math.PI / 16);
    static final double twoCos6Pi16 = 2 * Math.cos(6 * Math.PI / 16);
    static final double twoCos7Pi16 = 2 * Math.cos(7 * Math.PI / 16);

    /**
     * Holds the row-pass results; the column pass reads back from it, so the columns it reads must
     * be written by the row pass of the same call.
     */
    double[][] block = new double[8][8];

    Vector pool = new Vector(3);

    /**
     * Scratch vectors for transform1d; every idct2d method copies into inputRow and reads
     * outputRow, overwriting both on each call.
     */
    double[] inputRow = new double[8];
    double[] outputRow = new double[8];

    /**
     * Runs an 8-point inverse transform: each input is divided by its scale constant, butterflies
     * combine even and odd parts, and outputs k and 7-k are the sum and difference of one pair.
     * All inputs are read into locals before any write, so passing one array as both arguments
     * gives the same result. Example: input [D,0,...,0] gives xt10 = D/sqrt(2) and zero odd terms,
     * so all eight outputs equal D/sqrt(2).
     */
    double[] transform1d(double inputVector[], double outputVector[]) {

        double xt10 = (inputVector[0]) / scaleDc;
        double xt11 = (inputVector[1]) / twoCos1Pi16;
        double xt12 = (inputVector[2]) / twoCos2Pi16;
        double xt13 = (inputVector[3]) / twoCos3Pi16;
        double xt14 = (inputVector[4]) / twoCos4Pi16;
        double xt15 = (inputVector[5]) / twoCos5Pi16;
        double xt16 = (inputVector[6]) / twoCos6Pi16;
        double xt17 = (inputVector[7]) / twoCos7Pi16;

        // odd part
        double xt20 = xt15 - xt13;
        double xt21 = xt11 + xt17;
        double xt22 = xt11 - xt17;
        double xt23 = xt15 + xt13;

        // even part
        double xt24 = xt12 - xt16;
        double xt25 = xt12 + xt16;

        double xt30 = xt21 - xt23;
        double xt31 = xt21 + xt23;

        // xt33 is shared by xt34 and xt36, so the odd-part rotation takes three multiplications.
        double xt32 = cosPi4 * xt24;
        double xt33 = -cos3Pi8 * (xt20 + xt22);
        double xt34 = -cosPi8MinusPi3_8 * xt20 + xt33;
        double xt35 = cosPi4Alt * xt30;
        double xt36 = cosPi8PlusPi3_8 * xt22 + xt33;

        double xt40 = xt10 + xt14;
        double xt41 = xt10 - xt14;
        double xt42 = xt32 + xt25;

        double xt50 = xt40 + xt42;
        double xt51 = xt32 + xt41;
        double xt52 = xt41 - xt32;
        double xt53 = xt40 - xt42;

        double xt60 = xt31 + xt36;
        double xt61 = xt36 + xt35;
        double xt62 = xt35 - xt34;
        double xt63 = -xt34;

        // Pairs (0,7), (1,6), (2,5) and (3,4) are the sum and difference of the even-part xt5x and
        // odd-part xt6x terms.
        outputVector[0] = xt50 + xt60;
        outputVector[1] = xt51 + xt61;
        outputVector[2] = xt52 + xt62;
        outputVector[3] = xt53 + xt63;
        outputVector[4] = xt53 - xt63;
        outputVector[5] = xt52 - xt62;
        outputVector[6] = xt51 - xt61;
        outputVector[7] = xt50 - xt60;

        return outputVector;
    }


    /**
     * Inverse-transforms an 8x8 coefficient block into (8/blockSize) samples per side: blockSize
     * 1, 2 and 4 give 8, 4 and 2, and blockSize 8 takes the DC-only shortcut. outputBlock needs at
     * least that many rows and entries, and blockSize 0 throws ArithmeticException where step is
     * computed.
     */
    public short[][] idct2dSpeed(short[][] input, short[][] outputBlock, int blockSize) {
        double[] inputRow = this.inputRow;
        double[][] block = this.block;

        if (blockSize == 8) {
            // Fills every cell of outputBlock, whatever its size, with one value. Example: DC -12
            // gives -12/8 = -1, then 127.5, cast to 127.
            for (int i = 0; i < outputBlock.length; i++) {
                for (int j = 0; j < outputBlock[i].length; j++) {
                    // the mean of the block is DC / 8; integer division truncates toward zero
                    outputBlock[i][j] = (short) (input[0][0] / 8 + 128 + 0.5f);
                }
            }
            return outputBlock;
        }


        double[] outputRow = this.outputRow;

        int step = 8 / blockSize;

        // transform all rows into block
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = input[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                block[i][j] = outputRow[j];
            }
        }

        // transform every blockSize-th column, keeping every blockSize-th sample
        for (int i = 0; i < step; i++) {
            for (int j = 0; j < 8; j++) {
                // Column i*blockSize of block becomes the input; with blockSize 2 these are
                // columns 0, 2, 4 and 6.
                inputRow[j] = block[j][i * blockSize];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < step; j++) {
                // i is the source column and j the vertical sample, so outputBlock is filled
                // column-first. A DC-only block with value D reaches D/2 after both passes, so the
                // /4 gives D/8 + 128, matching the shortcut. Adding 0.5 before the cast rounds
                // non-negative results to the nearest integer.
                outputBlock[i][j] = (short) (outputRow[j * blockSize] / 4 + 128 + 0.5);
            }
        }
        return outputBlock;
    }


    /**
     * Same row-then-column steps and DC shortcut as the short overload, on int arrays.
     */
    public int[][] idct2dSpeed(int[][] idctInOut, int[][] outputBlock, int blockSize) {
        double[] inputRow = this.inputRow;
        double[][] block = this.block;
        double[] outputRow = this.outputRow;

        // Same 1x1 case as the short overload. The int division by 8 truncates before +128.5.
        if (blockSize == 8) { //1x1 block size
            for (int i = 0; i < outputBlock.length; i++) {
                for (int j = 0; j < outputBlock[i].length; j++) {
                    outputBlock[i][j] = (int) (idctInOut[0][0] / 8 + 128 + 0.5f);
                }
            }
            return outputBlock;
        }

        int step = 8 / blockSize;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = idctInOut[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                block[i][j] = outputRow[j];
            }
        }

        for (int i = 0; i < step; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = block[j][i * blockSize];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < step; j++) {
                outputBlock[i][j] = (short) (outputRow[j * blockSize] / 4 + 128 + 0.5);
            }
        }
        return outputBlock;
    }


    /**
     * Float version of the same steps. Only the DC shortcut keeps a fraction: DC 4 gives 128.5.
     * Transformed samples still pass through +0.5 and the short cast, so they become whole
     * numbers.
     */
    public float[][] idct2dSpeed(float[][] idctInOut, float[][] outputBlock, int blockSize) {
        double[] inputRow = this.inputRow;
        double[][] block = this.block;

        // In float, the DC value is divided by 8 without integer truncation or the rounding
        // offset.
        if (blockSize == 8) { //1x1 block size
            for (int i = 0; i < outputBlock.length; i++) {
                for (int j = 0; j < outputBlock[i].length; j++) {
                    outputBlock[i][j] = idctInOut[0][0] / 8 + 128;
                }
            }
            return outputBlock;
        }

        double[] outputRow = this.outputRow;
        int step = 8 / blockSize;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = idctInOut[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                block[i][j] = outputRow[j];
            }
        }

        for (int i = 0; i < step; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = block[j][i * blockSize];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < step; j++) {
                outputBlock[i][j] = (short) (outputRow[j * blockSize] / 4 + 128 + 0.5);
            }
        }
        return outputBlock;
    }


    /**
     * Picks the same columns and samples as idct2dSpeed by stepping i and j by blockSize, but has
     * no DC shortcut. With blockSize 8 it runs the full row pass and one column, giving a single
     * value in [0][0].
     */
    public short[][] idct2dQuality(short[][] input, short[][] outputBlock, int blockSize) {
        double[] inputRow = this.inputRow;
        double[][] block = this.block;
        double[] outputRow = this.outputRow;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = input[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                block[i][j] = outputRow[j];
            }
        }

        for (int i = 0; i < 8; i += blockSize) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = block[j][i];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j += blockSize) {
                // Dividing by blockSize maps columns and samples 0, blockSize, 2*blockSize, ... to
                // output indices 0, 1, 2, ...
                outputBlock[i / blockSize][j / blockSize] = (short) (outputRow[j] / 4 + 128 + 0.5);
            }
        }
        return outputBlock;
    }


    /**
     * Transforms every column and keeps every sample, storing each at [i/blockSize][j/blockSize].
     * Several results therefore land in one cell and the last one written stays: with blockSize 2,
     * cell [0][0] ends with column 1, sample 1.
     */
    public int[][] idct2dQuality(int[][] input, int[][] outputBlock, int blockSize) {

        double[] inputRow = this.inputRow;
        double[][] block = this.block;
        double[] outputRow = this.outputRow;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = input[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                block[i][j] = outputRow[j];
            }
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = block[j][i];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j++) {
                outputBlock[i / blockSize][j / blockSize] = (short) (outputRow[j] / 4 + 128 + 0.5);
            }
        }
        return outputBlock;
    }


    public float[][] idct2dQuality(float[][] idctInOut, float[][] outputBlock, int blockSize) {
        double[] inputRow = this.inputRow;
        double[][] block = this.block;
        double[] outputRow = this.outputRow;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = idctInOut[i][j];
            }

            outputRow = transform1d(inputRow, outputRow);

            // Stores only columns 0, blockSize, 2*blockSize, ..., the ones the column pass reads;
            // the other entries of block keep values from earlier calls.
            for (int j = 0; j < 8; j += blockSize) {
                block[i][j] = outputRow[j];
            }
        }

        for (int i = 0; i < 8; i += blockSize) {
            for (int j = 0; j < 8; j++) {
                inputRow[j] = block[j][i];
            }

            outputRow = transform1d(inputRow, outputRow);

            for (int j = 0; j < 8; j += blockSize) {
                // The sample is truncated to int and divided by 4 through an unsigned right shift
                // by 2 before the 128 offset.
                int value = (int) outputRow[j];
                outputBlock[i / blockSize][j / blockSize] = (short) ((value >>> 2) + 128 + 0.5);
            }
        }
        return outputBlock;
    }

    /**
     * @param idctInOut decoded block; only the top left value [0][0] is used
     */
    public float[][] idct2dQuality8(float[][] idctInOut, float[][] outputBlock) {
        // Writes only [0][0]. >> 3 is an arithmetic shift that floors, so DC -12 gives -2 and then
        // 126, where the / 8 of the speed shortcut gives -1 and then 127.
        outputBlock[0][0] = ((int) idctInOut[0][0] >> 3) + 128;
        return outputBlock;
    }

    /**
     * Runs a DctTransform of dimension 1 on the value 33 through fdct8 and then inverseDCT,
     * printing [0][0] after each step.
     */
    public static void main(String[] args) {
        int dim = 1;
        double[][] block = new double[dim][dim];
        block[0][0] = 33.0;
        DctTransform fdct = new DctTransform(dim);
        block = fdct.fdct8(block);
        Sys.out.println(block[0][0]);
        block = fdct.inverseDCT(block);
        Sys.out.println(block[0][0]);
    }
}
