/*
 * Converts interleaved 16-bit RGB samples into opaque ARGB ints, or pulls one channel out as bytes
 * or raw shorts. byteOrder picks between the little-endian readShort49 and the big-endian
 * readShort4D, and bpp is the byte stride from one pixel to the next, with red, green and blue at
 * offsets 0, 2 and 4. The 8-bit results are the square root of each 16-bit value, and subclasses
 * reuse the readers and fields while overriding the mapping.
 */
package com.cytania.reader.eps;

import com.cytania.reader.tiff.PixelConverter;

import java.awt.image.ColorModel;

class RgbPixelConverter implements PixelConverter
{
    /**
     * Bytes per pixel, the step between successive pixels in data; 6 when three 16-bit samples are
     * packed without padding.
     */
    protected int bpp;

    protected int byteOrder;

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
                    ch = (char) (ch ^ 0x3c);
                    break;
                case 1:
                    ch = (char) (ch ^ 0x02);
                    break;
                case 2:
                    ch = (char) (ch ^ 0x68);
                    break;
                case 3:
                    ch = (char) (ch ^ 0x12);
                    break;
                default:
                    ch = (char) (ch ^ 0x20);
            }
            c[i] = ch;
        }
        errorMessage = (new String(c).intern());
    }

    int alphaType;

    public RgbPixelConverter(int bpp, int byteOrder)
    {
        this.bpp = bpp;
        this.byteOrder = byteOrder;
    }

    public int[] convert(int[] dst, int idx, byte[] data, int count)
    {
        // 18761 = "II" (little-endian), 19789 = "MM" (big-endian)
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                // The square root keeps each channel in 0..255, so 0x9000 (36864) gives 192, and
                // adding the shifted values equals or-ing them.
                int r = (int) Math.sqrt((readShort49(data, ii)));
                int g = (int) Math.sqrt((readShort49(data, ii + 2)));
                int b = (int) (Math.sqrt(readShort49(data, ii + 4)));
                dst[i] = 0xff000000 | (r << 16) + (g << 8) + (b);
            }
        }
        else if (byteOrder == 19789)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int r = (int) Math.sqrt((readShort4D(data, ii)));
                int g = (int) Math.sqrt((readShort4D(data, ii + 2)));
                int b = (int) (Math.sqrt(readShort4D(data, ii + 4)));
                dst[i] = 0xff000000 | (r << 16) + (g << 8) + (b);
            }
        }
        else
        {
            throw new RuntimeException(errorMessage);
        }
        return dst;
    }

    public byte[] convert(byte[] dst, int idx, byte[] src, int count)
    {
        // Byte-to-byte conversion is not supported by this class and always throws InternalError.
        throw new InternalError();
    }

    /**
     * reads an unsigned big-endian 16 bit value
     */
    protected int readShort4D(byte[] src, int index)
    {
        return ((src[index] & 0xff) << 8) + ((src[index + 1]) & 0xff);
    }

    /**
     * reads an unsigned little-endian 16 bit value
     */
    protected int readShort49(byte[] src, int index)
    {
        // Example: bytes 0x34, 0x12 at index read as 0x1234 here and as 0x3412 through
        // readShort4D.
        return ((src[index + 1] & 0xff) << 8) + ((src[index]) & 0xff);
    }

    public byte[] getChannel(byte[] dst, int idx, byte[] data, int count, int channel)
    {
        // Unlike convert, any byteOrder other than 18761 is read big-endian instead of throwing,
        // and channel selects the 16-bit sample at channel * 2 within the pixel.
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int c = (int) Math.sqrt((readShort49(data, ii + channel * 2)));
                dst[i] = (byte) c;
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int c = (int) Math.sqrt((readShort4D(data, ii + channel * 2)));
                dst[i] = (byte) c;
            }
        }
        return dst;
    }

    public short[] getChannel(short[] dst, int idx, byte[] data, int count, int channel)
    {
        if (byteOrder == 18761)
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int c = readShort49(data, ii + channel * 2);
                // The raw 16-bit value is kept without a square root; values above 32767 wrap to
                // negative shorts that keep the same bits.
                dst[i] = (short) c;
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                int ii = idx + i * bpp;
                int c = readShort4D(data, ii + channel * 2);
                dst[i] = (short) c;
            }
        }
        return dst;
    }

    public ColorModel getColorModel()
    {
        // convert packs alpha, red, green and blue in that order, which matches the default RGB
        // colour model.
        return ColorModel.getRGBdefault();
    }

    public int getAlphaType()
    {
        return alphaType;
    }

    public void setAlphaType(int alphaType)
    {
        this.alphaType = alphaType;
    }
}
