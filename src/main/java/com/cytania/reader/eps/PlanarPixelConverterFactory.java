/*
 * Picks the planar pixel converter for a numeric colour space code: 0 is bitmap, 9 is Lab, 2 is
 * indexed through a Palette built from the palette array, 4 is CMYK, 1, 7 and 8 are grayscale, and
 * 3 is RGB. Bytes per sample are bitsPerSample / 8, so 16 bits gives 2 and 8 gives 1. Any other
 * code returns null.
 */
package com.cytania.reader.eps;

import com.cytania.reader.ps6.GrayscalePixelConverter;
import com.cytania.reader.ps6.IndexedPixelConverter;
import com.cytania.reader.ps6.Palette;
import com.cytania.reader.ps6.PlanarPixelConverter;

class PlanarPixelConverterFactory
{
    /**
     * Static and shared by every call; when true, CMYK uses PlanarCmykConverter instead of
     * CmykPlanarConverter.
     */
    static boolean useAltConverter = false;

    public static PlanarPixelConverter createPixelConverter(int colorSpaceType, int bitsPerSample, int[] palette)
    {
        PlanarPixelConverter pixelConverter = null;
        switch (colorSpaceType)
        {
            case 0:
                pixelConverter = new BitmapPixelConverter();
                break;
            case 9:
                pixelConverter = new LabPixelConverter(bitsPerSample / 8);
                break;
            case 2:
                Palette colormap = new Palette(palette);
                pixelConverter = new IndexedPixelConverter(colormap);
                break;
            case 4:
                if (useAltConverter)
                    pixelConverter = new PlanarCmykConverter(bitsPerSample / 8);
                else
                    pixelConverter = new CmykPlanarConverter(bitsPerSample / 8);
                break;
            case 1:
            case 7:
            case 8:
                pixelConverter = new GrayscalePixelConverter(bitsPerSample / 8);
                break;
            case 3:
                pixelConverter = new com.cytania.reader.ps6.RgbPixelConverter(bitsPerSample / 8);
                break;
        }
        return pixelConverter;
    }

}
