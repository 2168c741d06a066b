/*
 * Picks a PixelConverter for a sample layout from a PhotometricInterpretation code, bits per pixel
 * and bits per sample, and holds shared lookup tables with the IndexColorModels built from them.
 * The first overload covers palette, color filter array, Lab, CMYK, RGB and gray data. The second
 * takes a max value and returns scaling converters for gray and RGB. Both return null for
 * combinations they do not handle, so callers must check the result.
 */
package com.cytania.reader.eps;

import com.cytania.reader.tiff.ColorModels;
import com.cytania.reader.tiff.CmykPixelReader;
import com.cytania.reader.tiff.IndexedPixelConverter;
import com.cytania.reader.tiff.InvertedCmykReader;
import com.cytania.reader.tiff.PackedPixelConverter;
import com.cytania.reader.tiff.PaletteTable;
import com.cytania.reader.tiff.PixelConverter;

import java.awt.image.IndexColorModel;

/**
 * Creates PixelConverters for different kind of colormodels and samplevalues.
 * Also provides a gray and two 1 bit IndexColorModels.
 */
class PixelConverterFactory {
    /**
     * An identity ramp where entry i equals i, so the gray model maps each 8-bit index to the same
     * gray level.
     */
    static final byte[] grayRamp = new byte[256];

    static {
        for (int i = 0; i < grayRamp.length; i++) {
            grayRamp[i] = (byte)i;
        }
    }

    /**
     * Index 0 is black and index 1 is white, since (byte)-1 is 0xFF; whiteBlackLut below is the
     * inverse.
     */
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

    public static PixelConverter createPixelConverter(int photometric, int byteOrder, int bitsPerPixel, int bitsPerSample, short[] colorMap) {
        // Counts whole bytes per pixel: 24 bits gives 3, and 1 bit gives 0.
        int numBytes = bitsPerPixel / 8;
        switch (photometric) {
            case 3: {
                PaletteTable cm = new PaletteTable(colorMap);
                return new IndexedPixelConverter(bitsPerPixel, cm);
            }
            case 32803: //PhotometricInterpretation: Color Filter Array
                // Fully qualified to pick the tiff package class over this package's
                // GrayPixelConverter, which is what the unqualified name in the 16-bit gray case
                // resolves to.
                return new com.cytania.reader.tiff.GrayPixelConverter(numBytes, byteOrder, photometric);
            case 8: //PhotometricInterpretation: CIELAB (Lab), a and b with an offset of 128 as in the planar data
                return new PackedPixelConverter(numBytes, byteOrder) {
                    final LabPixelConverter lab = new LabPixelConverter(1);

                    protected int readInt49(byte[] in, int off) {
                        // Reads L at off and reads a and b at step and 2 * step after it. It
                        // shifts a and b by 128 into a signed range and sets alpha to fully opaque
                        // with 0xff000000.
                        int step = bpp / 3;
                        return 0xff000000 | lab.labToRgb(in[off] & 0xff, (in[off + step] & 0xff) - 128, (in[off + 2 * step] & 0xff) - 128);
                    }
                };
            case 5: { //PhotometricInterpretation: Separated Colors(CMYK)
                switch (bitsPerSample) {
                    case 8: {
                        return new CmykPixelReader(numBytes, byteOrder);
                    }
                    case 16: {
                        // 16-bit CMYK goes through ColorModels.swapped with the byte order and
                        // sample width. Other CMYK widths get a plain PackedPixelConverter.
                        return ColorModels.swapped(new InvertedCmykReader(numBytes, byteOrder), byteOrder, bitsPerSample);
                    }
                    default: {
                        return new PackedPixelConverter(numBytes, byteOrder);
                    }
                }
            }
            case 2: { // PhotometricInterpretation: RGB
                switch (bitsPerSample) {
                    case 8: {
                        return new PackedPixelConverter(numBytes, byteOrder);
                    }
                    case 16: {
                        return new RgbPixelConverter(numBytes, byteOrder);
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 1: // PhotometricInterpretation: black is zero
            case 0: { // PhotometricInterpretation: white is zero
                // Bilevel and gray data switch on bits per pixel first. 1 bit gets a
                // BitsConverter, 2 and 4 bits are unsupported, and wider pixels are chosen by bits
                // per sample.
                switch (bitsPerPixel) {
                    case 1: {
                        return new ColorModels.BitsConverter(1, photometric);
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
                                return new com.cytania.reader.tiff.GrayPixelConverter(numBytes, byteOrder, photometric);
                            }
                            case 16: {
                                return new GrayPixelConverter(numBytes, byteOrder);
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

    /**
     * Variant for data whose sample range ends at max. For gray, only 8 and 16 bits per pixel
     * select a converter directly. As in the first overload, the unqualified 16-bit RGB choice is
     * this package's ScaledRgbConverter rather than the tiff one.
     */
    public static PixelConverter createPixelConverter(int photometric, int byteOrder, int bitsPerPixel, int bitsPerSample, int max) {
        int numBytes = bitsPerPixel / 8;
        switch (photometric) {
            case 0: // PhotometricInterpretation: white is zero
            case 1: {
                switch (bitsPerPixel) {
                    case 8:
                        return new InvertedGrayConverter(numBytes, byteOrder, photometric, max);
                    case 16:
                        return new ScaledGrayConverter(numBytes, byteOrder, max);
                }
                // other depths fall through to the bitsPerSample switch
            }
            case 2: { // PhotometricInterpretation: RGB
                switch (bitsPerSample) {
                    case 8: {
                        return new com.cytania.reader.tiff.ScaledRgbConverter(numBytes, byteOrder, max);
                    }
                    case 16: {
                        return new ScaledRgbConverter(numBytes, byteOrder, max);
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
