package com.cytania.reader.tiff;

/**
 * Creates pixel converters that stretch the samples from 0..maxValue to 0..255.
 */
class PixelConverterFactory {

    /**
     * @return the converter, or null when the kind of pixels has none
     */
    static PixelConverter createPixelConverter(int photometric, int byteOrder, int bipp, int bips, int maxValue) {
        // Whole bytes a pixel: 24 bits give 3, and depths under 8 give 0.
        int bpp = bipp / 8;
        PixelConverter converter = null;
        switch (photometric) {
            case 0:
            case 1:
                if (bipp == 8) {
                    converter = new InvertedGrayConverter(bpp, byteOrder, photometric, maxValue);
                } else if (bipp == 16) {
                    converter = new ScaledGrayConverter(bpp, byteOrder, maxValue);
                }
                break;
            case 2:
                // RGB picks by bits per sample while gray picks by bits per pixel, so 8-bit RGB
                // and RGBA both land here.
                if (bips == 8) {
                    converter = new ScaledRgbConverter(bpp, byteOrder, maxValue);
                } else if (bips == 16) {
                    converter = new ScaledShortConverter(bpp, byteOrder, maxValue);
                }
                break;
        }
        // The converter is still null for other photometric values and depths when it reaches
        // swapped.
        return ColorModels.swapped(converter, byteOrder, bips);
    }
}
