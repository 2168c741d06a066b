package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/**
 * Produces the samples of an uncompressed color filter array image (photometric 32803) row by row,
 * one 12-bit value a pixel.
 */
class RawBayerProducer implements ImageProducer {

    RandomAccessRO in;
    ImageFileDirectory ifd;
    int byteOrder;
    Rectangle roi;
    String model;
    int processType;

    RawBayerProducer(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, Rectangle roi, String model) {
        this.in = in;
        this.ifd = ifd;
        this.byteOrder = byteOrder;
        this.roi = roi;
        this.model = model;
    }

    void setProcessType(int processType) {
        this.processType = processType;
    }

    public void addConsumer(ImageConsumer ic) {
    }

    public boolean isConsumer(ImageConsumer ic) {
        return false;
    }

    public void removeConsumer(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
        throw new UnsupportedOperationException("TODO"); // TODO-IMPL
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
}
