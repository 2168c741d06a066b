package com.cytania.reader.tga;

/**
 * Colour map of 32-bit entries B,G,R,A.
 */
class Pixel32Decoder extends PixelDecoder {
    private final byte[] map;

    Pixel32Decoder(byte[] map) {
        this.map = map;
    }

    int getRGB(int index) {
        int i = index * 4;
        // Alpha is taken from the entry as stored; index 2 reads bytes 8 to 11.
        return (map[i + 3] & 0xff) << 24 | (map[i + 2] & 0xff) << 16 | (map[i + 1] & 0xff) << 8 | (map[i] & 0xff);
    }
}
