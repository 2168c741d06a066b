/*
 * Reads the image stored as channel planes laid end to end after the reader's dataOffset and sends
 * it, row by row, to AWT image consumers. Both constructors copy size, depth, mode, input and
 * offset from the PSDReader, choose which planes to read, build a PlanarPixelConverter and
 * allocate one row buffer per output channel. loadImage walks the rows of the region of interest:
 * readRow seeks to the same row in each selected plane, fills the buffers and converts them to
 * ints, and writeRows passes that row to setPixels.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

class RawCompositeProducer extends ImageProducerAdapter {
    int[] pixelRow;
    Object[] channelBuffers;
    int outputChannels;
    int rowBytes;
    int planeSize;

    RandomAccessRO input;
    long dataOffset;
    int imageChannels;
    int[] channelIndices;
    PlanarPixelConverter pixelConverter;

    protected int imageWidth;
    protected int imageHeight;
    protected int depth;
    protected int mode;

    PSDReader reader;

    public RawCompositeProducer(PSDReader r, ActionListener listener) {
        setListener(listener);
        this.reader = r;
        imageChannels = r.header.getChannels();
        // Takes the last entry of regionsOfInterest; a null entry makes loadImage and writeRows
        // cover the whole image.
        roi = r.regionsOfInterest[r.getImageCount() - 1];
        imageWidth = r.header.getWidth();
        imageHeight = r.header.getHeight();
        this.depth = r.header.getDepth();
        mode = r.header.getMode();
        input = r.getInput();
        dataOffset = r.dataOffset;

        pixelConverter = PixelConverterFactory.createPixelConverter(mode, depth, r.colorModeData.colors);

        // Must run before the buffers are allocated, because it sets outputChannels, which sizes
        // channelBuffers.
        selectLayout();
        pixelRow = new int[imageWidth];
        channelBuffers = new Object[outputChannels];
        // Rounds bits up to whole bytes: width 10 at depth 1 gives (10 + 7) / 8 = 2 bytes, and
        // width 100 at depth 16 gives 200.
        rowBytes = (imageWidth * depth + 7) / 8;
        for (int i = 0; i < channelBuffers.length; i++) {
            channelBuffers[i] = new byte[rowBytes];
        }
        // Bytes in one channel's plane; readRow multiplies it by a plane index to jump between
        // planes.
        planeSize = rowBytes * imageHeight;
    }

    private void selectLayout() {
        mode = reader.header.getMode();
        // Modes 0, 1, 2, 7 and 8 read plane 0, modes 3 and 9 read planes 0 to 2, and mode 4 reads
        // planes 0 to 3; element 0 is left at its default of 0.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
                outputChannels = 1;
                channelIndices = new int[1];
                break;
            case 3:
            case 9:
                outputChannels = 3;

                channelIndices = new int[3];
                channelIndices[1] = 1;
                channelIndices[2] = 2;
                break;
            case 4:
                outputChannels = 4;

                channelIndices = new int[4];
                channelIndices[1] = 1;
                channelIndices[2] = 2;
                channelIndices[3] = 3;
                break;
        }
    }

    public RawCompositeProducer(PSDReader r, int ch, ActionListener listener) {
        setListener(listener);
        imageChannels = r.header.getChannels();
        int layerIndex = r.getImageCount() - 1;

        roi = r.regionsOfInterest[layerIndex];
        imageWidth = r.header.getWidth();
        imageHeight = r.header.getHeight();
        this.depth = r.header.getDepth();
        mode = 1;
        outputChannels = 1;
        input = r.getInput();
        dataOffset = r.dataOffset;
        reader = r;

        // The expression evaluates to 120; only that value picks the header mode's full layout
        // with an inverted converter, and any other ch keeps mode 1 and reads just plane ch.
        if (ch == ((1L << 3) | ((0x01 << 3) | (0x01 << 3) << 1) | (((0x01 << 3) << 1) << 1) | ((((0x01 << 3) << 1) << 1) << 1))) {
            PixelConverterFactory.inverted = true;
            // Rereads mode from the header, replacing the 1 set above, and fills channelIndices so
            // the null check below is skipped.
            this.selectLayout();
        }

        pixelConverter = PixelConverterFactory.createPixelConverter(mode, depth, reader.colorModeData.colors);
        // inverted is a static flag read by the factory, so it is cleared as soon as this
        // converter exists.
        PixelConverterFactory.inverted = false;
        if (channelIndices == null) {
            channelIndices = new int[]{ch};
        }
        pixelRow = new int[imageWidth];
        channelBuffers = new Object[outputChannels];
        rowBytes = (imageWidth * depth + 7) / 8;
        for (int i = 0; i < channelBuffers.length; i++) {
            channelBuffers[i] = new byte[rowBytes];
        }
        planeSize = rowBytes * imageHeight;
    }

    protected void readRow(int[] pixels, int y) throws IOException {
        for (int chi = 0; chi < channelBuffers.length; chi++) {
            // calculate offset
            long offset = dataOffset + 2 + (long) planeSize * channelIndices[chi] + rowBytes * y;
            input.seek(offset);
            byte[] buf = (byte[]) channelBuffers[chi];
            input.readFully(buf);
        }
        // The converter receives the buffers in channelIndices order.
        pixelConverter.convert(pixels, 0, channelBuffers, pixels.length);
    }

    private void writeRows(int[] rowBuffer, int y) {
        for (int i = 0, size = 1; i < size; i++) {
            int width = roi == null ? imageWidth : roi.width;
            int x = roi == null ? 0 : roi.x;
            // Sends one row: the source starts at roi.x within the row while the destination x is
            // 0, so the region's left edge lands at column 0 and y stays the absolute row.
            setPixels(0, y + i, width, 1, ColorModel.getRGBdefault(), rowBuffer, i * imageWidth + x, imageWidth);
        }
    }

    public void setChannelToRead(int channel) {
        super.setChannelToRead(channel);
        this.channelIndices = new int[]{channel};
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    protected void loadImage() throws IOException {
        int top = (roi == null) ? 0 : roi.y;
        int bottom = (roi == null) ? imageHeight : roi.y + roi.height;

        // Covers rows from roi.y up to, but not including, roi.y + roi.height.
        for (int y = top; y < bottom; y++) {
            readRow(pixelRow, y);
            writeRows(pixelRow, y);
        }
    }
}
