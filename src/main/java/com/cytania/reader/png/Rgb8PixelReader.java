/*
 * Reads one 8-bit RGB pixel of three bytes and packs it as ARGB, opaque unless the transparency
 * object gives another alpha for that colour.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Rgb8PixelReader extends AbstractPixelReader
        {

                public int readPixel(InputStream in)
                        throws IOException
                {
                        int r = in.read() & 0xFF;
                        int g = in.read() & 0xFF;
                        int b = in.read() & 0xFF;

                        int a = 0xFF;
                        if (transparency != null)
                        {
                                a = transparency.getAlpha(r, g, b);
                        }
                        return (a << 24) | (r << 16) | (g << 8) | b;
                }

                /**
                 * Empty because each pixel is read as whole bytes, so nothing is carried between
                 * pixels of a row.
                 */
                public void reset()
                {
                }

                Rgb8PixelReader(PngReader reader)
                {
                        super(reader);
                }
        }
