package com.cytania.reader;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;

/**
 * A reader of the images in one input.
 */
public interface ImageReader {

    int getImageCount();

    ImageProducer getProducer(int imageIndex);

    ImageProducer getProducer(int imageIndex, int channel);

    Object getAsArray(int imageIndex, boolean preferRGB);

    int getWidth(int imageIndex);

    int getHeight(int imageIndex);

    /**
     * BmpReader hands the ROI to each producer when getProducer makes it.
     */
    void setROI(int imageIndex, Rectangle roi);

    Rectangle getROI(int imageIndex);

    int getChannelCount(int imageIndex);

    /**
     * Channel bit masks: available may hold more bits than original, as BmpReader adds the RGB
     * bits to the original ones.
     */
    long getAvailableChannels(int imageIndex);

    long getOriginalChannels(int imageIndex);
}
