/*
 * Holds a decoded JPEG frame as a grid of MCUs split into per-component ChannelPlane objects, and
 * applies edits to every plane, to a chosen set, or to the subclass's color planes. The
 * constructor reads the component count and sampling factors from the SOF marker, builds one plane
 * per component, then sets the region of interest to the whole MCU grid. setMcu stores an MCU's
 * block array and gives each plane a consecutive range of its blocks; getMcu has each plane write
 * its blocks back into that same array. createMCUImage picks the subclass from the component
 * count.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.SOFMarker;

import java.awt.Rectangle;

abstract class McuImage {
    static {
        String localizedMessage = "".intern();
        unsupportedComponentsMessage = localizedMessage;
    }

    private static String unsupportedComponentsMessage;

    SOFMarker marker;
    Rectangle roi = new Rectangle();
    /**
     * The first index runs up to getMCUsInRow() and the second up to getMCUsInColumn(); entries
     * stay null until setMcu fills them.
     */
    McuBlock[][] mcus;

    /**
     * One plane per frame component, in component order; swapChannels can reorder them, which
     * changes the plane that later index-based calls reach.
     */
    ChannelPlane[] channels;

    protected McuImage(SOFMarker marker) {
        this.marker = marker;
        // Must come before setRoi below, which forwards the region to every plane.
        createChannels();
        mcus = new McuBlock[marker.getMCUsInRow()][marker.getMCUsInColumn()];
        setRoi(null);

    }

    protected void createChannels() {
        channels = new ChannelPlane[marker.getNf()];
        for (int i = 0; i < channels.length; i++) {
            // Each plane gets the grid size plus that component's sampling factors Hi and Vi from
            // the marker.
            channels[i] = new ChannelPlane(marker.getMCUsInRow(), marker.getMCUsInColumn(), marker.css[i].Hi, marker.css[i].Vi);
        }
    }

    public abstract String getChannelName(int channel);

    public Rectangle getRoi() {
        return this.roi;
    }

    public void setRoi(Rectangle rect) {
        if (rect == null) {
            // A null rectangle selects the whole grid: x and y zero, width getMCUsInRow(), height
            // getMCUsInColumn(), counted in MCUs.
            setRoi(0, 0, marker.getMCUsInRow(), marker.getMCUsInColumn());
        } else setRoi(rect.x, rect.y, rect.width, rect.height);

    }

    public void setRoi(int x, int y, int width, int height) {
        roi.x = x;
        roi.y = y;
        roi.width = width;
        roi.height = height;
        // The same region goes to every plane so they stay aligned.
        for (int i = 0; i < channels.length; i++) {
            channels[i].setRoi(x, y, width, height);
        }
    }

    public short[][][] getMcu(int mcuRow, int mcuCol) {
        if (mcus[mcuRow][mcuCol] == null) {
            // an MCU that the data did not hold: no coefficients
            setMcu(mcuRow, mcuCol, new short[marker.getNb()][8][8]);
        }
        short[][][] data = mcus[mcuRow][mcuCol].data;
        int idx = 0;
        // Each plane writes its blocks starting at idx and returns the next free index, so the
        // planes fill consecutive ranges in channel order.
        for (int i = 0; i < channels.length; i++) {
            idx = channels[i].getMcu(mcuRow, mcuCol, data, idx);
        }
        return data;
    }

    /**
     * Replaces any earlier McuBlock at this position; each plane reads its blocks from where the
     * previous plane stopped, so data needs as many 8x8 blocks as the planes use together, which
     * getMcu sizes as getNb().
     */
    public void setMcu(int mcuRow, int mcuCol, short[][][] data) {
        mcus[mcuRow][mcuCol] = new McuBlock();
        mcus[mcuRow][mcuCol].data = data;
        int idx = 0;
        for (int i = 0; i < channels.length; i++) {
            idx = channels[i].setMcu(mcuRow, mcuCol, data, idx);
        }
    }

    public void add(int value) {
        for (int i = 0; i < channels.length; i++) {
            ChannelPlane channel = channels[i];
            channel.add(value);
        }
    }

    public void multiply(double value) {
        for (int i = 0; i < channels.length; i++) {
            ChannelPlane channel = channels[i];
            channel.multiply(value);
        }
    }

    /**
     * The parameter hides the field, so planes are reached through this.channels; a repeated index
     * applies the change again.
     */
    public void multiply(int[] channels, double mul) {
        for (int i = 0; i < channels.length; i++) {
            this.channels[channels[i]].multiply(mul);
        }
    }

    public void multiplyColor(double mul) {
        // Only the planes the subclass lists as color are changed.
        int[] colorIndices = getColorIndices();
        for (int i = 0; i < colorIndices.length; i++) {
            channels[colorIndices[i]].multiply(mul);
        }
    }

    public void setToBlack() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].setToBlack();
        }
    }

    public void setToBlack(int[] channels) {
        for (int i = 0; i < channels.length; i++) {
            this.channels[channels[i]].setToBlack();
        }
    }

    public void setToBlackColor() {
        int[] colorIndices = getColorIndices();
        for (int i = 0; i < colorIndices.length; i++) {
            channels[colorIndices[i]].setToBlack();
        }
    }

    public void invert() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].invert();
        }
    }

    public void invert(int[] channels) {
        for (int i = 0; i < channels.length; i++) {
            this.channels[channels[i]].invert();
        }
    }

    public void invertColor() {
        int[] colorIndices = getColorIndices();
        for (int i = 0; i < colorIndices.length; i++) {
            channels[colorIndices[i]].invert();
        }
    }

    public void horizontaMirror() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].horizontaMirror();
        }
    }

    public void verticalMirror() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].verticalMirror();
        }
    }

    public void rotate90() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].rotate90();
        }
    }

    public void rotate180() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].rotate180();
        }
    }

    public void rotate270() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].rotate270();
        }
    }

    public void diagonalMirrorTLBR() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].diagonalMirrorTLBR();
        }
    }

    public void diagonalMirrorTRBL() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].diagonalMirrorTRBL();
        }
    }

    public void diagonalMirrorTLBR2() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].diagonalMirrorTLBR2();
        }
    }

    public void copy(int dx, int dy, double angle) {
        for (int i = 0; i < channels.length; i++) {
            channels[i].copy(dx, dy, angle);
        }
    }

    public abstract int[] getColorIndices();

    public void add(int[] channels, int value) {
        for (int i = 0; i < channels.length; i++) {
            ChannelPlane channel = this.channels[channels[i]];
            channel.add(value);
        }
    }

    public void addColor(int value) {
        int[] colorIndices = getColorIndices();
        for (int i = 0; i < colorIndices.length; i++) {
            ChannelPlane channel = channels[colorIndices[i]];
            channel.add(value);
        }
    }

    public void copyColor(int dx, int dy, double angle) {
        int[] colorIndices = getColorIndices();
        for (int i = 0; i < colorIndices.length; i++) {
            ChannelPlane channel = channels[colorIndices[i]];
            channel.copy(dx, dy, angle);
        }
    }

    public void copy(int[] chanIndexes, int dx, int dy, double angle) {
        for (int i = 0; i < chanIndexes.length; i++) {
            ChannelPlane channel = channels[chanIndexes[i]];
            channel.copy(dx, dy, angle);
        }
    }

    /**
     * Only the plane references are swapped, so methods that use fixed indices then act on the
     * other component's data.
     */
    public void swapChannels(int from, int to) {
        ChannelPlane p = channels[from];
        channels[from] = channels[to];
        channels[to] = p;
    }

    /**
     * One component gives grayscale, three YCbCr and four the CMYK class; any other count throws a
     * RuntimeException with the count appended to the message.
     */
    public static McuImage createMCUImage(SOFMarker sof) {
        switch (sof.getNf()) {
            case 1:
                return new GrayMcuImage(sof);
            case 3:
                return new YCbCrMcuImage(sof);
            case 4:
                return new CmykMcuImage(sof);
        }
        throw new RuntimeException(unsupportedComponentsMessage + sof.getNf());
    }
}
