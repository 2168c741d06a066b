package com.cytania.uio;

import com.cytania.uio.buffer.BufferManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the bytes of a {@link BufferManager} at a file pointer, the numbers in the byte order
 * (0x4949 little-endian, else big-endian; 0 means big-endian).
 */
public class RandomAccessBufferRO implements RandomAccessRO {
    protected final BufferManager manager;
    protected long pointer;
    private int byteOrder;
    /**
     * Shared by read() and readNumber, so one instance must not be read from several threads at
     * once.
     */
    private final byte[] scratch = new byte[8];

    public RandomAccessBufferRO(BufferManager manager, int byteOrder) {
        this.manager = manager;
        setByteOrder(byteOrder);
    }

    public int getByteOrder() {
        return byteOrder;
    }

    /**
     * Only 0x4949 selects little-endian. 0 is stored as 0x4D4D, and any other value also reads
     * big-endian.
     */
    public void setByteOrder(int byteOrder) {
        this.byteOrder = byteOrder == 0 ? 0x4D4D : byteOrder;
    }

    protected boolean isLittleEndian() {
        return byteOrder == 0x4949;
    }

    public int read() throws IOException {
        int n = manager.read(pointer, scratch, 0, 1);
        // The pointer stays put at the end, so a later read at the same place tries again.
        if (n <= 0) {
            return -1;
        }
        pointer++;
        return scratch[0] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Answers an empty request with 0 without asking the manager, which might report -1 at the
        // end.
        if (len == 0) {
            return 0;
        }
        int n = manager.read(pointer, b, off, len);
        if (n > 0) {
            pointer += n;
        }
        return n;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Loops because read may return fewer bytes than asked. A 0 or -1 before len is reached throws
     * EOFException.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = read(b, off, len);
            if (n <= 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    /** Reads size bytes as one number in the byte order. */
    private long readNumber(int size) throws IOException {
        readFully(scratch, 0, size);
        long value = 0;
        for (int i = 0; i < size; i++) {
            int b = scratch[isLittleEndian() ? size - 1 - i : i] & 0xFF;
            value = value << 8 | b;
        }
        return value;
    }

    public void readFully(short[] array) throws IOException {
        for (int i = 0; i < array.length; i++) {
            array[i] = readShort();
        }
    }

    public void readFully(char[] array) throws IOException {
        for (int i = 0; i < array.length; i++) {
            array[i] = readChar();
        }
    }

    public void readFully(int[] array) throws IOException {
        for (int i = 0; i < array.length; i++) {
            array[i] = readInt();
        }
    }

    public void readFully(long[] array) throws IOException {
        for (int i = 0; i < array.length; i++) {
            array[i] = readLong();
        }
    }

    public void readFully(double[] array) throws IOException {
        for (int i = 0; i < array.length; i++) {
            array[i] = readDouble();
        }
    }

    /**
     * Clamped to 0 up to the bytes remaining. A pointer already past the length skips nothing and
     * returns 0.
     */
    public int skipBytes(int n) throws IOException {
        long skip = Math.max(0, Math.min(n, length() - pointer));
        pointer += skip;
        return (int) skip;
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public short readShort() throws IOException {
        return (short) readNumber(2);
    }

    public int readUnsignedShort() throws IOException {
        return (int) readNumber(2);
    }

    public char readChar() throws IOException {
        return (char) readNumber(2);
    }

    public int readInt() throws IOException {
        return (int) readNumber(4);
    }

    public long readLong() throws IOException {
        return readNumber(8);
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * CR, LF and CR LF each end a line. After a CR the next byte is read, and the pointer is put
     * back unless it was LF. An empty line gives an empty array; null comes only when no byte is
     * left.
     */
    public byte[] readByteLine() throws IOException {
        int b = read();
        if (b < 0) {
            return null;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (b >= 0 && b != '\n') {
            if (b == '\r') {
                long mark = pointer;
                if (read() != '\n') {
                    pointer = mark;
                }
                break;
            }
            line.write(b);
            b = read();
        }
        return line.toByteArray();
    }

    public String readLine() throws IOException {
        byte[] line = readByteLine();
        return line == null ? null : new String(line, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public String readUTF() throws IOException {
        return DataInputStream.readUTF(this);
    }

    public long getFilePointer() {
        return pointer;
    }

    /**
     * Seeking past the length is allowed; reads there report the end.
     */
    public void seek(long position) throws IOException {
        if (position < 0) {
            throw new IOException("Negative seek offset");
        }
        pointer = position;
    }

    public long length() throws IOException {
        return manager.length();
    }

    public void close() throws IOException {
        manager.close();
    }
}
