package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tRNS Transparency: an alpha value for each palette entry (colour type 3), or the one grey value
 * (colour type 0) or RGB value (colour type 2) that is fully transparent.
 */
public class tRNSchunk extends AbstractChunk {
    static int counter;

    int colorType;

    public tRNSchunk(final int type, final RandomAccessRO rnd, final long off, int length, int colorType, int bitDepth) throws IOException {
        super(type, rnd, off, length);
        this.colorType = colorType;
        fillData();
    }

    /**
     * @param r palette index, grey or red sample at the image's bit depth
     * @return the alpha value, 0 to 255
     */
    public int getAlpha(int r, int g, int b) {
        switch (colorType) {
            case PNGchunk.PALETTE:
                // A tRNS chunk may be shorter than the palette; entries past its data are fully
                // opaque.
                return r < data.length ? data[r] & 0xff : 255;
            case PNGchunk.GRAYSCALE:
                // Colour type 0: only the sample equal to the value at data offset 0 is
                // transparent.
                return r == int16(0) ? 0 : 255;
            case PNGchunk.COLOR:
                // Colour type 2: all three samples must match the values at offsets 0, 2 and 4;
                // any other pixel is opaque.
                return r == int16(0) && g == int16(2) && b == int16(4) ? 0 : 255;
            default:
                return 255;
        }
    }
}
