package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The DIB header of a BMP file (12-byte OS/2 core header, 40-byte info header, 52/56-byte, 64-byte OS/2,
 * 108-byte V4 and 124-byte V5 headers), with the bit-field masks that follow a 40-byte header.
 */
class BmpInfoHeader {
    int headerSize;
    int width;
    /** absolute height */
    int height;
    /** rows stored from the top (negative height in the file) */
    boolean topDown;
    int planes;
    int bitCount;
    /** 0 = RGB, 1 = RLE8, 2 = RLE4, 3 = bit fields, 6 = bit fields with alpha */
    int compression;
    int sizeImage;
    int xPelsPerMeter, yPelsPerMeter;
    int clrUsed, clrImportant;
    /** red, green, blue and alpha masks of 16 and 32-bit pixels */
    int[] masks = new int[4];
    /** offset of the palette */
    long paletteOffset;

    /**
     * Reads the header at the current position (right after the 14-byte file header).
     */
    BmpInfoHeader(RandomAccessRO ro) throws IOException {
        long start = ro.getFilePointer();
        // Read in the byte order the caller set on ro.
        headerSize = ro.readInt();
        // The 12-byte core header has 16-bit sizes and no compression field, so compression stays
        // 0 (RGB).
        if (headerSize == 12) {
            width = ro.readUnsignedShort();
            // Read signed: a negative height marks rows stored from the top.
            height = ro.readShort();
            planes = ro.readUnsignedShort();
            bitCount = ro.readUnsignedShort();
        } else {
            width = ro.readInt();
            height = ro.readInt();
            planes = ro.readUnsignedShort();
            bitCount = ro.readUnsignedShort();
            compression = ro.readInt();
            sizeImage = ro.readInt();
            xPelsPerMeter = ro.readInt();
            yPelsPerMeter = ro.readInt();
            clrUsed = ro.readInt();
            clrImportant = ro.readInt();
        }
        topDown = height < 0;
        height = Math.abs(height);
        // headerSize counts its own 4 bytes, so start + headerSize is the first byte after the
        // header.
        paletteOffset = start + headerSize;
        if (compression == 3 || compression == 6) {
            // masks inside a 52-byte or longer header, or after a 40-byte one
            int count = headerSize >= 56 ? 4 : headerSize == 52 || compression == 3 ? 3 : 4;
            for (int i = 0; i < count; i++) {
                masks[i] = ro.readInt();
            }
            // Only after a 40-byte header do the masks lie outside it and push the palette back.
            if (headerSize == 40) {
                paletteOffset += count * 4;
            }
        } else if (bitCount == 16) {
            // Without bit fields, 16-bit pixels are 5-5-5 and 32-bit ones 8-8-8; alpha mask 0
            // means opaque.
            masks = new int[] {0x7c00, 0x3e0, 0x1f, 0};
        } else if (bitCount == 32) {
            masks = new int[] {0xff0000, 0xff00, 0xff, 0};
        }
    }

    /**
     * @return bytes of a stored row, rows padded to 4 bytes; RLE rows hold one byte a pixel
     */
    int getZeilenLaenge() {
        int bits = compression == 1 || compression == 2 ? 8 : bitCount;
        // Example: width 10 at 24 bits is 240 bits, (240 + 31) / 32 * 4 = 32 bytes.
        return (width * bits + 31) / 32 * 4;
    }

    /**
     * @return the entries of the palette of an image of up to 8 bits a pixel: those used, else 1 << bitCount
     */
    int getPaletteSize() {
        // clrUsed 0 means a full palette (256 entries at 8 bits); a larger clrUsed is capped at 1
        // << bitCount.
        return clrUsed == 0 ? 1 << bitCount : Math.min(clrUsed, 1 << bitCount);
    }
}
