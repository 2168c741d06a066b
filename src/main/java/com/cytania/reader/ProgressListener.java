package com.cytania.reader;

/**
 * Told of the progress of reading an image.
 *
 * @see AbstractImageReader#addReadProgressListener(ProgressListener, int)
 */
public interface ProgressListener {

    /**
     * @param imageIndex index of the image being read
     * @param percent    percent of the image read, or -1 when the image is complete
     */
    void readProgress(int imageIndex, int percent);
}
