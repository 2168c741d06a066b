package com.cytania.reader.jpeg;

import com.cytania.reader.ImageProducerAdapter;

/** A producer that decodes at 1/subsampling of the full size. */
abstract class BaseImageProducer extends ImageProducerAdapter {
    /** scale divisor: 1, 2, 4 or 8 */
    int subsampling = 1;
    /** 0 takes the fastest inverse DCT at 1/8 scale */
    int quality;

    /**
     * Stored without a check; callers keep it to 1, 2, 4 or 8.
     */
    public void setSubsampling(int subsampling) {
        this.subsampling = subsampling;
    }
}
