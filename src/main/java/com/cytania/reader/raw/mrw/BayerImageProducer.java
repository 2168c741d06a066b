/*
 * Streams the raw sensor samples of an MRW reader, clipped to its region of interest, to an
 * ImageConsumer as 12-bit indexed pixels, one row per setPixels call. The constructor fixes the
 * region, the bounds and the reusable row buffers, so a region set on the reader later does not
 * reach this producer. startProduction sends the dimensions, CFA phase, color model and hints,
 * then every row, then imageComplete.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Produces the raw 12 bit sensor data of a MRW file row by row as an indexed image.
 */
public class BayerImageProducer implements ImageProducer {
    MRWReader reader;
    Rectangle roi;
    RandomAccessRO input;
    char[] rowBuffer;
    int[] pixels;
    int roiX;
    int roiY;
    int width;
    int height;
    /**
     * Maps each 12-bit sample to an 8-bit gray level on a square-root curve, floor(sqrt(16 * i)),
     * so 4 gives 8, 1024 gives 128 and 4095 gives 255.
     */
    private static byte[] sqrtTable = new byte[4096];
    IndexColorModel colorModel = new IndexColorModel(12, 4096, sqrtTable, sqrtTable, sqrtTable);

    static {
        for (int i = 0; i < sqrtTable.length; i++) {
            sqrtTable[i] = (byte) Math.sqrt(16 * i);
        }
    }

    public BayerImageProducer(MRWReader reader) throws IOException {
        this.reader = reader;
        this.roi = reader.roi;
        input = new UIOStreamBuilder(reader.getInput()).create();

        initBounds();
    }

    public void addConsumer(ImageConsumer ic) {
    }

    public boolean isConsumer(ImageConsumer ic) {
        return false;
    }

    public void removeConsumer(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
        ic.setDimensions(width, height);
        // the rows count from the region's corner: the sensor's RGGB pattern as it starts there
        Hashtable properties = new Hashtable();
        // Each entry is the column parity plus the row parity of one cell of the 2x2 pattern, in
        // the order (0,0), (1,0), (0,1), (1,1); a corner at 0,0 gives {0,1,1,2}, one at x=1, y=0
        // gives {1,0,2,1}.
        properties.put(BilinearBayerFilter.CFA_PATTERN, new int[]{(roiX & 1) + (roiY & 1), (~roiX & 1) + (roiY & 1),
                (roiX & 1) + (~roiY & 1), (~roiX & 1) + (~roiY & 1)});
        ic.setProperties(properties);
        ic.setColorModel(colorModel);
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES);
        for (int y = roiY; y < roiY + height; y++) {
            try {
                // A row that fails to read is printed and not delivered, but the remaining rows
                // and imageComplete still follow.
                readRow(ic, y);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }

    private void initBounds() {
        int ccdWidth = reader.getCCDWidth();
        int ccdHeight = reader.getCCDHeight();
        // Clipping keeps reads inside the sensor data: (-10,0,100,50) on a 3000x2000 sensor
        // becomes (0,0,90,50), and a region wholly outside gives a negative size, clamped to 0.
        Rectangle area = roi == null ? null : roi.intersection(new Rectangle(0, 0, ccdWidth, ccdHeight));
        roiX = area == null ? 0 : area.x;
        roiY = area == null ? 0 : area.y;
        width = area == null ? ccdWidth : Math.max(0, area.width);
        height = area == null ? ccdHeight : Math.max(0, area.height);

        rowBuffer = new char[width];
        pixels = new int[width];
    }

    char[] readRow(ImageConsumer ic, int y) throws IOException {
        // each sample takes 2 bytes
        long offs = reader.dataOffset + 2 * (y * reader.getCCDWidth() + roiX);
        input.seek(offs);
        input.readFully(rowBuffer);

        for (int i = 0; i < rowBuffer.length; i++) {
            // The mask keeps each sample unsigned, as an index into the 4096-entry color model.
            pixels[i] = rowBuffer[i] & 0xFFFF;
        }

        ic.setPixels(0, y - roiY, roi == null ? reader.getWidth(0) : width, 1, colorModel, pixels, 0, pixels.length);

        return rowBuffer;
    }
}
