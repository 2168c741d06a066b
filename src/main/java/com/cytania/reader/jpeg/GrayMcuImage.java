/*
 * Single-channel McuImage subclass that createMCUImage builds for one-component frames.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.SOFMarker;

class GrayMcuImage extends McuImage {

    static final String[] channelNames = {""};

    public GrayMcuImage(SOFMarker marker) {
        super(marker);
    }

    /**
     * No channel counts as color, so every McuImage method driven by getColorIndices does nothing
     * here.
     */
    public int[] getColorIndices() {
        return new int[] {};
    }

    public String getChannelName(int channel) {
        return channelNames[channel];
    }
}
