package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The bKGD chunk specifies a default background color to present the image against.
 * <p/>
 * For color type 3 (indexed color), the value is the palette index of the intended background color.
 */
public class bKGDchunk extends AbstractChunk {
    public static final java.lang.String NAME = "".intern();
    short[] color;

    public bKGDchunk(int type, byte[] source, int colorType, long fp) {
        super(type, source, fp);
        parseColor(colorType, source);
    }

    public bKGDchunk(int type, RandomAccessRO raf, int colorType, long fp, int length) throws IOException {
        super(type, raf, fp, length);
        fillData();
        parseColor(colorType, data);
    }

    private void parseColor(int colorType, byte[] source) {
        switch (colorType) {
            case PNGchunk.GRAYSCALE:
            case PNGchunk.GRAYSCALE | PNGchunk.HAS_ALPHA:
                //greyscale
                color = new short[1];
                color[0] = (short) (((source[0] & 0xff) << 8) | (source[1] & 0xff));
                break;
            case PNGchunk.PALETTE:
                //'index' must be written to this array
                color = new short[1];
                color[0] = (short) (source[0] & 0xff);
                break;
            case PNGchunk.COLOR:
            case PNGchunk.COLOR | PNGchunk.HAS_ALPHA:
                color = new short[3];
                color[0] = (short) (((source[0] & 0xff) << 8) | (source[1] & 0xff)); //r
                color[1] = (short) (((source[2] & 0xff) << 8) | (source[3] & 0xff)); //g
                color[2] = (short) (((source[4] & 0xff) << 8) | (source[5] & 0xff)); //b
                break;
        }
    }

    public short[] getColor() {
        short[] a = new short[color.length];
        System.arraycopy(color, 0, a, 0, color.length);
        return a;
    }
}
