package com.cytania.reader.raw.bayer;

import com.cytania.reader.FilteredImageProducerAdapter;

import java.awt.event.ActionListener;

/**
 * Turns the rows of a Bayer color filter array into RGB by bilinear interpolation.
 */
public class BilinearBayerFilter extends FilteredImageProducerAdapter {

    int bits;

    public BilinearBayerFilter(int bitsPerSample, ActionListener l) {
        super(l);
        bits = bitsPerSample;
    }
}
