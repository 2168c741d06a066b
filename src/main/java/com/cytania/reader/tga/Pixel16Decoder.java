package com.cytania.reader.tga;

/**
 * Colour map of 15/16-bit entries A1R5G5B5.
 */
class Pixel16Decoder extends PixelDecoder {
    private final short[] map;

    Pixel16Decoder(short[] map) {
        this.map = map;
    }

    int getRGB(int index) {
        return toRGB(map[index]);
    }

    /** @return ARGB of a 16-bit pixel A1R5G5B5 */
    static int toRGB(int v) {
        int r = (v >> 10) & 31, g = (v >> 5) & 31, b = v & 31;
        // 5-bit values are widened by repeating the top bits: 31 becomes 255, 16 becomes 132. Bit
        // 15 decides alpha: set is opaque, clear is transparent.
        return ((v & 0x8000) != 0 ? 0xff000000 : 0) | (r << 3 | r >> 2) << 16 | (g << 3 | g >> 2) << 8 | (b << 3 | b >> 2);
    }
}
