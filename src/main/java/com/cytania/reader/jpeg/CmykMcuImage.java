/*
 * Four-channel McuImage subclass, chosen by createMCUImage for four-component frames, that names
 * its channels and picks which ones the color methods edit.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.SOFMarker;

class CmykMcuImage extends McuImage {

    static final String[] channelNames = {"", "", "", ""};

    public CmykMcuImage(SOFMarker marker) {
        super(marker);
    }

    public int[] getColorIndices() {
        // Index 0 keeps Java's default zero, so the result is {0, 1, 2}.
        int indices[] = new int[3];
        indices[1] = 1;
        indices[2] = 2;
        return indices;
    }

    public String getChannelName(int channel) {
        return channelNames[channel];
    }
}
