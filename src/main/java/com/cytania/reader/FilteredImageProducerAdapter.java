package com.cytania.reader;

import java.awt.event.ActionListener;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 *  FilteredImageProducerAdapter gets data from an ImageProducer
 *  and forwards it to its own consumers.
 */
public class FilteredImageProducerAdapter extends ImageProducerAdapter {

    ImageProducer producer;

    ConsumerForwarder filterConsumer = new ConsumerForwarder(this);

    public FilteredImageProducerAdapter(ActionListener l)
    {
        setListener(l);
    }

    /**
     * Sets input ImageProducer.
     *
     * @param producer producer to use as input
     */
    public void setProducer(ImageProducer producer)
    {
        this.producer = producer;
    }

    public void startProduction(ImageConsumer consumer)
    {
        super.addConsumer(consumer);
        producer.startProduction(filterConsumer);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    protected void loadImage() throws IOException
    {

    }

}
