/*
 * Maps 8-bit gray samples, one byte per pixel in convert, to opaque gray ARGB through the
 * inherited scaleToByte, flipping each byte first when photometric is zero.
 */
package com.cytania.reader.eps;

class InvertedGrayConverter extends com.cytania.reader.tiff.ScaledRgbConverter
{
    /**
     * when zero, values are inverted before mapping
     */
    int photometric;

    public InvertedGrayConverter(int bpp, int byteOrder, int photometric, int maxValue)
    {
        super(bpp, byteOrder, maxValue);
        this.photometric = photometric;
    }

    public int[] convert(int[] dst, int idx, byte[] data, int count)
    {
        if (photometric != 0)
            for (int i = 0; i < count; i++)
            {
                int gray = scaleToByte((data[idx + i] & 0xff));
                dst[i] = 0xff000000 | (gray << 16) + (gray << 8) + (gray);

            }
        else
            for (int i = 0; i < count; i++)
            {
                // With photometric zero a stored byte of 0 becomes 255 before scaling, so the
                // darkest stored value maps to the brightest output.
                int gray = scaleToByte((255 - (data[idx + i] & 0xff)));
                dst[i] = 0xff000000 | (gray << 16) + (gray << 8) + (gray);
            }
        return dst;
    }

    public byte[] getChannel(byte[] dst, int idx, byte[] data, int count, int channel)
    {
        for (int i = 0; i < count; i++)
        {
            // Unlike convert, samples here are taken at bpp-byte strides with the channel offset
            // added, and no inversion is applied.
            dst[i] = (byte) scaleToByte((data[idx + i * bpp + channel] & 0xff));
        }
        return dst;
    }
}
