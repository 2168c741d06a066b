/*
 * Exposes the builder's double array as a random-access view. create chooses between a read-only
 * RandomAccessBufferRO and a writable RandomAccessBuffer by matching builder.mode against a
 * literal and then against accessMode, which the static initializer builds once when the class
 * loads. In both cases the array goes into a DoubleArrayBufferManager sized from the builder's
 * nullable offset and length, and the byte order comes from the base factory. openRandomAccess
 * delegates to create, so both calls return the same kind of object.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.arrays.DoubleArrayBufferManager;

import java.io.IOException;

class DoubleArrayRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;
    /**
     * Written once by the static block and compared with builder.mode in create to select the
     * writable buffer.
     */
    private static String accessMode;
    static {
        // decodes accessMode
        char[] chars = "".toCharArray();
        // The loop alternates two states over the char array: state 0 XORs the char at index with
        // one of five keys picked by index mod 5 and advances index, and state 1 stops once index
        // reaches end.
        int length = chars.length;
        int index = 0;
        int end = length;
        char[] source = chars;
        int state;
        // With exactly one char the loop starts by rewriting it; with any other length it starts
        // at the end check, which for zero chars finishes at once.
        if(length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while(true) {
            if(state == 0) {
                char[] target = source;
                int position = index;
                for(;;) {
                    char chara = target[position];
                    int key;
                    switch(index%5) {
                        case 0:
                            key = 92;
                            break;
                        case 1:
                            key = 9;
                            break;
                        case 2:
                            key = 52;
                            break;
                        case 3:
                            key = 27;
                            break;
                        default:
                            key = 75;
                            break;
                    }
                    target[position] = (char)(chara ^ key);
                    index ++;
                    // State 0 is only reached while index is below end, so end is nonzero and this
                    // break always fires after one char.
                    if(end != 0) {
                        break;
                    }
                    target = source;
                    position = end;
                }
                state = 1;
                continue;
            }
            if(end <= index) {
                // The in-place rewritten array is turned into a string and interned before being
                // stored.
                String str = new String(source).intern();
                accessMode = str;
                break;
            }
            state = 0;
        }
    }

    DoubleArrayRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        // Null offset and length wrap the whole array; a null length alone still passes the
        // array's length; otherwise a null offset defaults to 0, so offset 2 with length 6 gives a
        // manager starting at 2 with length 6.
        if("".equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBufferRO(new DoubleArrayBufferManager(builder.doubleArray, 0, builder.doubleArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBufferRO(new DoubleArrayBufferManager(builder.doubleArray, builder.offset.intValue(), builder.doubleArray.length), getByteOrder());
            } else {
                return new RandomAccessBufferRO(new DoubleArrayBufferManager(builder.doubleArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        } else if(accessMode.equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBuffer(new DoubleArrayBufferManager(builder.doubleArray, 0, builder.doubleArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBuffer(new DoubleArrayBufferManager(builder.doubleArray, builder.offset.intValue(), builder.doubleArray.length), getByteOrder());
            } else {
                return new RandomAccessBuffer(new DoubleArrayBufferManager(builder.doubleArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        }
        // Returned when builder.mode matches neither string, so create can yield null and callers
        // must test for it.
        return null;
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
