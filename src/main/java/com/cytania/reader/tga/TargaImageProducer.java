package com.cytania.reader.tga;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RandomAccessInputStream;
import com.cytania.uio.io.TargaRLEInputStream;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Decodes the pixels of a TGA file (colour-mapped, true-colour and grey, raw or run-length encoded) to ARGB rows.
 */
class TargaImageProducer extends ImageProducerAdapter {
    private final TargaReader reader;

    TargaImageProducer(TargaReader reader, ActionListener l) {
        this.reader = reader;
        setListener(l);
        setROI(reader.roi);
    }

    public int getWidth() {
        return reader.header.width;
    }

    public int getHeight() {
        return reader.header.height;
    }

    protected void loadImage() throws IOException {
        TargaHeader h = reader.header;
        RandomAccessRO ro = reader.getInput();
        // Bytes per pixel are rounded up, so 15-bit pixels take 2 bytes.
        int w = h.width, height = h.height, bpp = (h.pixelDepth + 7) / 8;
        byte[] data = new byte[w * height * bpp];
        // Types 9 to 11 are run-length encoded and unpacked into the same buffer.
        if (h.imageType > 8) {
            IOutils.readFully(new TargaRLEInputStream(new RandomAccessInputStream(ro, h.dataOffset), bpp), data);
        } else {
            ro.seek(h.dataOffset);
            ro.readFully(data);
        }
        // & 7 maps the encoded types 9 to 11 onto 1 to 3.
        int type = h.imageType & 7;
        // Alpha is kept when the descriptor gives alpha bits or the colour map holds 32-bit
        // entries, unless alpha is ignored.
        boolean alpha = !reader.isIgnoreAlpha() && (h.getAlphaBits() != 0 || type == 1 && h.colorMapEntrySize == 32);
        int roiX = roi == null ? 0 : roi.x;
        int roiW = roi == null ? w : roi.width;
        int[] row = new int[w];
        for (int y = 0; y < height; y++) {
            // Rows outside the ROI are skipped.
            if (roi != null && (y < roi.y || y >= roi.y + roi.height)) {
                continue;
            }
            // Rows are stored bottom up unless the top-down bit is set.
            int fileRow = h.isTopDown() ? y : height - 1 - y;
            for (int x = 0; x < w; x++) {
                int p = (fileRow * w + (h.isRightToLeft() ? w - 1 - x : x)) * bpp;
                int v = 0;
                for (int i = 0; i < bpp; i++) {
                    // Pixel bytes are little-endian.
                    v |= (data[p + i] & 0xff) << 8 * i;
                }
                int argb;
                if (type == 1) {
                    // The stored index counts from the map's first entry, so that entry's number
                    // is subtracted.
                    argb = reader.pixelDecoder.getRGB(v - h.colorMapFirstEntry);
                } else if (type == 3) {
                    // The low byte is the grey level and a second byte is alpha.
                    argb = (v >> 8 & 0xff) << 24 | (v & 0xff) * 0x010101;
                } else {
                    argb = bpp == 2 ? Pixel16Decoder.toRGB(v) : v;
                }
                // Without alpha every pixel is made opaque.
                row[x] = alpha ? argb : argb | 0xff000000;
            }
            // Only the ROI columns are sent, starting at roiX in the full-width row.
            setPixels(0, y, roiW, 1, ColorModel.getRGBdefault(), row, roiX, w);
        }
    }
}
