package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;

/**
 * Base of the row and LZW readers: TiffRasterProducer under the names these readers use, converting
 * with a pixel converter that a subclass may replace.
 */
abstract class AbstractTiffReader extends TiffRasterProducer {

    ImageFileDirectory ifd;

    PixelConverter pixelConverter;

    AbstractTiffReader(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, ActionListener listener) {
        super(in, ifd, byteOrder, listener);
        this.ifd = ifd;
        // Starts with the converter the superclass chose; a subclass may replace pixelConverter.
        pixelConverter = converter;
    }

    int getTileIndex(int x, int y) {
        return tileIndex(x, y);
    }

    protected void sendRow(int y, byte[] buf) {
        // Copied in before every row, so a replacement made after construction still takes effect.
        converter = pixelConverter;
        super.sendRow(y, buf);
    }
}
