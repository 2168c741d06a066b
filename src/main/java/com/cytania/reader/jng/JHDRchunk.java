package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * JHDR JNG header: size, colour type (8 grey, 10 colour, 12 grey and alpha, 14 colour and alpha), sample depth, compression and interlace of the image and of its alpha channel.
 */
public class JHDRchunk extends AbstractChunk {
    int width;
    int height;
    int colorType;
    int imageSampleDepth;
    int imageCompressionMethod;
    int imageInterlaceMethod;
    int alphaSampleDepth;
    int alphaCompressionMethod;
    int alphaFilterMethod;
    int alphaInterlaceMethod;

    public JHDRchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        // fillData must run before the fields below, which are all read from data.
        super(chunkType, ra, offset, length);
        fillData();
        // The two sizes are four-byte integers at bytes 0 and 4. Bytes 8 to 15 are single bytes.
        width = int32(0);
        height = int32(4);
        // The & 0xff keeps each byte unsigned, 0 to 255.
        colorType = data[8] & 0xff;
        imageSampleDepth = data[9] & 0xff;
        imageCompressionMethod = data[10] & 0xff;
        imageInterlaceMethod = data[11] & 0xff;
        alphaSampleDepth = data[12] & 0xff;
        alphaCompressionMethod = data[13] & 0xff;
        alphaFilterMethod = data[14] & 0xff;
        alphaInterlaceMethod = data[15] & 0xff;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColorType() {
        return colorType;
    }

    public int getImageSampleDepth() {
        return imageSampleDepth;
    }

    public int getImageCompressionMethod() {
        return imageCompressionMethod;
    }

    public int getImageInterlaceMethod() {
        return imageInterlaceMethod;
    }

    public int getAlphaSampleDepth() {
        return alphaSampleDepth;
    }

    public int getAlphaCompressionMethod() {
        return alphaCompressionMethod;
    }

    public int getAlphaFilterMethod() {
        return alphaFilterMethod;
    }

    public int getAlphaInterlaceMethod() {
        return alphaInterlaceMethod;
    }
}
