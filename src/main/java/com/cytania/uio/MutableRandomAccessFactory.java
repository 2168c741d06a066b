/*
 * Places a writable RandomAccessBuffer over another random-access object held by the builder,
 * through a MutableRABufferManager whose start and length come from the builder's offset and
 * length or from the wrapped object's own length. The overridden byte order lets the view inherit
 * the wrapped object's order unless the builder sets one.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.MutableRABufferManager;

import java.io.IOException;

class MutableRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;

    MutableRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    /**
     * A nonzero builder.byteOrder takes priority; zero means unset, so the wrapped object's order
     * is used instead.
     */
    protected int getByteOrder() {
        return builder.byteOrder != 0 ? builder.byteOrder :
               builder.randomAccess.getByteOrder();
    }

    public RandomAccessRO create() throws IOException {
        if(builder.offset == null && builder.length == null) {
            // The wrapped object's long length is narrowed to int, so the manager's length follows
            // int range.
            MutableRABufferManager mm = new MutableRABufferManager(builder.randomAccess, 0L, (int) builder.randomAccess.length());
            return new RandomAccessBuffer(mm, getByteOrder());
        } else if(builder.length == null) {
            // With only an offset given, the length passed is still the wrapped object's full
            // length, not the length left after the offset.
            MutableRABufferManager mm = new MutableRABufferManager(builder.randomAccess, builder.offset.longValue(), (int) builder.randomAccess.length());
            return new RandomAccessBuffer(mm, getByteOrder());
        } else {
            MutableRABufferManager mm = new MutableRABufferManager(builder.randomAccess, builder.offset.longValue(), builder.length.intValue());
            return new RandomAccessBuffer(mm, getByteOrder());
        }
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
