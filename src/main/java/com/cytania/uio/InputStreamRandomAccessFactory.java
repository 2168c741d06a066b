/*
 * Wraps the builder's input stream in a new InputStreamBufferManager on each call and exposes it
 * read-only through RandomAccessBufferRO with the base factory's byte order; openRandomAccess
 * delegates to create.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.InputStreamBufferManager;

import java.io.IOException;

class InputStreamRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;

    InputStreamRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        InputStreamBufferManager bm = new InputStreamBufferManager(builder.inputStream);
        return new RandomAccessBufferRO(bm, getByteOrder());
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
