package com.cytania.reader.tiff;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

/**
 * Chooses the pixel converter for a photometric interpretation and depth.
 */
public class ColorModels {

    /** set while a converter for the alpha channel is asked for */
    static boolean alphaChannel;

    /** true: CMYK pixels are passed on as k, c, m, y bytes; false: they are converted to RGB */
    static boolean cmyk;

    /**
     * An identity ramp, so the 8-bit grey model maps index i to grey i.
     */
    static final byte[] grayRamp = new byte[256];

    static {
        for (int i = 0; i < grayRamp.length; i++) {
            grayRamp[i] = (byte) i;
        }
    }

    static ColorModel grayColorModel = new IndexColorModel(8, 256, grayRamp, grayRamp, grayRamp);

    /**
     * @param photometric PhotometricInterpretation
     * @param byteOrder   0x4949 (II) or 0x4D4D (MM)
     * @param bipp        bits per pixel
     * @param bips        bits per sample
     * @param colorMap    the ColorMap of a palette image, else null
     * @return the converter, or null when the kind of pixels has none
     */
    static PixelConverter createPixelConverter(int photometric, int byteOrder, int bipp, int bips, short[] colorMap) {
        // Bytes per pixel, truncated: 24 bits give 3; depths below 8 give 0 and go to
        // BitsConverter.
        int bpp = bipp / 8;
        PixelConverter converter = null;
        switch (photometric) {
            // 0 is WhiteIsZero and 1 is BlackIsZero.
            case 0:
            case 1:
                // Depths below 8 bits per pixel are packed and need BitsConverter.
                if (bipp < 8) {
                    converter = new BitsConverter(bipp, photometric);
                } else if (bips == 8) {
                    converter = new GrayPixelConverter(bpp, byteOrder, photometric);
                } else if (bips == 16) {
                    converter = new AlphaGrayConverter(bpp, byteOrder);
                }
                break;
            case 2:
                if (bips == 8) {
                    converter = new RgbConverter(bpp, byteOrder);
                } else if (bips == 16) {
                    converter = new BasePixelConverter(bpp, byteOrder);
                }
                break;
            case 3:
                // Palette images use the palette whatever their depth.
                converter = new IndexedPixelConverter(bips, new PaletteTable(colorMap));
                break;
            case 5:
                if (bips == 8) {
                    converter = new CmykConverter(bpp, byteOrder);
                } else if (bips == 16) {
                    converter = new InvertedCmykReader(bpp, byteOrder);
                }
                break;
            // 8 is CIELab; only 8-bit samples have a converter.
            case 8:
                if (bips == 8) {
                    converter = new LabPixelReader(bpp, byteOrder);
                }
                break;
        }
        // Combinations without a converter return null.
        return swapped(converter, byteOrder, bips);
    }

    /**
     * The 16-bit converters read samples low byte first; for MM files the bytes of each sample are
     * swapped before they are converted.
     */
    public static PixelConverter swapped(final PixelConverter converter, int byteOrder, int bips) {
        // Only 16-bit samples in MM order need their bytes swapped.
        if (converter == null || bips != 16 || byteOrder != 0x4D4D) {
            return converter;
        }
        return new PixelConverter() {
            byte[] swap(byte[] data) {
                // Works on a copy, so the caller's buffer is left as it was. An odd trailing byte
                // stays where it is.
                byte[] ret = data.clone();
                for (int i = 0; i < ret.length - 1; i += 2) {
                    ret[i] = data[i + 1];
                    ret[i + 1] = data[i];
                }
                return ret;
            }

            public int[] convert(int[] dst, int off, byte[] src, int count) {
                return converter.convert(dst, off, swap(src), count);
            }

            public byte[] convert(byte[] dst, int off, byte[] src, int count) {
                return converter.convert(dst, off, swap(src), count);
            }

            public byte[] getChannel(byte[] dst, int off, byte[] src, int count, int channel) {
                return converter.getChannel(dst, off, swap(src), count, channel);
            }

            public short[] getChannel(short[] dst, int off, byte[] src, int count, int channel) {
                return converter.getChannel(dst, off, swap(src), count, channel);
            }

            public ColorModel getColorModel() {
                return converter.getColorModel();
            }

            public int getAlphaType() {
                return converter.getAlphaType();
            }

            public void setAlphaType(int alphaType) {
                converter.setAlphaType(alphaType);
            }
        };
    }

    /**
     * Gray pixels of 1, 2 or 4 bits, packed from the high bit down. The offset given to the converting
     * methods counts pixels. Photometric 0 means white is zero.
     */
    public static class BitsConverter implements PixelConverter {
        int bits;
        int photometric;
        IndexColorModel colorModel;
        int alphaType;

        public BitsConverter(int bits, int photometric) {
            this.bits = bits;
            this.photometric = photometric;
            // 1 bit gives 2 entries, 4 bits give 16.
            int n = 1 << bits;
            byte[] ramp = new byte[n];
            for (int i = 0; i < n; i++) {
                ramp[i] = (byte) (gray(i) & 0xFF);
            }
            colorModel = new IndexColorModel(8, n, ramp, ramp, ramp);
        }

        int gray(int value) {
            int max = (1 << bits) - 1;
            // Example: the 2-bit value 1 gives 1 * 255 / 3 = 85; photometric 0 inverts it to 170.
            int g = value * 255 / max;
            return photometric == 0 ? 255 - g : g;
        }

        int sample(byte[] src, int index) {
            int bit = index * bits;
            // Packed from the high bit: with 2 bits, index 5 starts at bit 10, in byte 1, shifted
            // right by 8 - 2 - 2 = 4.
            return (src[bit >> 3] & 0xFF) >> (8 - bits - (bit & 7)) & ((1 << bits) - 1);
        }

        public int[] convert(int[] dst, int off, byte[] src, int count) {
            // off counts pixels in src, while dst is always filled from 0.
            for (int i = 0; i < count; i++) {
                int g = gray(sample(src, off + i));
                dst[i] = 0xFF000000 | g << 16 | g << 8 | g;
            }
            return dst;
        }

        /** one color model index a byte */
        public byte[] convert(byte[] dst, int off, byte[] src, int count) {
            // count is limited to the pixels src holds: 3 bytes of 4-bit pixels hold 6, which
            // leaves 4 after an off of 2.
            count = Math.min(count, src.length * 8 / bits - off);
            for (int i = 0; i < count; i++) {
                dst[i] = (byte) sample(src, off + i);
            }
            return dst;
        }

        public byte[] getChannel(byte[] dst, int off, byte[] src, int count, int channel) {
            for (int i = 0; i < count; i++) {
                dst[i] = (byte) gray(sample(src, off + i));
            }
            return dst;
        }

        public short[] getChannel(short[] dst, int off, byte[] src, int count, int channel) {
            for (int i = 0; i < count; i++) {
                dst[i] = (short) gray(sample(src, off + i));
            }
            return dst;
        }

        public ColorModel getColorModel() {
            return colorModel;
        }

        public int getAlphaType() {
            return alphaType;
        }

        public void setAlphaType(int alphaType) {
            this.alphaType = alphaType;
        }
    }
}
