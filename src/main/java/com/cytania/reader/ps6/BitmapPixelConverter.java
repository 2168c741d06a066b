package com.cytania.reader.ps6;

/**
 * Expands a 1-bit-per-pixel row into one packed ARGB int per pixel. A set bit becomes black and a
 * clear bit becomes white.
 */
class BitmapPixelConverter implements PlanarPixelConverter {


    int blackColor = 0xff000000;
    int whiteColor = 0xffffffff;

    public BitmapPixelConverter() {
    }

    /**
     * Convert one row of 1-bit per pixel image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffer
     * @param src    - channel buffers. For bitmap there is just one channel
     * @param width  - ignored, the length of buffer is used
     * @return - packed ARGB pixels
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
        byte[] b = (byte[]) src[0];
        // Each pass reads one source byte and writes up to 8 pixels. For example, i = 8 reads
        // b[offset + 1], so offset counts bytes, not pixels.
        for (int i = 0; i < buffer.length; i += 8) {
            int x = b[offset + i / 8] & 0xff;
            for (int k = 0; k < 8; k++) {
                // Stops a final partial byte from writing past the row when the row length is not
                // a multiple of 8.
                if (i + k < buffer.length) {
                    // k = 0 tests mask 0x80, so the most significant bit is the leftmost pixel.
                    buffer[i + k] = (x & bitMasks[7 - k]) != 0 ? blackColor : whiteColor;
                }
            }
        }
        return buffer;
    }

    /**
     * a mask array used to extract the bits from a byte
     */
    static int[] bitMasks = new int[]{0x01, 0x02, 0x04, 0x08,
            0x10, 0x20, 0x40, 0x80};

}
