/*
 * Expands a one-bit-per-pixel plane, the first entry of src, into opaque ARGB pixels: a set bit
 * becomes blackColor and a clear bit becomes whiteColor.
 */
package com.cytania.reader.eps;

import com.cytania.reader.ps6.PlanarPixelConverter;

class BitmapPixelConverter implements PlanarPixelConverter
{
    int blackColor = 0xff000000;

    int whiteColor = 0xffffffff;

    static int[] bitMasks = new int[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};

    public BitmapPixelConverter()
    {
    }

    public int[] convert(int[] dst, int idx, Object[] src, int count)
    {
        byte[] plane = (byte[]) src[0];
        for (int i = 0; i < dst.length; i++)
        {
            int c = (plane[idx + i / 8] & 0xff);
            for (int k = 0; k < 8; k++)
            {
                if (i + k < dst.length)
                {
                    // Bits are read most significant first, so bit 7 is pixel 0 and byte 0xA0
                    // yields black, white, black, then five white pixels.
                    boolean bit = (c & bitMasks[7 - k]) != 0;
                    dst[i + k] = bit ? blackColor : whiteColor;
                }
            }
            i = i + 7;
        }
        return dst;
    }
}
