/*
 * Delivers a PPMReader's pixels to image consumers row by row. loadImage opens a view of the input
 * from the reader's dataOffset, decodes each row in order with the reader's row reader into one
 * reused buffer, and passes only the rows inside the region of interest to setPixels.
 */
package com.cytania.reader.ppm;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

class PPMProducer extends ImageProducerAdapter {
    private PPMReader reader;

    public PPMProducer(PPMReader reader, ActionListener listener) {
        setListener(listener);
        this.reader = reader;
    }

    public int getWidth() {
        return reader.width;
    }

    public int getHeight() {
        return reader.height;
    }

    protected void loadImage() throws IOException {
        int roiX = roi == null ? 0 : roi.x;
        int roiY = roi == null ? 0 : roi.y;
        int roiW = roi == null ? reader.width : roi.width;
        int roiH = roi == null ? reader.height : roi.height;

        // The view spans from the end of the header to the end of input; seek(0) puts it at the
        // first sample.
        RandomAccessRO ro = new UIOStreamBuilder(reader.getInput()).setStart(reader.dataOffset)
                .setLength(reader.getInput().length() - reader.dataOffset).create();
        ro.seek(0L);

        int[] data = new int[reader.width];
        for (int i = 0; i < reader.height; i++) {
            if (channelToRead == -1) {
                reader.rowReader.readRow(data, ro);
            } else {
                reader.rowReader.readRow(data, channelToRead, ro);
            }
            // With roi (10,5,20,3), rows 5 to 7 each send 20 pixels taken from data[10] onward.
            if (roi == null || (roiY <= i && (roiY + roiH) > i)) {
                setPixels(0, i, roiW, 1, ColorModel.getRGBdefault(), data, roiX, reader.width);
            }
        }
    }
}
