package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;

/**
 * A PNG, MNG or JNG chunk: its type and where its data lies. The data is read on demand
 * ({@link #fillData()}). Chunks of a type without a class of their own are read as this class.
 */
public class AbstractChunk implements PNGchunk {
    public static boolean flag;
    public static boolean counting;
    public static boolean toggleMode;
    public static boolean alternate;
    public static boolean e;
    public static boolean inverted;
    public static boolean flipFlag;
    public static boolean debugFlag;

    protected int type;
    protected RandomAccessRO ro;
    /**
     * position of the chunk type field; the data starts 4 bytes later
     */
    protected long offset;
    protected int length;
    protected byte[] data;

    public AbstractChunk(int type, RandomAccessRO ro, long offset, int length) {
        this.type = type;
        this.ro = ro;
        this.offset = offset;
        this.length = length;
    }

    public AbstractChunk(int type, byte[] data, long offset) {
        this.type = type;
        this.data = data;
        this.offset = offset;
        // No reader is set. getData returns this array without touching the stream, but fillData
        // would fail here.
        this.length = data.length;
    }

    protected void fillData() throws IOException {
        data = new byte[length];
        // Skips the 4-byte type field to reach the data.
        ro.seek(offset + 4);
        ro.readFully(data);
    }

    /**
     * @return the chunk data, read from the stream on the first call
     */
    public byte[] getData() throws IOException {
        if (data == null) {
            long position = ro.getFilePointer(); // the caller may be walking the chunks with this reader
            fillData();
            ro.seek(position);
        }
        return data;
    }

    /**
     * @return the big-endian unsigned 16-bit value at pos in the data
     */
    protected int int16(int pos) {
        return (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff);
    }

    /**
     * @return the big-endian 32-bit value at pos in the data
     */
    protected int int32(int pos) {
        // int16 is unsigned, so the high half shifted by 16 carries the sign: bytes FF FF FF FF
        // read as -1.
        return int16(pos) << 16 | int16(pos + 2);
    }

    /**
     * @return the index of the first null byte at or after pos in the data, or the data length
     */
    protected int findNull(int pos) {
        // With no null byte, this returns data.length, so callers treat the rest of the data as
        // one string.
        while (pos < data.length && data[pos] != 0) {
            pos++;
        }
        return pos;
    }

    public int getType() {
        return type;
    }

    public String getTypeAsString() {
        // Each type byte is one ASCII letter: 0x49484452 gives IHDR.
        return new String(new char[]{(char) (type >>> 24), (char) (type >> 16 & 0xff), (char) (type >> 8 & 0xff), (char) (type & 0xff)});
    }

    public boolean isSaveToCopy() {
        // The property bit is set for safe-to-copy but clear for critical and public, so this test
        // is != 0 and the next two are == 0.
        return (type & SAVE_TO_COPY_MASK) != 0;
    }

    public boolean isCritical() {
        return (type & CRITICAL_MASK) == 0;
    }

    public boolean isPublic() {
        return (type & PUBLIC_MASK) == 0;
    }

    public void debug() {
        Sys.out.println(getTypeAsString() + " " + length);
    }
}
