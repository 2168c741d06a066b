package com.cytania.reader.tga;

/**
 * Colour map of 24-bit entries B,G,R.
 */
class Pixel24Decoder extends PixelDecoder {
    private final byte[] map;

    Pixel24Decoder(byte[] map) {
        this.map = map;
    }

    int getRGB(int index) {
        int i = index * 3;
        // The entries are stored B, G, R and are always opaque; index 2 reads bytes 6 to 8.
        return 0xff000000 | (map[i + 2] & 0xff) << 16 | (map[i + 1] & 0xff) << 8 | (map[i] & 0xff);
    }
}
