package com.cytania.reader.ps6;

/**
 * Converts one gray plane, or alpha plus gray, to packed ARGB.
 */
public class GrayscalePixelConverter implements PlanarPixelConverter {

    protected int bpp;

    public GrayscalePixelConverter(int bpp) {
        this.bpp = bpp;
    }

    /**
     * Convert one row of gray image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffers
     * @param src    - gray sample array, or alpha and gray sample arrays
     * @param width  - size of image row
     * @return packed pixel array
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
        // A single plane gets full alpha. Any other length reads src[0] as alpha and src[1] as
        // gray.
        if (src.length == 1) {
            byte[] g = (byte[]) src[0];
            for (int i = 0; i < width; i++) {
                int gray = 0xff & g[offset + i * bpp];
                // The gray value is copied into R, G and B. For example, 0x80 becomes 0xff808080.
                buffer[i] = 0xff << 24 | gray << 16 | gray << 8 | gray;
            }
        } else {
            byte[] a = (byte[]) src[0];
            byte[] g = (byte[]) src[1];
            for (int i = 0; i < width; i++) {
                int index = offset + i * bpp;
                int gray = 0xff & g[index];
                buffer[i] = (a[index] & 0xff) << 24 | gray << 16 | gray << 8 | gray;
            }
        }
        return buffer;
    }
}
