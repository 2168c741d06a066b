package com.cytania.uio;

import java.io.IOException;

/**
 * Base of the factories that {@link UIOStreamBuilder} picks by the kind of its source.
 */
abstract class AbstractRandomAccessFactory {
    private final UIOStreamBuilder builder;

    AbstractRandomAccessFactory(UIOStreamBuilder builder) {
        this.builder = builder;
    }

    abstract RandomAccessRO create() throws IOException;

    /** Opens the source with buffering where the source has a buffered form. */
    abstract RandomAccessRO openRandomAccess() throws IOException;

    /**
     * A byte order of 0 means unset and falls back to 0x4D4D, big-endian.
     */
    protected int getByteOrder() {
        return builder.byteOrder != 0 ? builder.byteOrder : 0x4D4D;
    }
}
