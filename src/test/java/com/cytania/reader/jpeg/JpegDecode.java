package com.cytania.reader.jpeg;

import java.awt.Rectangle;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/** For the tests of other packages: the JPEG decode that follows JpegImageProducer's licence check. */
public class JpegDecode {

    /** decodes jpeg and sends its pixels to consumer */
    public static void decode(byte[] jpeg, ImageConsumer consumer) throws Exception {
        decode(new JpegReader(jpeg).getProducer(0), consumer);
    }

    /** decodes what a JpegReader's producer holds and sends its pixels to consumer */
    public static void decode(ImageProducer producer, ImageConsumer consumer) throws Exception {
        JpegImageProducer p = (JpegImageProducer) producer;
        p.addConsumer(consumer);
        Rectangle roi = p.getRoi();
        p.setDimensions(roi == null ? p.getWidth() : roi.width, roi == null ? p.getHeight() : roi.height);
        p.prepareToRead();
        try {
            p.decodeScan(0);
        } catch (DecodeException end) {
        }
    }

    /** a producer that decodes jpeg in that way */
    public static ImageProducer producer(byte[] jpeg) {
        return new java.awt.image.MemoryImageSource(0, 0, new int[0], 0, 0) {
            public void startProduction(ImageConsumer consumer) {
                try {
                    decode(jpeg, consumer);
                    consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
                } catch (Exception e) {
                    consumer.imageComplete(ImageConsumer.IMAGEERROR);
                }
            }
        };
    }
}
