package com.cytania.reader.tiff;

import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Produces the samples of an uncompressed color filter array image (photometric 32803) row by row,
 * one 12-bit value a pixel, with a gray IndexColorModel. Samples of 8 to 16 bits are read, packed high
 * bit first, 16-bit ones in the file's byte order. The CFAPattern tag (33422) goes to the consumer as the
 * property {@link BilinearBayerFilter#CFA_PATTERN}. Rows keep their y in the image, as an
 * ImageProducerAdapter with a region of interest expects them.
 */
class RawBayerProducer implements ImageProducer {

    RandomAccessRO in;
    ImageFileDirectory ifd;
    int byteOrder;
    Rectangle roi;
    /** the camera model, from IFD0 */
    String model;
    int processType;

    static IndexColorModel colorModel;

    static {
        // A gray ramp from 12-bit index to 8-bit level that drops the low four bits: 4095 gives
        // 255, 16 gives 1.
        byte[] ramp = new byte[4096];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = (byte) (i >> 4);
        }
        colorModel = new IndexColorModel(12, 4096, ramp, ramp, ramp);
    }

    RawBayerProducer(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, Rectangle roi, String model) {
        this.in = in;
        this.ifd = ifd;
        this.byteOrder = byteOrder;
        this.roi = roi;
        this.model = model;
    }

    void setProcessType(int processType) {
        this.processType = processType;
    }

    /**
     * No consumers are kept, so startProduction serves only the consumer passed to it.
     */
    public void addConsumer(ImageConsumer ic) {
    }

    public boolean isConsumer(ImageConsumer ic) {
        return false;
    }

    public void removeConsumer(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
        int width = ifd.getImageWidth();
        int height = ifd.getImageHeight();
        // The region of interest is clipped to the image before its size goes to the consumer.
        Rectangle area = new Rectangle(0, 0, width, height);
        if (roi != null) {
            area = area.intersection(roi);
        }
        ic.setDimensions(area.width, area.height);
        Hashtable properties = new Hashtable();
        IFDEntry pattern = ifd.getEntry(IFDEntryMeta.NEFCFAPattern);
        try {
            // Only a 4-byte pattern, one 2x2 cell, is passed on; anything else leaves the
            // properties empty.
            if (pattern != null && pattern.getValue() instanceof byte[] && ((byte[]) pattern.getValue()).length == 4) {
                byte[] p = (byte[]) pattern.getValue();
                properties.put(BilinearBayerFilter.CFA_PATTERN, new int[]{p[0], p[1], p[2], p[3]});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ic.setProperties(properties);
        ic.setColorModel(colorModel);
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS);
        int bits = ifd.getBitsPerSample()[0];
        // Rows round up to whole bytes: width 3 at 12 bits is 36 bits, so 5 bytes.
        int rowBytes = (width * bits + 7) / 8;
        int rowsPerStrip = ifd.getRowsPerStrip();
        int[] stripOffsets = ifd.getStripOffsets();
        byte[] row = new byte[rowBytes];
        int[] pixels = new int[area.width];
        try {
            for (int y = area.y; y < area.y + area.height; y++) {
                // A row is found by its strip and its place in the strip, with rows rowBytes
                // apart; the long keeps the product from overflowing int.
                in.seek(stripOffsets[y / rowsPerStrip] + (long) (y % rowsPerStrip) * rowBytes);
                in.readFully(row);
                for (int i = 0; i < pixels.length; i++) {
                    int v = sample(row, area.x + i, bits);
                    // Every depth is scaled to 12 bits: 14-bit 16383 becomes 4095, and 8-bit 255
                    // becomes 4080.
                    pixels[i] = bits > 12 ? v >> (bits - 12) : v << (12 - bits);
                }
                ic.setPixels(0, y, area.width, 1, colorModel, pixels, 0, area.width);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read ends with IMAGEERROR instead of STATICIMAGEDONE.
            ic.imageComplete(ImageConsumer.IMAGEERROR);
            return;
        }
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    int sample(byte[] row, int x, int bits) {
        if (bits == 16) {
            // 16-bit samples follow the file's byte order; with II the first byte is the low one.
            int hi = row[2 * x] & 0xFF;
            int lo = row[2 * x + 1] & 0xFF;
            return byteOrder == 0x4949 ? lo << 8 | hi : hi << 8 | lo;
        }
        // Other depths are read bit by bit, high bit first: at 12 bits, x 1 takes the low half of
        // byte 1 and all of byte 2.
        int v = 0;
        for (int b = x * bits, end = b + bits; b < end; b++) {
            v = v << 1 | (row[b >> 3] >> (7 - (b & 7))) & 1;
        }
        return v;
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
}
