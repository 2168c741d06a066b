/*
 * Decodes an Adam7-interlaced PNG image pass by pass into one row-major pixel array of width times
 * height. The constructor precomputes each pass's filtered scanline length. decodePass wraps the
 * stream in a PngFilterInputStream for that pass, and decodePixels pulls one pixel per grid
 * position from the PixelReader, filling a block around it. Every call returns the same array.
 * Each call reads from the stream, so passes must be requested in the order their data appear.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

class InterlacePass
        {

                int width;
                int height;
                int bitsPerPixel;
                int channels;

                /**
                 * bytes per scanline for each pass (including FILTER
                 * byte)
                 */
                int passRowBytes[] = new int[7];

                /**
                 * Pixel values at index y * width + x, shared by all passes, so later passes
                 * overwrite blocks that earlier ones filled.
                 */
                int[] pixels;
                /**
                 * first pixel in first row of each pass
                 */
                int[] startRow = {0, 0, 4, 0, 2, 0, 1};
                /**
                 * Paired with startRow by pass index, e.g. pass 1 begins at row 0, column 4.
                 */
                int[] startColumn = {0, 4, 0, 2, 0, 1, 0};
                /**
                 * pixel offsets between rows for each pass
                 */
                int[] rowStep = {8, 8, 8, 4, 4, 2, 2};
                /**
                 * Pass 6 reads every column of the odd rows.
                 */
                int[] columnStep = {8, 8, 4, 4, 2, 2, 1};
                /**
                 * number of pixels to replicate for each pass
                 */
                int[] blockHeight = {8, 8, 4, 4, 2, 2, 1};
                /**
                 * A pass's blocks tile the gaps left by earlier passes, e.g. pass 1 fills 8 rows
                 * by 4 columns from column 4 up to the next pass 0 pixel.
                 */
                int[] blockWidth = {8, 4, 4, 2, 2, 1, 1};

                /**
                 * Creates a new instance of InterlacePass
                 */
                public InterlacePass(int bitsPerPixel, int width, int height, int channels)
                {
                        // Rejects negative sizes, pixel counts above int range, and widths whose
                        // row bit length, padded by 7 pixels, would exceed it.
                        if (width < 0 || height < 0 || bitsPerPixel < 0
                                || (long) width * height > Integer.MAX_VALUE
                                || (long) (width + 7) * bitsPerPixel > Integer.MAX_VALUE)
                        {
                                throw new IllegalArgumentException("Invalid image size: " + width + "x" + height);
                        }

                        this.bitsPerPixel = bitsPerPixel;
                        this.height = height;
                        this.width = width;
                        this.channels = channels;

                        // Each entry is one pass row's pixel count times bitsPerPixel, rounded up
                        // to bytes, plus the filter-type byte; e.g. width 10 at 24 bits gives pass
                        // 0 (10+7)/8 = 2 pixels, (48+7)/8 = 6 bytes, so 7, and pass 6 gives 31.
                        passRowBytes[0] = ((width + 7) / 8 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[1] = ((width + 3) / 8 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[2] = ((width + 3) / 4 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[3] = ((width + 1) / 4 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[4] = ((width + 1) / 2 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[5] = ((width) / 2 * bitsPerPixel + 7) / 8 + 1;
                        passRowBytes[6] = (width * bitsPerPixel + 7) / 8 + 1;

                        pixels = new int[width * height];
                }

                public int getHeight()
                {
                        return height;
                }

                public int getWidth()
                {
                        return width;
                }

                int[] decodePass(InputStream in, PixelReader pixelReader, int pass)
                        throws IOException
                {
                        // A pass whose first pixel lies outside the image, e.g. pass 1 on an image
                        // 4 or fewer pixels wide, has no stream data, so nothing is read.
                        if (startRow[pass] >= height || startColumn[pass] >= width)
                        {
                                return pixels;
                        }
                        // A new stream per pass because each pass has its own scanline length.
                        PngFilterInputStream pngIn = new PngFilterInputStream(in, bitsPerPixel, passRowBytes[pass]);
                        decodePixels(pixels, pixelReader, pngIn, pass);
                        return pixels;
                }

                private void decodePixels(int[] buf, PixelReader pixelReader, PngFilterInputStream in, int pass)
                        throws IOException
                {
                        int r = startRow[pass];
                        for (; r < height; r += rowStep[pass])
                        {
                                int c = startColumn[pass];
                                for (; c < width; c += columnStep[pass])
                                {
                                        // Each pixel fills a block starting at its own position,
                                        // clipped at the right and bottom; e.g. pass 2's pixel at
                                        // row 4, column 0 fills rows 4 to 7, columns 0 to 3.
                                        int pixel = pixelReader.readPixel(in);
                                        int y_max = r + blockHeight[pass];
                                        for (int y = r; y < y_max; y++)
                                        {
                                                int x_max = c + blockWidth[pass];
                                                int ofs = y * width;
                                                if (y >= height)
                                                {
                                                        break;
                                                }
                                                for (int x = c; x < x_max; x++)
                                                {
                                                        if (x >= width)
                                                        {
                                                                break;
                                                        }
                                                        buf[ofs + x] = pixel;
                                                }
                                        }
                                }
                                // Runs after every row so a reader can drop any state it keeps
                                // within a row.
                                pixelReader.reset();
                        }
                }
        }
