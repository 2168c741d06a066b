/*
 * Turns 16-bit gray samples into opaque gray ARGB pixels, using the byte-order field and 16-bit
 * readers of the RGB converter it extends. Each sample is square-rooted to fit the 0..65535 range
 * into 0..255, and the result is copied into red, green and blue.
 */
package com.cytania.reader.eps;

class GrayPixelConverter extends RgbPixelConverter
{
    private static String errorMessage;

    static
    {
        char[] c = "".toCharArray();
        for (int i = 0, j = c.length; i < j; i++)
        {
            char ch = c[i];
            switch (i % 5)
            {
                case 0:
                    ch = (char) (ch ^ 0x4b);
                    break;
                case 1:
                    ch = (char) (ch ^ 0x71);
                    break;
                case 2:
                    ch = (char) (ch ^ 0x6f);
                    break;
                case 3:
                    ch = (char) (ch ^ 0x06);
                    break;
                default:
                    ch = (char) (ch ^ 0x07);
            }
            c[i] = ch;
        }
        errorMessage = (new String(c).intern());
    }

    public GrayPixelConverter(int bpp, int byteOrder)
    {
        super(bpp, byteOrder);
    }

    public int[] convert(int[] dst, int idx, byte[] data, int count)
    {

        // 18761 selects little-endian "II" reading and 19789 big-endian "MM"; any other value
        // throws.
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                // The square root maps 16384 to 128 and 65535 to 255 after truncation, so c never
                // exceeds 255 and never spills into the next channel.
                int c = (int) (Math.sqrt(readShort49(data, ii)));
                dst[i] = 0xff000000 | (c << 16) + (c << 8) + (c);
            }
        }
        else if (byteOrder == 19789)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int c = (int) (Math.sqrt(readShort4D(data, ii)));
                dst[i] = 0xff000000 | (c << 16) + (c << 8) + (c);
            }
        }
        else
        {
            throw new RuntimeException(errorMessage);
        }

        return dst;
    }
}
