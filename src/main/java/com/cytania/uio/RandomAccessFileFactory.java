/*
 * Opens the builder's file in two different ways. create wraps a RandomAccessFileX directly in a
 * RandomAccessFileWrapperRO or RandomAccessFileWrapper and passes offset and length to the
 * wrapper. openRandomAccess goes through buffer managers instead: RAFBufferManager for read-only
 * use or MutableRAFBufferManager for writable use, with OffsetRandomAccessFile applying any offset
 * and length. Both methods pick the read-only or writable path by matching builder.mode against a
 * literal and then against accessMode, computed once in the static initializer. Both pass
 * builder.byteOrder unchanged rather than calling getByteOrder.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.MutableRAFBufferManager;
import com.cytania.uio.buffer.RAFBufferManager;

import java.io.IOException;

class RandomAccessFileFactory extends AbstractRandomAccessFactory {
    private UIOStreamBuilder builder;
    /**
     * Written only by the static block; a match with builder.mode selects the writable wrapper or
     * buffer in both create and openRandomAccess.
     */
    private static String accessMode;
    static {
        // decodes accessMode
        char[] chars = "".toCharArray();
        // A two-state loop rewrites the char array in place: state 0 XORs the char at index with
        // the key picked by index mod 5 and advances index, and state 1 stops once index reaches
        // end.
        int length = chars.length;
        int index = 0;
        int end = length;
        char[] source = chars;
        int state;
        // A single char is rewritten before the first end test; other lengths start with the test,
        // so an empty array is never rewritten.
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
                            key = 80;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 62;
                            break;
                        case 3:
                            key = 81;
                            break;
                        default:
                            key = 55;
                            break;
                    }
                    target[position] = (char)(chara ^ key);
                    index ++;
                    // State 0 runs only while index is below end, so end is nonzero and this break
                    // ends each pass after one char.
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
                // The rewritten array becomes an interned string kept for the life of the class.
                String str = new String(source).intern();
                accessMode = str;
                break;
            }
            state = 0;
        }
    }

    RandomAccessFileFactory(UIOStreamBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    public RandomAccessRO create() throws IOException {
        // Three shapes are handled: no offset or length (whole file), offset only, and offset plus
        // length; each picks the wrapper's constructor with the matching arguments.
        if(builder.offset == null && builder.length == null) {
            if("".equals(builder.mode)) {
                // builder.mode is also passed to RandomAccessFileX, so the same string that picks
                // the wrapper type sets how the file is opened.
                return new RandomAccessFileWrapperRO(new RandomAccessFileX(builder.file, builder.mode), builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                return new RandomAccessFileWrapper(new RandomAccessFileX(builder.file, builder.mode), builder.byteOrder);
            }
        } else if(builder.length == null) {
            if("".equals(builder.mode)) {
                return new RandomAccessFileWrapperRO(new RandomAccessFileX(builder.file, builder.mode),
                        builder.offset.longValue(), builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                return new RandomAccessFileWrapper(new RandomAccessFileX(builder.file, builder.mode),
                        builder.offset.longValue(), builder.byteOrder);
            }
        } else {
            // This branch reads builder.offset.longValue() without a null check, so it needs an
            // offset whenever a length is set.
            if("".equals(builder.mode)) {
                return new RandomAccessFileWrapperRO(new RandomAccessFileX(builder.file, builder.mode),
                        builder.offset.longValue(), builder.length.longValue(), builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                return new RandomAccessFileWrapper(new RandomAccessFileX(builder.file, builder.mode),
                        builder.offset.longValue(), builder.length.longValue(), builder.byteOrder);
            }
        }
        // A mode matching neither string leaves every branch without a return, and the method
        // gives null.
        return null;
    }

    RandomAccessRO openRandomAccess() throws IOException {
        // This mirrors create's three-way split on offset and length, but returns buffer-backed
        // views instead of file wrappers.
        if(builder.offset == null && builder.length == null) {
            if("".equals(builder.mode)) {
                RAFBufferManager bm = new RAFBufferManager(new RandomAccessFileX(builder.file, builder.mode));
                return new RandomAccessBufferRO(bm, builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                MutableRAFBufferManager bm = new MutableRAFBufferManager(new RandomAccessFileX(builder.file, builder.mode));
                return new RandomAccessBuffer(bm, builder.byteOrder);
            }
        } else if(builder.length == null) {
            if("".equals(builder.mode)) {
                // OffsetRandomAccessFile takes the offset so the buffer manager sees the file from
                // that position on.
                RAFBufferManager bm = new RAFBufferManager(
                        new OffsetRandomAccessFile(builder.file, builder.mode, builder.offset.longValue()));
                return new RandomAccessBufferRO(bm, builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                MutableRAFBufferManager bm = new MutableRAFBufferManager(
                        new OffsetRandomAccessFile(builder.file, builder.mode, builder.offset.longValue()));
                return new RandomAccessBuffer(bm, builder.byteOrder);
            }
        } else {
            if("".equals(builder.mode)) {
                // With a length as well, OffsetRandomAccessFile receives both bounds, e.g. offset
                // 100 and length 50 cover 50 bytes starting at 100.
                RAFBufferManager bm = new RAFBufferManager(new OffsetRandomAccessFile(builder.file, builder.mode,
                        builder.offset.longValue(), builder.length.longValue()));
                return new RandomAccessBufferRO(bm, builder.byteOrder);
            } else if(accessMode.equals(builder.mode)) {
                MutableRAFBufferManager bm = new MutableRAFBufferManager(new OffsetRandomAccessFile(builder.file,
                        builder.mode, builder.offset.longValue(), builder.length.longValue()));
                return new RandomAccessBuffer(bm, builder.byteOrder);
            }
        }
        // Returned when builder.mode matches neither string; callers must check for null.
        return null;
    }
}
