/*
 * Converts interleaved 16-bit RGB samples to opaque ARGB by scaling each value linearly against
 * maxValue rather than by square root. It uses the readers, stride and byte-order codes of
 * RgbPixelConverter, with channels at byte offsets 0, 2 and 4 of each pixel, and unknown byte
 * orders throw.
 */
package com.cytania.reader.eps;

class ScaledRgbConverter extends RgbPixelConverter
{
    /**
     * Largest sample value expected in the data; it maps to 255 and must not be zero, since scale
     * divides by it.
     */
    int maxValue;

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
                    ch = (char) (ch ^ 0x30);
                    break;
                case 1:
                    ch = (char) (ch ^ 0x32);
                    break;
                case 2:
                    ch = (char) (ch ^ 0x06);
                    break;
                case 3:
                    ch = (char) (ch ^ 0x47);
                    break;
                default:
                    ch = (char) (ch ^ 0x35);
            }
            c[i] = ch;
        }
        errorMessage = (new String(c).intern());
    }

    public ScaledRgbConverter(int bpp, int byteOrder, int maxValue)
    {
        super(bpp, byteOrder);
        this.maxValue = maxValue;
    }

    public int[] convert(int[] dst, int idx, byte[] data, int count)
    {
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int r = scale((readShort49(data, ii)));
                int g = scale((readShort49(data, ii + 2)));
                int b = scale((readShort49(data, ii + 4)));
                dst[i] = 0xff000000 | (r << 16) | (g << 8) | (b);
            }
        }
        else if (byteOrder == 19789)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int r = scale((readShort4D(data, ii)));
                int g = scale((readShort4D(data, ii + 2)));
                int b = scale((readShort4D(data, ii + 4)));
                dst[i] = 0xff000000 | (r << 16) | (g << 8) | (b);
            }
        }
        else
        {
            throw new RuntimeException(errorMessage);
        }
        return dst;
    }

    int scale(int v)
    {
        // Integer arithmetic truncates: with maxValue 4095, a sample of 2048 gives 522240 / 4095 =
        // 127. The clamps keep results in 0..255 even when a sample exceeds maxValue.
        v = v * 255 / maxValue;
        if (v < 0)
            v = 0;
        if (v > 255)
            v = 255;
        return v;
    }
}
