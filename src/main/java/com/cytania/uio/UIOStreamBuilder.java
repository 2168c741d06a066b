package com.cytania.uio;

import com.cytania.uio.buffer.BufferManager;
import com.cytania.uio.buffer.arrays.ByteArrayBufferManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a file, a byte array, a stream, an array of numbers or a window of another reader
 * as a {@link RandomAccessRO}.
 */
public class UIOStreamBuilder {
    File file;
    byte[] byteArray;
    InputStream inputStream;
    OutputStream outputStream;
    RandomAccessRO randomAccess;
    BufferManager bufferManager;
    char[] charArray;
    int[] intArray;
    long[] longArray;
    float[] floatArray;
    double[] doubleArray;
    Long offset;
    Long length;
    /**
     * An empty mode opens files read-only.
     */
    String mode = "";
    /**
     * 0 means unset, and the factories then use big-endian.
     */
    int byteOrder;
    boolean buffered;

    public UIOStreamBuilder(File file) {
        this.file = file;
    }

    public UIOStreamBuilder(String path) {
        this(new File(path));
    }

    public UIOStreamBuilder(byte[] data) {
        this.byteArray = data;
    }

    public UIOStreamBuilder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public UIOStreamBuilder(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public UIOStreamBuilder(RandomAccessRO randomAccess) {
        this.randomAccess = randomAccess;
    }

    /**
     * A writable source picks this overload as the more specific one; both overloads store the
     * same field.
     */
    public UIOStreamBuilder(RandomAccess randomAccess) {
        this.randomAccess = randomAccess;
    }

    public UIOStreamBuilder(BufferManager bufferManager) {
        this.bufferManager = bufferManager;
    }

    public UIOStreamBuilder(char[] array) {
        this.charArray = array;
    }

    public UIOStreamBuilder(int[] array) {
        this.intArray = array;
    }

    public UIOStreamBuilder(long[] array) {
        this.longArray = array;
    }

    public UIOStreamBuilder(float[] array) {
        this.floatArray = array;
    }

    public UIOStreamBuilder(double[] array) {
        this.doubleArray = array;
    }

    public UIOStreamBuilder setStart(long start) {
        this.offset = Long.valueOf(start);
        return this;
    }

    public UIOStreamBuilder setLength(long length) {
        this.length = Long.valueOf(length);
        return this;
    }

    public UIOStreamBuilder setByteOrder(int byteOrder) {
        this.byteOrder = byteOrder;
        return this;
    }

    public UIOStreamBuilder setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public UIOStreamBuilder setBuffered(boolean buffered) {
        this.buffered = buffered;
        return this;
    }

    /**
     * The first non-null source in this order wins: file, byte array, input stream, output stream,
     * reader, buffer manager, then the number arrays. With none set it throws IOException.
     */
    public RandomAccessRO create() throws IOException {
        AbstractRandomAccessFactory factory;
        if (file != null) {
            factory = new RandomAccessFileFactory(this);
        } else if (byteArray != null) {
            // Start and length are cut to int. With no length the window runs to the end, so start
            // 10 in a 100-byte array gives size 90.
            int start = offset == null ? 0 : offset.intValue();
            int size = length == null ? byteArray.length - start : length.intValue();
            // Stored in the field, but a later create still takes the byte array branch first and
            // builds a new manager.
            bufferManager = new ByteArrayBufferManager(byteArray, start, size);
            factory = new BufferRandomAccessFactory(this);
        } else if (inputStream != null) {
            factory = new InputStreamRandomAccessFactory(this);
        } else if (outputStream != null) {
            factory = new OutputStreamRandomAccessFactory(this);
        } else if (randomAccess != null) {
            factory = new MutableRandomAccessFactory(this);
        } else if (bufferManager != null) {
            factory = new BufferRandomAccessFactory(this);
        } else if (charArray != null) {
            factory = new CharArrayRandomAccessFactory(this);
        } else if (intArray != null) {
            factory = new IntArrayRandomAccessFactory(this);
        } else if (longArray != null) {
            factory = new LongArrayRandomAccessFactory(this);
        } else if (floatArray != null) {
            factory = new FloatArrayRandomAccessFactory(this);
        } else if (doubleArray != null) {
            factory = new DoubleArrayRandomAccessFactory(this);
        } else {
            throw new IOException("No source");
        }
        // buffered chooses openRandomAccess; otherwise create.
        return buffered ? factory.openRandomAccess() : factory.create();
    }
}
