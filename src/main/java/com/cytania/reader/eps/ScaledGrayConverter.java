/*
 * Maps one 16-bit gray sample per pixel onto 0..255 with the linear scale inherited from
 * ScaledRgbConverter instead of a square root, and writes it into all three colour channels of an
 * opaque ARGB pixel. The byte-order and bpp stride rules of RgbPixelConverter apply. Both
 * getChannel overrides return the single gray sample of each pixel, scaled for bytes and raw for
 * shorts.
 */
package com.cytania.reader.eps;

class ScaledGrayConverter extends ScaledRgbConverter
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
                    ch = (char) (ch ^ 0x4e);
                    break;
                case 1:
                    ch = (char) (ch ^ 0x63);
                    break;
                case 2:
                    ch = (char) (ch ^ 0x2b);
                    break;
                case 3:
                    ch = (char) (ch ^ 0x5d);
                    break;
                default:
                    ch = (char) (ch ^ 0x4f);
            }
            c[i] = ch;
        }
        errorMessage = (new String(c).intern());
    }

    public ScaledGrayConverter(int bpp, int byteOrder, int maxValue)
    {
        super(bpp, byteOrder, maxValue);

    }

    public int[] convert(int[] dst, int idx, byte[] data, int count)
    {
        // Only 18761 and 19789 are accepted; any other byte order throws.
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                // Example with maxValue 1023: a sample of 512 gives 512 * 255 / 1023 = 127, and
                // anything above 1023 clamps to 255.
                int c = scale((readShort49(data, idx + i * bpp)));
                dst[i] = 0xff000000 | (c << 16) + (c << 8) + (c);
            }
        }
        else if (byteOrder == 19789)
        {
            for (int i = 0; i < count; i++)
            {
                int c = scale((readShort4D(data, idx + i * bpp)));
                dst[i] = 0xff000000 | (c << 16) + (c << 8) + (c);
            }
        }
        else
        {
            throw new RuntimeException(errorMessage);
        }

        return dst;
    }

    public byte[] getChannel(byte[] dst, int idx, byte[] data, int count, int channel)
    {
        // Here any order other than 18761 falls through to big-endian reading instead of throwing.
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                dst[i] = (byte) scale((readShort49(data, idx + i * bpp)));

            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                dst[i] = (byte) scale((readShort4D(data, idx + i * bpp)));

            }
        }
        return dst;
    }

    public short[] getChannel(short[] dst, int idx, byte[] src, int count, int channel)
    {
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                // The value stays unscaled; above 32767 it is stored as a negative short with the
                // same bits.
                dst[i] = (short) ((readShort49(src, idx + i * bpp)));
            }
        }
        else
        {
            // MM
            for (int i = 0; i < count; i++)
            {
                dst[i] = (short) ((readShort4D(src, idx + i * bpp)));
            }
        }
        return dst;
    }
}
