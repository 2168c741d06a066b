package com.cytania.reader.bmp;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;

/**
 * Reader for Windows and OS/2 bitmaps: 1, 4, 8, 16, 24 and 32 bits a pixel, RLE8 and RLE4, bit fields,
 * bottom-up and top-down rows.
 */
public class BmpReader extends AbstractImageReader {
    BmpInfoHeader infoHeader;
    /** offset of the pixel data (bfOffBits) */
    int dataOffset;
    /** the palette of an image of up to 8 bits a pixel, else null */
    IndexColorModel palette;
    Rectangle roi;

    public BmpReader(String fileName) throws IOException {
        this(new File(fileName));
    }

    public BmpReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(true).create());
    }

    public BmpReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public BmpReader(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        // Set before any multi-byte read; the signature check below depends on it.
        ro.setByteOrder(18761);
        ro.seek(0);
        // "BM" read as a little-endian short is 0x4d42.
        if (ro.readUnsignedShort() != 0x4d42) {
            throw new IOException("Not a BMP file");
        }
        // Offset 10 of the 14-byte file header holds the pixel data offset; the DIB header starts
        // right after it at 14.
        ro.seek(10);
        dataOffset = ro.readInt();
        infoHeader = new BmpInfoHeader(ro);
        int compression = infoHeader.compression;
        // Checked here so producers never see another compression.
        if (compression != 0 && compression != 1 && compression != 2 && compression != 3 && compression != 6) {
            throw new IOException("Unsupported BMP compression " + compression);
        }
        if (infoHeader.bitCount <= 8) {
            // Core-header palette entries are 3 bytes (B, G, R), the others 4.
            int entrySize = infoHeader.headerSize == 12 ? 3 : 4;
            int size = infoHeader.getPaletteSize();
            if (infoHeader.headerSize == 12) {
                // Core headers give no clrUsed, so the entries are bounded by the room before the
                // pixel data: palette at 26, data at 74 gives 16.
                size = (int) Math.min(size, (dataOffset - infoHeader.paletteOffset) / 3);
            }
            byte[] entries = new byte[size * entrySize];
            ro.seek(infoHeader.paletteOffset);
            ro.readFully(entries);
            byte[][] rgb = new byte[3][size];
            for (int i = 0; i < size; i++) {
                for (int c = 0; c < 3; c++) {
                    // Entries are stored blue first: c = 0 (red) takes byte 2.
                    rgb[c][i] = entries[i * entrySize + 2 - c];
                }
            }
            palette = new IndexColorModel(8, size, rgb[0], rgb[1], rgb[2]);
        }
    }

    public static boolean canRead(byte[] data) {
        // Only two bytes are checked; the constructor checks them again and reads the headers.
        return data != null && data.length >= 2 && data[0] == 'B' && data[1] == 'M';
    }

    int getDataOffset() {
        return dataOffset;
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        int compression = infoHeader.compression;
        // RLE images go through RleRowReader, all others through RawRowReader.
        ImageProducerAdapter producer = compression == 1 || compression == 2
                ? new RleRowReader(ro, getListener(imageIndex), this)
                : new RawRowReader(ro, getListener(imageIndex), this);
        // The producer gets the ROI at creation; a later setROI only replaces the field here.
        producer.setROI(roi);
        return producer;
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        return getProducer(imageIndex);
    }

    public int getWidth(int imageIndex) {
        return infoHeader.width;
    }

    public int getHeight(int imageIndex) {
        return infoHeader.height;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        // A BMP holds one image, so only index 0 is valid.
        if (imageIndex != 0) throw new ArrayIndexOutOfBoundsException();
        this.roi = roi;
    }

    public Rectangle getROI(int imageIndex) {
        if (imageIndex != 0) throw new ArrayIndexOutOfBoundsException();
        return roi;
    }

    public int getChannelCount(int imageIndex) {
        // Four channels only when an alpha mask is set; paletted images count 3.
        return infoHeader.masks[3] != 0 ? 4 : 3;
    }

    public long getAvailableChannels(int imageIndex) {
        // The RGB bits are always added, as every image can be given as RGB.
        return getOriginalChannels(imageIndex) | 1L | 1L << 1 | 1L << 2;
    }

    public long getOriginalChannels(int imageIndex) {
        if (palette != null) {
            // Paletted images report only the palette bit.
            return 0x20000L;
        }
        return 1L | 1L << 1 | 1L << 2 | (infoHeader.masks[3] != 0 ? 0x1000000L : 0);
    }
}
