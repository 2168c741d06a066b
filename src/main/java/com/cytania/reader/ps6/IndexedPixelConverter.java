package com.cytania.reader.ps6;

/**
 * Maps 8-bit palette indices to packed ARGB with full alpha.
 */
public class IndexedPixelConverter implements PlanarPixelConverter {

    Palette palette;

    public IndexedPixelConverter(Palette palette) {
        this.palette = palette;
    }

    /**
     * Convert one row of indexed image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffer
     * @param src    - channel buffers. The first must be byte[] array containing indices
     * @param width  - size of image row
     * @return packed pixel array with alpha channel equal 255
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
        byte[] b = (byte[]) src[0];
        for (int i = 0; i < width; i++) {
            // The index is 0..255, so a palette with fewer than 256 entries can throw on high
            // indices.
            int index = 255 & b[offset + i];
            // OR with 0xff << 24 forces alpha to 255, whatever the palette entry's top byte holds.
            buffer[i] = 0xff << 24 | palette.colorAt(index);
        }
        return buffer;
    }
}
