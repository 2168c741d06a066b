package com.cytania.reader.tiff;

/** Interleaved 8-bit RGB(A) pixels to ARGB: the PackedPixelConverter under the name its subclasses use. */
class RgbConverter extends PackedPixelConverter {

    RgbConverter(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }
}
