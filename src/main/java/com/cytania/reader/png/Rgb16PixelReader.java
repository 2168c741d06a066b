/*
 * Reads one 16-bit-per-sample RGB pixel as six big-endian bytes and packs it into an ARGB int.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Rgb16PixelReader extends AbstractPixelReader
        {

                public int readPixel(InputStream in)
                        throws IOException
                {
                        int r = ((in.read() & 0xFF) << 8) | in.read() & 0xFF;
                        int g = ((in.read() & 0xFF) << 8) | in.read() & 0xFF;
                        int b = ((in.read() & 0xFF) << 8) | in.read() & 0xFF;

                        int a = 0xFF;
                        if (transparency != null)
                        {
                                a = transparency.getAlpha(r, g, b);
                        }

                        // Transparency is matched on the full 16-bit samples, but only the high
                        // byte of each is kept, e.g. red 0x12AB lands as 0x12 in bits 16 to 23.
                        return (a << 24) | ((r & 0xFF00) << 8) | (g & 0xFF00) | ((b & 0xFF00) >> 8);
                }

                public void reset()
                {
                }

                Rgb16PixelReader(PngReader reader)
                {
                        super(reader);
                }
        }
