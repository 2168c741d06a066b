package com.cytania.uio;

import java.io.DataInput;
import java.io.IOException;

/**
 * Read-only random access to a source, with a byte order for the typed reads:
 * 0x4949 ("II") is little-endian, 0x4D4D ("MM") big-endian.
 */
public interface RandomAccessRO extends DataInput {
    /** @return the next byte, or -1 at the end */
    int read() throws IOException;

    /**
     * The buffer readers return 0 for len 0 and -1 at the end.
     */
    int read(byte[] b, int off, int len) throws IOException;

    void readFully(short[] array) throws IOException;

    void readFully(char[] array) throws IOException;

    void readFully(int[] array) throws IOException;

    void readFully(long[] array) throws IOException;

    void readFully(double[] array) throws IOException;

    /** @return the bytes of the next line, without CR and LF, or null at the end */
    byte[] readByteLine() throws IOException;

    long getFilePointer() throws IOException;

    void seek(long position) throws IOException;

    long length() throws IOException;

    /**
     * Only 0x4949 reads little-endian in the buffer readers, where setByteOrder(0) stores 0x4D4D.
     */
    int getByteOrder();

    void setByteOrder(int byteOrder);

    void close() throws IOException;
}
