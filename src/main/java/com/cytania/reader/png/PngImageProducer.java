/*
 * Feeds a PngReader's image to AWT image consumers through ImageProducerAdapter, taking the size
 * and region of interest from the reader.
 */
package com.cytania.reader.png;

import com.cytania.reader.ImageProducerAdapter;

import java.awt.event.ActionListener;
import java.awt.image.ImageConsumer;
import java.io.IOException;

public class PngImageProducer extends ImageProducerAdapter {
    PngReader reader;

    public PngImageProducer(PngReader reader, ActionListener actionListener) {
        setListener(actionListener);
        this.reader = reader;
        roi = reader.roi;
        // Interlace method 0 means rows arrive once, in order, so the single-pass and single-frame
        // hints are added only in that case.
        if (reader.getInterlaceMethod() == 0) {
            hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
        } else {
            hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES;
        }
    }

    public int getWidth() {
        return reader.getWidth();
    }

    public int getHeight() {
        return reader.getHeight();
    }

    protected void loadImage() throws IOException {
        reader.readImage(getChannelToRead(), this);
    }
}
