package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The 18-byte header of a TGA file, with the colour map that follows the image ID.
 */
class TargaHeader {
    int idLength;
    int colorMapType;
    /** 1/9 colour-mapped, 2/10 true-colour, 3/11 grey; 9-11 run-length encoded */
    int imageType;
    int colorMapFirstEntry;
    int colorMapLength;
    int colorMapEntrySize;
    int xOrigin, yOrigin;
    int width, height;
    int pixelDepth;
    /** bits 0-3: alpha bits, bit 4: right to left, bit 5: top down */
    int imageDescriptor;
    /** raw colour-map bytes, null without a map */
    byte[] colorMap;
    /** offset of the pixel data */
    long dataOffset;

    TargaHeader(RandomAccessRO ro) throws IOException {
        ro.seek(0);
        idLength = ro.readUnsignedByte();
        colorMapType = ro.readUnsignedByte();
        imageType = ro.readUnsignedByte();
        colorMapFirstEntry = ro.readUnsignedShort();
        colorMapLength = ro.readUnsignedShort();
        colorMapEntrySize = ro.readUnsignedByte();
        xOrigin = ro.readUnsignedShort();
        yOrigin = ro.readUnsignedShort();
        width = ro.readUnsignedShort();
        height = ro.readUnsignedShort();
        pixelDepth = ro.readUnsignedByte();
        imageDescriptor = ro.readUnsignedByte();
        // The image ID field is skipped by its length.
        ro.seek(18 + idLength);
        // The map bytes are read only for colour map type 1 with entries; otherwise colorMap stays
        // null.
        if (colorMapType == 1 && colorMapLength > 0) {
            // Entry sizes are rounded up to whole bytes: 15-bit entries take 2 bytes each, and 256
            // entries of 24 bits take 768 bytes.
            colorMap = new byte[colorMapLength * ((colorMapEntrySize + 7) / 8)];
            ro.readFully(colorMap);
        }
        // The pixel data starts right after the colour map.
        dataOffset = ro.getFilePointer();
    }

    boolean isTopDown() {
        return (imageDescriptor & 0x20) != 0;
    }

    boolean isRightToLeft() {
        return (imageDescriptor & 0x10) != 0;
    }

    int getAlphaBits() {
        return imageDescriptor & 0x0f;
    }
}
