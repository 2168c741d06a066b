package com.cytania.reader.ps6;

class PixelConverterFactory {


    /**
     * Decide which implementation of PlanarPixelConverter to return for given parameters
     *
     * @param colorMode - PSD color mode
     * @param depth     - bits per channel
     * @param palette   - color palette. Must be set for Indexed images only.
     * @return converter for the color mode, or null if the color mode is not supported
     */
    public static PlanarPixelConverter createPixelConverter(int colorMode, int depth, int[] palette) {
        // depth / 8 becomes the byte stride per sample: 8-bit gives 1 and 16-bit gives 2. Bitmap
        // and indexed converters ignore depth.
        switch (colorMode) {
            case 0x00: // PSD.Bitmap
                return new BitmapPixelConverter();
            case 0x02: // PSD.Indexed
                return new IndexedPixelConverter(new Palette(palette));

            case 0x01: // PSD.Grayscale
            // Multichannel and duotone are rendered from their first plane(s) as gray.
            case 0x07: // PSD.Multichannel
            case 0x08: // PSD.Duotone
                return new GrayscalePixelConverter(depth / 8);
            case 0x03: // PSD.RGB
                return new RgbPixelConverter(depth / 8);
            case 0x09: // PSD.Lab
                return new LabPixelConverter(depth / 8);
            case 0x04: // PSD.CMYK
                // Static and global, so setting inverted changes every later CMYK converter. Those
                // planes are then read as R, G, B, A.
                if (inverted) {
                    return new PlanarArgbPixelConverter(depth / 8);
                }
                return new CmykPixelConverter(depth / 8);
            default:
                return null;
        }
    }

    static boolean inverted;
}
