/*
 * Turns the builder's char array into a random-access view. create compares builder.mode first
 * with a literal and then with accessMode, a string rebuilt once by the static initializer. It
 * then wraps the array in a CharArrayBufferManager whose offset and length come from the builder's
 * nullable offset and length fields. A read-only RandomAccessBufferRO or a writable
 * RandomAccessBuffer is returned, both with the base factory's byte order, and openRandomAccess
 * shares that path by delegating to create.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.arrays.CharArrayBufferManager;

import java.io.IOException;

class CharArrayRandomAccessFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;
    /**
     * Set only by the static block below and read in create, where a match against builder.mode
     * selects the writable view.
     */
    private static String accessMode;
    static {
        // decodes accessMode
        char[] chars = "".toCharArray();
        // The char array is rewritten in place, one char per pass of the state loop: state 0 XORs
        // the char at index with a key chosen by index mod 5, and state 1 checks whether index has
        // reached end.
        int length = chars.length;
        int index = 0;
        int end = length;
        char[] source = chars;
        int state;
        // A one-char array starts in state 0 so its single char is rewritten before the end check;
        // any other length starts at the check.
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
                            key = 73;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 47;
                            break;
                        case 3:
                            key = 76;
                            break;
                        default:
                            key = 115;
                            break;
                    }
                    target[position] = (char)(chara ^ key);
                    index ++;
                    // State 0 is only entered while index is below end, so end is nonzero here and
                    // the inner loop always handles exactly one char per entry.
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
                // The rewritten chars become a new string that is interned, so equal strings share
                // one instance.
                String str = new String(source).intern();
                accessMode = str;
                break;
            }
            state = 0;
        }
    }

    CharArrayRandomAccessFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    RandomAccessRO create() throws IOException {
        // When both offset and length are null the whole array is wrapped; when only length is
        // null the array's full length is still passed; otherwise a null offset becomes 0, so
        // offset 4 with length 10 gives a manager starting at index 4 with length 10.
        if("".equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBufferRO(new CharArrayBufferManager(builder.charArray, 0, builder.charArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBufferRO(new CharArrayBufferManager(builder.charArray, builder.offset.intValue(), builder.charArray.length), getByteOrder());
            } else {
                return new RandomAccessBufferRO(new CharArrayBufferManager(builder.charArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        } else if(accessMode.equals(builder.mode)) {
            if(builder.offset == null && builder.length == null) {
                return new RandomAccessBuffer(new CharArrayBufferManager(builder.charArray, 0, builder.charArray.length), getByteOrder());
            } else if(builder.length == null) {
                return new RandomAccessBuffer(new CharArrayBufferManager(builder.charArray, builder.offset.intValue(), builder.charArray.length), getByteOrder());
            } else {
                return new RandomAccessBuffer(new CharArrayBufferManager(builder.charArray, builder.offset == null ? 0 : builder.offset.intValue(), builder.length.intValue()), getByteOrder());
            }
        }
        // A mode that matches neither string gives null rather than an exception, so callers must
        // check the result.
        return null;
    }

    RandomAccessRO openRandomAccess() throws IOException {
        return create();
    }
}
