package com.cytania.reader.ps6;

/**
 * Converts CMYK planes to packed ARGB. Any channel count other than four is read as alpha first,
 * then C, M, Y, K.
 */
class CmykPixelConverter implements PlanarPixelConverter {

    protected int bpp;

    public CmykPixelConverter(int bpp) {
        this.bpp = bpp;
    }

    /**
     * Convert one row of CMYK image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffers
     * @param src    - channel buffers. Must be Object[] array of four or five byte arrays (alpha first if five)
     * @param width  - expected length of resulting array
     * @return packed pixel array, with alpha channel equal 255 if there are four channels
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
        byte[] C;
        byte[] M;
        byte[] Y;
        byte[] K;
        byte[] a;
        // Any length except 4 takes this branch and reads five arrays.
        if (src.length != 4) {
            a = (byte[]) src[0];
            C = (byte[]) src[1];
            M = (byte[]) src[2];
            Y = (byte[]) src[3];
            K = (byte[]) src[4];
        } else {
            C = (byte[]) src[0];
            M = (byte[]) src[1];
            Y = (byte[]) src[2];
            K = (byte[]) src[3];
            // With no alpha plane, a full-opacity alpha plane is built so both layouts share the
            // loop below.
            a = new byte[C.length];
            for (int i = 0; i < K.length; i++) {
                a[i] = -1;
            }
        }
        for (int i = 0; i < width; i++) {
            // bpp is the byte stride per sample. With 16-bit samples (bpp 2), only the first byte
            // of each sample is read.
            int index = offset + i * bpp;
            int c = 0xff - (0xff & C[index]);
            int m = 0xff - (0xff & M[index]);
            int y = 0xff - (0xff & Y[index]);
            int k = 0xff & K[index];

            // Each result is clamped to 0..255. For example, stored C = 0x00 gives c = 255, and
            // with stored K = 0xff this gives r = 0.
            int r = k - c;
            if (r > 255) r = 255;
            else if (r < 0) r = 0;
            int g = k - m;
            if (g > 255) g = 255;
            else if (g < 0) g = 0;
            int b = k - y;
            if (b > 255) b = 255;
            else if (b < 0) b = 0;

            buffer[i] = ((a[index] & 0xff) << 24) | (r << 16) | (g << 8) | b;
        }
        return buffer;
    }
}
