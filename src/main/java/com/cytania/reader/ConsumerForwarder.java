/*
 * Passes each ImageConsumer callback, with its arguments unchanged, to the
 * FilteredImageProducerAdapter given at construction. That adapter receives the producer's
 * dimensions, properties, colour model, hints, pixel batches and completion status in the order
 * the producer sends them. The forwarder keeps no state besides that reference.
 */
package com.cytania.reader;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

class ConsumerForwarder implements ImageConsumer {
    /**
     * Set only by the constructor; a null adapter makes the first callback throw
     * NullPointerException.
     */
    private FilteredImageProducerAdapter adapter;

    public void setDimensions(int width, int height) {
        adapter.setDimensions(width, height);
    }

    public void setProperties(Hashtable properties) {
        adapter.setProperties(properties);
    }

    public void setColorModel(ColorModel model) {
        adapter.setColorModel(model);
    }

    public void setHints(int hintflags) {
        adapter.setHints(hintflags);
    }

    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, byte pixels[], int off,
                          int scansize) {
        adapter.setPixels(x, y, w, h, model, pixels, off, scansize);
    }

    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, int pixels[], int off,
                          int scansize) {
        adapter.setPixels(x, y, w, h, model, pixels, off, scansize);

    }

    public void imageComplete(int status) {
        adapter.imageComplete(status);
    }

    ConsumerForwarder(FilteredImageProducerAdapter adapter) {
        this.adapter = adapter;
    }

}
