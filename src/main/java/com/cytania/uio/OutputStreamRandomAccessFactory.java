/*
 * Wraps the builder's output stream in a new OutputStreamBufferManager on each call and returns it
 * as a writable RandomAccessBuffer with the base factory's byte order; openRandomAccess delegates
 * to create.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.OutputStreamBufferManager;

import java.io.IOException;

class OutputStreamRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;

    OutputStreamRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        OutputStreamBufferManager bm = new OutputStreamBufferManager(builder.outputStream);
        return new RandomAccessBuffer(bm, getByteOrder());
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
