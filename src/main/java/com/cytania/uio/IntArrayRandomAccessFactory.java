/*
 * Builds a random-access view over the builder's int array. create first matches builder.mode
 * against a literal, which yields a read-only RandomAccessBufferRO, and then against accessMode,
 * which yields a writable RandomAccessBuffer. accessMode is computed once in the static
 * initializer. The array is wrapped in an IntArrayBufferManager positioned from the builder's
 * nullable offset and length, and the byte order comes from the base factory. openRandomAccess
 * reuses create, so both give the same result.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.arrays.IntArrayBufferManager;

import java.io.IOException;

class IntArrayRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;
    /**
     * Assigned only in the static block; create compares builder.mode with it to decide on the
     * writable buffer.
     */
    private static String accessMode;
    static {
        // decodes accessMode
        char[] chars = "".toCharArray();
        // The state loop rewrites the char array in place one char at a time: state 0 XORs the
        // char at index with a key picked by index mod 5 and steps index, and state 1 ends the
        // loop when index reaches end.
        int length = chars.length;
        int index = 0;
        int end = length;
        char[] source = chars;
        int state;
        // A length of one begins in the rewrite state; other lengths begin at the end test, so a
        // zero-length array finishes immediately.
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
                            key = 89;
                            break;
                        case 1:
                            key = 27;
                            break;
                        case 2:
                            key = 90;
                            break;
                        case 3:
                            key = 127;
                            break;
                        default:
                            key = 2;
                            break;
                    }
                    target[position] = (char)(chara ^ key);
                    index ++;
                    // State 0 is entered only when index is below end, so end is nonzero and this
                    // break always follows the first char.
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
                // The rewritten chars are interned as a string and kept in the static field.
                String str = new String(source).intern();
                accessMode = str;
                break;
            }
            state = 0;
        }
    }

    IntArrayRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        // Both null wraps the full array; a null length alone still passes the array length;
        // otherwise a null offset is read as 0, so offset 1 with length 8 starts at 1 with length
        // 8.
        if("".equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBufferRO(new IntArrayBufferManager(builder.intArray, 0, builder.intArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBufferRO(new IntArrayBufferManager(builder.intArray, builder.offset.intValue(), builder.intArray.length), getByteOrder());
            } else {
                return new RandomAccessBufferRO(new IntArrayBufferManager(builder.intArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        } else if(accessMode.equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBuffer(new IntArrayBufferManager(builder.intArray, 0, builder.intArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBuffer(new IntArrayBufferManager(builder.intArray, builder.offset.intValue(), builder.intArray.length), getByteOrder());
            } else {
                return new RandomAccessBuffer(new IntArrayBufferManager(builder.intArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        }
        // Reached when builder.mode equals neither string; the method then returns null instead of
        // throwing.
        return null;
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
