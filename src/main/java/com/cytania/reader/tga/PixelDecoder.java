package com.cytania.reader.tga;

/**
 * Turns the entries of a TGA colour map into ARGB values.
 */
abstract class PixelDecoder {
    /**
     * @param index index into the colour map (the map's first entry is 0)
     * @return ARGB value of the entry
     */
    abstract int getRGB(int index);
}
