/*
 * Converts three 8-bit planes holding L, a and b into opaque sRGB pixels. convert reads one byte
 * per plane at each bpp-byte stride and centres a and b on zero. labToRgb then goes through CIE
 * XYZ with the D65 white point, a linear RGB matrix and the sRGB gamma curve. The branches for
 * dark values and small f values depend on the shared static flag EPSReader.alternateMode, which
 * labToRgb flips after each pixel when AbstractChunk.toggleMode is set.
 */
package com.cytania.reader.eps;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.reader.ps6.PlanarPixelConverter;

class LabPixelConverter implements PlanarPixelConverter
{
    protected int bpp;

    boolean active = false;

    public LabPixelConverter(int bpp)
    {
        this.bpp = bpp;

    }

    public int[] convert(int[] dst, int idx, Object[] src, int count)
    {
        byte[] lb = (byte[]) src[0];
        byte[] ab = (byte[]) src[1];
        byte[] bb = (byte[]) src[2];
        for (int i = 0; i < count; i++)
        {
            int ii = idx + i * bpp;
            float l = lb[ii] & 0xff;// 0..255
            float a = ab[ii] & 0xff;// 0..255
            float b = bb[ii] & 0xff;// 0..255

            int rgb = 0xff000000 | labToRgb(l, a - 128, b - 128);
            dst[i] = rgb;
        }
        return dst;
    }

    // cube root of the CIE epsilon
    private static final float labEpsilon = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

    /** linear 0..100 to the sRGB curve */
    static float gamma(float v)
    {
        v /= 100f;
        return 100f * (v <= 0.0031308f ? 12.92f * v : 1.055f * (float) Math.pow(v, 1 / 2.4) - 0.055f);
    }

    int labToRgb(float l, float a0, float b0)
    {
        // convert l from 0..255 to 0..100
        l = l * 100f / 255;
        // convert a from 0..255 to -128..127
        float a = (a0 <= 128) ? a0 : a0 - 256;
        // convert b from 0..255 to -128..127
        float b = (b0 <= 128) ? b0 : b0 - 256;
        float yr, fy, fx, fz;
        float y, x, z;
        if (l < 8f)
        {
            // darker colors
            yr = l / 903.3f;
            // 0.13793103 is 16/116; below L 8 the linear segment is used unless alternateMode
            // forces the cube formula.
            fy = (7.787f * yr) + 0.13793103f;
            if (EPSReader.alternateMode)
            {
                fy = l / 116 + 0.13793103f;
                yr = fy * fy * fy;
            }

        }
        else
        {
            fy = l / 116 + 0.13793103f;
            yr = fy * fy * fy;
        }
        y = yr * 100;

        fx = fy + (a / 500);
        if (fx <= labEpsilon)
        {
            x = 95.047f * (fx - 0.13793103f) / 7.787f;
            if (EPSReader.alternateMode)
            {
                x = 95.047f * fx * fx * fx;
            }
        }
        else
        {
            x = 95.047f * fx * fx * fx;
        }

        fz = fy - (b / 200f);
        if (fz <= labEpsilon)
        {
            z = 108.883f * (fz - 0.13793103f) / 7.787f;
            if (EPSReader.alternateMode)
            {
                z = 108.883f * fz * fz * fz;
            }
        }
        else
        {
            z = 108.883f * fz * fz * fz;
        }

        // Worked example: an L byte of 255 gives l 100, fy 1, yr 1 and y 100. With a and b zero, x
        // is 95.047 and z is 108.883, which the matrix turns into r, g and b near 100. gamma keeps
        // 100 at 100, and 2.55 lifts it to 255.
        float r = (3.240479f * x) - (1.537150f * y) - (0.498535f * z);
        float g = (-0.969256f * x) + (1.875992f * y) + (0.041556f * z);
        float b1 = (0.055648f * x) - (0.204043f * y) + (1.057311f * z);
        // Negative linear values clamp to 0, and values above 255 after scaling are capped at 255
        // below.
        r = (r < 0) ? 0 : (gamma(r) * 2.55f);
        g = (g < 0) ? 0 : (gamma(g) * 2.55f);
        b1 = (b1 < 0) ? 0 : (gamma(b1) * 2.55f);
        int rgb = ((r < 255) ? (int) r : 255) << 16 |
                ((g < 255) ? (int) g : 255) << 8 |
                ((b1 < 255) ? (int) b1 : 255);
        if (AbstractChunk.toggleMode)
        {
            EPSReader.alternateMode = !EPSReader.alternateMode;
        }
        return rgb;
    }
}
