/*
 * Builds a writable RandomAccessBuffer over the buffer manager the builder already holds, using
 * the byte order resolved by the base factory; openRandomAccess simply delegates to create, so
 * both entry points give the same kind of object.
 */
package com.cytania.uio;

import java.io.IOException;

class BufferRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;

    BufferRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        return new RandomAccessBuffer(builder.bufferManager, getByteOrder());
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
