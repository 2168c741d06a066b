/*
 * Reverses the PNG row filters in place by adding a predictor, built from already restored bytes,
 * to every byte of a filtered row, wrapping modulo 256 through the (byte) casts. Rows are restored
 * left to right, so bytes at i - offset are final when read. prev must be the previous restored
 * row of the same length, and offset is the byte distance to the matching byte of the left pixel.
 */
package com.cytania.reader.png;

class PngFilter
        {

                /**
                 * Filter-type codes as stored in the byte that opens each filtered scanline.
                 */
                public static final int NONE = 0;
                public static final int SUB = 1;
                public static final int UP = 2;
                public static final int AVERAGE = 3;
                public static final int PAETH = 4;

                static void unfilterSub(byte row[], int offset)
                {
                        // The first offset bytes have no left neighbour, which counts as zero, so
                        // they stay as read.
                        for (int i = offset; i < row.length; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + (row[i - offset] & 0xFF));
                        }
                }

                static void unfilterUp(byte[] row, byte[] prev)
                {
                        for (int i = 0; i < row.length; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + (prev[i] & 0xFF));
                        }
                }

                static void unfilterAverage(byte[] row, byte[] prev, int offset)
                {
                        // Without a left neighbour the average is just prev[i] / 2, e.g. byte 10
                        // over prev 51 becomes 10 + 25 = 35.
                        for (int i = 0; i < offset; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + (prev[i] & 0xFF) / 2);
                        }

                        for (int i = offset; i < row.length; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + ((row[i - offset] & 0xFF) + (prev[i] & 0xFF)) / 2);
                        }
                }

                static void unfilterPaeth(byte[] row, byte[] prev, int offset)
                {
                        // With left and upper-left taken as zero the predictor would return
                        // prev[i], so it is added directly.
                        for (int i = 0; i < offset; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + (prev[i] & 0xFF));
                        }

                        for (int i = offset; i < row.length; i++)
                        {
                                row[i] = (byte) ((row[i] & 0xFF) + paethPredictor(row[i - offset] & 0xFF, prev[i] & 0xFF, prev[i - offset] & 0xFF));
                        }
                }

                /**
                 * Worked case: a 50, b 60, c 40 gives p 70 and distances 20, 10, 30, so b is
                 * returned.
                 */
                static int paethPredictor(int a, int b, int c)
                {
                        // initial estimate
                        int p = a + b - c;

                        // distances to a, b, c
                        int pa = Math.abs(p - a);
                        int pb = Math.abs(p - b);
                        int pc = Math.abs(p - c);

                        // return nearest of a,b,c,
                        // breaking ties in order a,b,c.
                        if (pa <= pb && pa <= pc)
                        {
                                return a;
                        }
                        else if (pb <= pc)
                        {
                                return b;
                        }
                        else
                        {
                                return c;
                        }
                }
        }
