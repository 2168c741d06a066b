package com.cytania.uio;

import com.cytania.uio.buffer.BufferManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A {@link RandomAccessBufferRO} that also writes, in the byte order, through its manager.
 */
public class RandomAccessBuffer extends RandomAccessBufferRO implements RandomAccess {
    /**
     * Shared scratch for single bytes and numbers, so one instance must not be written from
     * several threads at once.
     */
    private final byte[] out = new byte[8];

    public RandomAccessBuffer(BufferManager manager, int byteOrder) {
        super(manager, byteOrder);
    }

    /**
     * Byte i, least significant first, goes to index i for little-endian or size-1-i otherwise.
     * 0x1234 as a short is 34 12 under 0x4949 and 12 34 otherwise.
     */
    private void writeNumber(long value, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            out[isLittleEndian() ? i : size - 1 - i] = (byte) (value >>> (8 * i));
        }
        write(out, 0, size);
    }

    public void write(int b) throws IOException {
        out[0] = (byte) b;
        write(out, 0, 1);
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * The pointer moves by len even past the current length; the manager decides whether that
     * extends the source.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        manager.write(pointer, b, off, len);
        pointer += len;
    }

    public void writeBoolean(boolean v) throws IOException {
        write(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
        write(v);
    }

    public void writeShort(int v) throws IOException {
        writeNumber(v, 2);
    }

    public void writeChar(int v) throws IOException {
        writeNumber(v, 2);
    }

    public void writeInt(int v) throws IOException {
        writeNumber(v, 4);
    }

    public void writeLong(long v) throws IOException {
        writeNumber(v, 8);
    }

    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Keeps only the low 8 bits of each char, as DataOutput requires.
     */
    public void writeBytes(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    /**
     * DataOutputStream writes the 2-byte length big-endian; it is rewritten here in this byte
     * order so readUTF reads it back with readUnsignedShort. "hi" gives 4 bytes, so a length of 2
     * and 2 data bytes.
     */
    public void writeUTF(String s) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(s);
        byte[] data = bytes.toByteArray();
        writeShort(data.length - 2);
        write(data, 2, data.length - 2);
    }

    /** Writes what has been changed back to the source. */
    public void flush() throws IOException {
        manager.flush();
    }

    /**
     * Flushes first so changes reach the source before the manager closes.
     */
    public void close() throws IOException {
        flush();
        super.close();
    }
}
