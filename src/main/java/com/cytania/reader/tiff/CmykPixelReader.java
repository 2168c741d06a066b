/*
 * Turns packed CMYK samples of bpp bytes each into ints, one per pixel. When the shared cmyk
 * switch is on, the bytes are kept as CMYK with K in the top byte. Otherwise they become ARGB by
 * subtracting ink from 255, with alpha taken from a fifth byte or fixed at 255.
 */
package com.cytania.reader.tiff;

public class CmykPixelReader extends PackedPixelConverter {

    public CmykPixelReader(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }

    /**
     * Pixel i is read from src at dp + i * bpp and stored in dst[i], so dp offsets only the
     * source; dst must hold at least length entries.
     */
    public int[] convert(int[] dst, int dp, byte[] src, int length) {
        boolean debug = IFDEntryMeta.debugFlag;
        if (cmyk) {
            // with the flag set the first pixel is converted before the bound is checked
            for (int i = 0; (debug && i == 0) || i < length; i++) {
                dst[i] = readInt49_cmyk(src, dp + i * bpp);
            }
            if (!debug) {
                return dst;
            }
        }
        for (int i = 0; (debug && i == 0) || i < length; i++) {
            dst[i] = readInt49(src, dp + i * bpp);
        }
        return dst;
    }

    protected int readInt49(byte[] b, int pos) {
        int a = 255;
        // Only five-byte pixels carry alpha; four-byte pixels stay fully opaque.
        if (bpp == 5) {
            a = b[pos + 4] & 0xff;
        }
        int c = b[pos] & 0xFF;
        int m = b[pos + 1] & 0xFF;
        int y = b[pos + 2] & 0xFF;
        int k = b[pos + 3] & 0xFF;
        // Each channel is 255 minus its ink plus black, clamped to 0..255: c=100, k=50 gives
        // r=105, while c=200, k=100 gives -45 and thus 0.
        final int r0 = 255 - (k + c);

        int r = r0 > 255 ? 255 : r0 < 0 ? 0 : r0;
        final int g0 = 255 - (k + m);

        int g = g0 > 255 ? 255 : g0 < 0 ? 0 : g0;
        final int b0 = 255 - (k + y);

        int bl = b0 > 255 ? 255 : b0 < 0 ? 0 : b0;
        final int rg = (r << 16) + (g << 8) + bl;
        return (a << 24) | rg;
    }

    protected int readInt49_cmyk(byte[] b, int pos) {
        int c = b[pos] & 0xFF;
        int m = b[pos + 1] & 0xFF;
        int y = b[pos + 2] & 0xFF;
        int k = b[pos + 3] & 0xFF;
        // The + operators bind tighter than |, but the four bytes do not overlap, so the int holds
        // K, C, M, Y from high byte to low.
        return (k << 24) | (c << 16) + (m << 8) + y;
    }
    /**
     * Read once per instance at construction, so later changes to ColorModels.cmyk do not affect
     * an existing reader.
     */
    boolean cmyk = ColorModels.cmyk;
}
