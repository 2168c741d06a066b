package com.cytania.reader;

/**
 * The samples of one channel of an image.
 */
public class ImageChannel {

    public final int bitsPerSample;
    public final byte[] data;
    /** the channel's type in its format, e.g. its channel mask */
    public final long type;

    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    public ImageChannel(int bitsPerSample, byte[] data, long type)
    {
        this.bitsPerSample = bitsPerSample;
        this.data = data;
        this.type = type;
    }
}
