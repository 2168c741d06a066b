/*
 * Three-channel McuImage subclass that treats plane 0 as luma and planes 1 and 2 as chroma, with
 * shortcuts that edit a single one of them.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.SOFMarker;

class YCbCrMcuImage extends McuImage {
    static {
        String names[] = new String[3];
        names[0] = "";
        names[1] = "".intern();
        names[2] = "".intern();
        channelNames = names;
    }

    static final String[] channelNames;

    public YCbCrMcuImage(SOFMarker marker) {
        super(marker);
    }

    public int[] getColorIndices() {
        return new int[]{1, 2};
    }

    public String getChannelName(int channel) {
        return channelNames[channel];
    }

    public void copyCb(int dx, int dy, double angle) {
        channels[1].copy(dx, dy, angle);
    }

    public void copyCr(int dx, int dy, double angle) {
        channels[2].copy(dx, dy, angle);
    }

    public void addY(int value) {
        channels[0].add(value);
    }

    public void addCb(int value) {
        channels[1].add(value);
    }

    public void addCr(int value) {
        channels[2].add(value);
    }

    public void multiplyY(double mul) {
        channels[0].multiply(mul);
    }

    /**
     * Overrides the base version but gives the same result, since getColorIndices here lists
     * exactly planes 1 and 2.
     */
    public void multiplyColor(double mul) {
        channels[1].multiply(mul);
        channels[2].multiply(mul);
    }

    public void multiplyCb(double mul) {
        channels[1].multiply(mul);
    }

    public void multiplyCr(double mul) {
        channels[2].multiply(mul);
    }

    public void invertY() {
        channels[0].invert();
    }

    public void invertCb() {
        channels[1].invert();
    }

    public void invertCr() {
        channels[2].invert();
    }


    public void swapColor() {
        // Swaps only the two chroma plane references, so later Cb and Cr calls reach the other
        // plane's data.
        ChannelPlane p = channels[1];
        channels[1] = channels[2];
        channels[2] = p;
    }

    public void removeColor() {
        // Both chroma planes go through ChannelPlane.setToBlack; luma in plane 0 is left
        // untouched.
        channels[1].setToBlack();
        channels[2].setToBlack();
    }
}
