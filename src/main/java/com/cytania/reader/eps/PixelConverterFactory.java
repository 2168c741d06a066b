package com.cytania.reader.eps;

import com.cytania.reader.tiff.PixelConverter;

import java.awt.image.IndexColorModel;

/**
 * Creates PixelConverters for different kind of colormodels and samplevalues.
 * Also provides a gray and two 1 bit IndexColorModels.
 */
class PixelConverterFactory {
    static final byte[] grayRamp = new byte[256];

    static {
        for (int i = 0; i < grayRamp.length; i++) {
            grayRamp[i] = (byte)i;
        }
    }

    static final byte[] blackWhiteLut = new byte[2];

    static {
        blackWhiteLut[0] = 0;
        blackWhiteLut[1] = (byte)-1;
    }

    static final byte[] whiteBlackLut = new byte[2];

    static {
        whiteBlackLut[0] = (byte)-1;
        whiteBlackLut[1] = 0;
    }

    public final static IndexColorModel grayColorModel = new IndexColorModel(8, 256, grayRamp, grayRamp, grayRamp);
    public final static IndexColorModel bwColorModel = new IndexColorModel(1, 2, blackWhiteLut, blackWhiteLut, blackWhiteLut);
    public final static IndexColorModel wbColorModel = new IndexColorModel(1, 2, whiteBlackLut, whiteBlackLut, whiteBlackLut);

    public static PixelConverter createPixelConverter(int photometric, int samplesPerPixel, int bitsPerPixel, int bitsPerSample, short[] colorMap) {
        int numBytes = bitsPerPixel / 8;
        switch (photometric) {
            case 3: {
                ColorMap cm = new ColorMap(colorMap);
                return new PalettePixelConverter(bitsPerPixel, cm);
            }
            case 32803: //PhotometricInterpretation: Color Filter Array
                return new IndexedPixelConverter(numBytes, samplesPerPixel, photometric);
            case 8: //PhotometricInterpretation: CIELAB (Lab)
                return new DefaultPixelConverter(numBytes, samplesPerPixel);
            case 5: { //PhotometricInterpretation: Separated Colors(CMYK)
                switch (bitsPerSample) {
                    case 8: {
                        return new Cmyk8PixelConverter(numBytes, samplesPerPixel);
                    }
                    case 16: {
                        return new Cmyk16PixelConverter(numBytes, samplesPerPixel);
                    }
                    default: {
                        return new DefaultPixelConverter(numBytes, samplesPerPixel);
                    }
                }
            }
            case 2: { // PhotometricInterpretation: RGB
                switch (bitsPerSample) {
                    case 8: {
                        return new Rgb8PixelConverter(numBytes, samplesPerPixel);
                    }
                    case 16: {
                        return new RgbPixelConverter(numBytes, samplesPerPixel);
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 1: // PhotometricInterpretation: black is zero
            case 0: { // PhotometricInterpretation: white is zero
                switch (bitsPerPixel) {
                    case 1: {
                        return new MonochromePixelConverter(photometric);
                    }
                    case 2: {
                        return null;
                    }
                    case 4: {
                        return null;
                    }
                    default: {
                        switch (bitsPerSample) {
                            case 8: {
                                return new IndexedPixelConverter(numBytes, samplesPerPixel, photometric);
                            }
                            case 16: {
                                return new GrayPixelConverter(numBytes, samplesPerPixel);
                            }
                            default: {
                                return null;
                            }
                        }
                    }
                }
            }
            default: {
                return null;
            }
        }
    }

    public static PixelConverter createPixelConverter(int photometric, int samplesPerPixel, int bitsPerPixel, int bitsPerSample, int max) {
        int numBytes = bitsPerPixel / 8;
        switch (photometric) {
            case 0: // PhotometricInterpretation: white is zero
            case 1: {
                switch (bitsPerPixel) {
                    case 8:
                        return new InvertedGrayConverter(numBytes, samplesPerPixel, photometric, max);
                    case 16:
                        return new ScaledGrayConverter(numBytes, samplesPerPixel, max);
                }
                // other depths fall through to the bitsPerSample switch
            }
            case 2: { // PhotometricInterpretation: RGB
                switch (bitsPerSample) {
                    case 8: {
                        return new Separate8PixelConverter(numBytes, samplesPerPixel, max);
                    }
                    case 16: {
                        return new ScaledRgbConverter(numBytes, samplesPerPixel, max);
                    }
                    default: {
                        return null;
                    }
                }
            }
            default: {
                return null;
            }
        }
    }
}
