package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * MHDR MNG header: frame size, ticks per second, nominal layer and frame count, play time, simplicity profile.
 */
public class MHDRchunk extends AbstractChunk {
    int frameWidth;
    int frameHeight;
    int ticksPerSecond;
    int nominalLayerCount;
    int nominalFrameCount;
    int nominalPlayTime;
    int simplicityProfile;

    public MHDRchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        // All fields are big-endian 32-bit values at offsets 0 to 24, so 28 bytes are read.
        fillData();
        frameWidth = int32(0);
        frameHeight = int32(4);
        ticksPerSecond = int32(8);
        nominalLayerCount = int32(12);
        nominalFrameCount = int32(16);
        nominalPlayTime = int32(20);
        // int32 is signed, so a field of 0x80000000 or more reads as a negative int.
        simplicityProfile = int32(24);
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getTicksPerSecond() {
        return ticksPerSecond;
    }

    public int getNominalLayerCount() {
        return nominalLayerCount;
    }

    public int getNominalFrameCount() {
        return nominalFrameCount;
    }

    public int getNominalPlayTime() {
        return nominalPlayTime;
    }

    public int getSimplicityProfile() {
        return simplicityProfile;
    }
}
