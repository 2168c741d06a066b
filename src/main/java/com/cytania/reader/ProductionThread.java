package com.cytania.reader;

/**
 * Runs a production in its own thread.
 */
class ProductionThread extends Thread {

    private final ImageProducerAdapter producer;

    ProductionThread(ImageProducerAdapter producer)
    {
        this.producer = producer;
    }

    public void run()
    {
        // The production runs on this thread when it is started, not on the caller's.
        producer.runProduction();
    }
}
