package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;

/** Base of the readers for compressed strips and tiles; TiffRasterProducer does the work. */
abstract class AbstractTiffImageReader extends TiffRasterProducer {

    /**
     * Adds nothing; all arguments go to TiffRasterProducer unchanged.
     */
    AbstractTiffImageReader(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, ActionListener listener) {
        super(in, ifd, byteOrder, listener);
    }
}
