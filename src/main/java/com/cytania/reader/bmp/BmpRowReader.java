package com.cytania.reader.bmp;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Producer of a BMP image: turns the stored rows that a subclass gives into pixels, top row first.
 * Images of up to 8 bits a pixel and RLE images give palette indices, the others ARGB values.
 */
abstract class BmpRowReader extends ImageProducerAdapter {
    BmpReader reader;
    RandomAccessRO input;
    byte[] rowBuffer;

    BmpRowReader(BmpReader reader, RandomAccessRO ro, ActionListener listener) {
        this.reader = reader;
        this.input = ro;
        setListener(listener);
    }

    public int getWidth() {
        return reader.infoHeader.width;
    }

    public int getHeight() {
        return reader.infoHeader.height;
    }

    /**
     * @param y row in the file's order
     * @return the stored bytes of the row
     */
    protected abstract byte[] getByteRow(int y) throws IOException;

    protected abstract byte[] getByteRow(int y, byte[] buf) throws IOException;

    protected ColorModel createColorModel() {
        if (model == null) {
            // Up to 8 bits or RLE gives palette indices; other images give ARGB values.
            model = reader.palette != null ? reader.palette : ColorModel.getRGBdefault();
        }
        return model;
    }

    protected void loadImage() throws IOException {
        BmpInfoHeader h = reader.infoHeader;
        int w = getWidth(), height = getHeight();
        // RLE rows are expanded to one byte a pixel, so they are taken apart as 8-bit rows.
        int bits = h.compression == 1 || h.compression == 2 ? 8 : h.bitCount;
        ColorModel cm = createColorModel();
        int roiX = roi == null ? 0 : roi.x;
        int roiW = roi == null ? w : roi.width;
        byte[] indices = new byte[w];
        int[] argb = new int[w];
        if (rowBuffer == null) {
            // Made once per producer and sized for a padded stored row.
            rowBuffer = new byte[h.getZeilenLaenge()];
        }
        for (int y = 0; y < height; y++) {
            // Rows outside the ROI are never read; its x range is handled through the setPixels
            // offset.
            if (roi != null && (y < roi.y || y >= roi.y + roi.height)) {
                continue;
            }
            // Unless topDown, file rows run bottom-up: output row y is file row height - 1 - y.
            byte[] row = getByteRow(h.topDown ? y : height - 1 - y);
            if (bits <= 8) {
                for (int x = 0; x < w; x++) {
                    int bit = x * bits;
                    // Pixels are packed from the high bit: at 4 bits, x = 1 starts at bit 4 and
                    // shifts by 8 - 4 - 4 = 0, the low nibble.
                    indices[x] = (byte) ((row[bit >> 3] & 0xff) >> (8 - bits - (bit & 7)) & (1 << bits) - 1);
                }
                // roiW pixels from offset roiX go to x 0, so the ROI's left edge lands at x 0
                // while y stays the image row.
                setPixels(0, y, roiW, 1, cm, indices, roiX, w);
                continue;
            }
            for (int x = 0; x < w; x++) {
                int p = x * bits / 8;
                if (bits == 24) {
                    // 24-bit pixels are stored B, G, R and are always opaque.
                    argb[x] = 0xff000000 | (row[p + 2] & 0xff) << 16 | (row[p + 1] & 0xff) << 8 | (row[p] & 0xff);
                    continue;
                }
                // 16 and 32-bit pixels are little-endian words, split up with the masks.
                int v = (row[p] & 0xff) | (row[p + 1] & 0xff) << 8;
                if (bits == 32) {
                    v |= (row[p + 2] & 0xff) << 16 | (row[p + 3] & 0xff) << 24;
                }
                // No alpha mask means opaque.
                argb[x] = h.masks[3] == 0 ? 0xff000000 : component(v, h.masks[3]) << 24;
                argb[x] |= component(v, h.masks[0]) << 16 | component(v, h.masks[1]) << 8 | component(v, h.masks[2]);
            }
            setPixels(0, y, roiW, 1, cm, argb, roiX, w);
        }
    }

    /**
     * @return the bits of <code>v</code> under <code>mask</code>, scaled to 0..255 and rounded
     */
    private static int component(int v, int mask) {
        if (mask == 0) {
            return 0;
        }
        int shift = Integer.numberOfTrailingZeros(mask);
        // Long arithmetic keeps a mask with the top bit set, such as 0xff000000, unsigned.
        long max = (mask & 0xffffffffL) >>> shift;
        // Example: mask 0x7c00 gives shift 10, max 31; field 16 gives (16 * 255 + 15) / 31 = 132,
        // field 31 gives 255.
        return (int) ((((v & mask & 0xffffffffL) >>> shift) * 255 + max / 2) / max);
    }
}
