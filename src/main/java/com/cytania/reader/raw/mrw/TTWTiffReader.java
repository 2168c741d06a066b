/*
 * Subclasses TiffReader for the TIFF data held in a TTW block's sub-stream and keeps a link to the
 * owning block.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ImageProducer;
import java.io.IOException;

class TTWTiffReader extends TiffReader {
    private TTWBlock block;

    /**
     * super must run first, so the stream is handed to TiffReader before the block reference is
     * stored.
     */
    public TTWTiffReader(TTWBlock block, RandomAccessRO stream) throws IOException {
        super(stream);
        this.block = block;
    }

    public ImageProducer getProducer(int imageIndex) {
        return null;
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        return null;
    }

    public int getImageCount() {
        return 0;
    }
}
