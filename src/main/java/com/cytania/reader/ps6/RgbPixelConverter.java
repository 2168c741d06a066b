package com.cytania.reader.ps6;

/**
 * Converts three RGB planes, or alpha plus RGB, to packed ARGB.
 */
public class RgbPixelConverter implements PlanarPixelConverter {

    protected int bpp;

    public RgbPixelConverter(int bpp) {
        this.bpp = bpp;
    }

    /**
     * Convert one row of RGB image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffers
     * @param src    - channel buffers. Object[] array of three byte arrays, or four with alpha first
     * @param width  - expected length of resulting array
     * @return packed pixel array
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
        // Any other channel count writes nothing and returns the buffer unchanged.
        if (src.length == 3) {
            byte[] r = (byte[]) src[0];
            byte[] g = (byte[]) src[1];
            byte[] b = (byte[]) src[2];
            for (int i = 0; i < width; i++) {
                // bpp is the byte stride per sample. Only the first byte of each 16-bit sample is
                // read.
                int index = offset + i * bpp;
                buffer[i] = 0xff << 24 | (0xff & r[index]) << 16 | (0xff & g[index]) << 8 | (0xff & b[index]);
            }
        } else if (src.length == 4) {
            byte[] a = (byte[]) src[0];
            byte[] r = (byte[]) src[1];
            byte[] g = (byte[]) src[2];
            byte[] b = (byte[]) src[3];
            for (int i = 0; i < width; i++) {
                int index = offset + i * bpp;
                buffer[i] = (a[index] & 0xff) << 24 | (0xff & r[index]) << 16 | (0xff & g[index]) << 8 | (0xff & b[index]);
            }
        }
        return buffer;
    }
}
