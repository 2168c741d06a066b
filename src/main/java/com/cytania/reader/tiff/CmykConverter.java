package com.cytania.reader.tiff;

/** CMYK pixels to ARGB: the CmykPixelReader under the name its subclasses use. */
class CmykConverter extends CmykPixelReader {

    /**
     * Adds nothing to CmykPixelReader.
     */
    CmykConverter(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }
}
