/*
 * Converts 8-bit CIE Lab samples to opaque ARGB ints. readInt49 takes L, a, b in byte order and
 * readInt4D takes them reversed; both call labToArgb. labToArgb goes from Lab to XYZ with the D65
 * white point, from XYZ to linear RGB through a fixed matrix, then through the sRGB curve in
 * gamma, clamping to 0..255.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.png.AbstractChunk;

/** Converts 8-bit CIE Lab pixels to ARGB */
class LabPixelReader extends PackedPixelConverter {

    /**
     * Cube root of 0.008856, about 0.2069: f values at or below it use the linear part of the
     * inverse Lab curve.
     */
    private static final float LAB_THRESHOLD = (float) Math.pow(0.008856415748596191, 0.3333333333333333);
    
    float[] scratch = new float[3];
    public LabPixelReader(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }

    protected int readInt49(byte[] b, int pos) {
        float L = b[pos] & 0xFF;
	    float a = b[pos + 1] & 0xFF;  
	    float bb = b[pos + 2] & 0xFF;
        return labToArgb(L, a, bb);
    }

    protected int readInt4D(byte[] b, int pos) {
        float L = b[pos + 2] & 0xFF;
	    float a = b[pos + 1] & 0xFF;  
	    float bb = b[pos + 0] & 0xFF;
        return labToArgb(L, a, bb);
    }

    /** linear 0..100 to the sRGB curve */
    static float gamma(float v) {
        // Scaled to 0..1 first, so 100 maps to 1.055 - 0.055 = 1 and comes back as 100.
        v /= 100f;
        return 100f * (v <= 0.0031308f ? 12.92f * v : 1.055f * (float) Math.pow(v, 1 / 2.4) - 0.055f);
    }

    int labToArgb(final float L_Star_Lab, final float a_Star_Lab,
            final float bStar_Lab) {
        boolean debug = IFDEntryMeta.debugFlag;
        // 8-bit interleaved conversion

        float Y = (L_Star_Lab * 100.0f / 255f);
        float X, Z;
        float fx, fy, fz;
        // From 0...255 to true Lab representation
        final float a_Prime_Star_Lab = a_Star_Lab <= 128f ? a_Star_Lab
                : a_Star_Lab - 256f;
        // Bytes above 128 become negative by subtracting 256: 200 gives -56, while 128 stays 128.
        final float bPrime_Star_Lab = bStar_Lab <= 128f ? bStar_Lab : bStar_Lab - 256f;

        if (Y < 8.0f) // (6/29)^3 * 24389/27 = 8
        {
            if(debug) {                
                AbstractChunk.flipFlag = !AbstractChunk.flipFlag;
                fy = (Y / 116.0f + 16.0f / 116.0f);
                Y = (fy * fy * fy);
            } else {
                // In the dark range Y divided by 903.3 is already relative luminance, and fy comes
                // from the linear form.
                Y = Y / 903.3f; // 24389.0/27.0
                fy = (7.787f * Y + 16.0f / 116.0f);            
            }
        } else {
            fy = (Y / 116.0f + 16.0f / 116.0f);
            Y = (fy * fy * fy);
        }

        // Scaled to 0..100 to match the white point factors used for X and Z.
        Y *= 100.0f;

        fx = fy + (a_Prime_Star_Lab / 500f);
        float fxm = fx - 16f / 116f;
        X = ((!debug && fx <= LAB_THRESHOLD) ? (95.047f) * (fxm) / 7.787f
                : (95.047f) * fx * fx * fx);

        fz = fy - (bPrime_Star_Lab / 200f);
        float fzm = fz - 16f / 116f;
        Z = ((!debug && fz <= LAB_THRESHOLD) ? (108.883f) * (fzm) / 7.787f
                : (108.883f) * fz * fz * fz);

        // Linear RGB from XYZ; any negative channel is zeroed before the sRGB curve is applied.
        float R = 3.240479f * X + (-1.537150f) * Y + (-0.498535f) * Z;
        float G = (-0.969256f) * X + 1.875992f * Y + 0.041556f * Z;
        float B = 0.055648f * X + (-0.204043f) * Y + 1.057311f * Z;
        // Get sRGB values in 0-255 range.
        float red = (R < 0f ? 0f : 2.55f * gamma(R));
        float green = (G < 0f ? 0f : 2.55f * gamma(G));
        float blue = (B < 0f ? 0f : 2.55f * gamma(B));

        // Values over 255 are clamped and the rest truncated, and alpha is always 255.
        int r = (red > 255f ? 255 : (int) red);
        int g = (green > 255f ? 255 : (int) green);
        int b = (blue > 255f ? 255 : (int) blue);
        return 0xff000000 | ((r) << 16) | ((g) << 8) | (b);
    }
}
