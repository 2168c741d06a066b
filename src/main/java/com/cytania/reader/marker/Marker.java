package com.cytania.reader.marker;

import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * A JPEG marker segment (ITU T.81 B.1.1.4): the marker code at <code>offset</code> and, for all markers but
 * RSTn, SOI, EOI and TEM, the length field that follows it (it counts its own two bytes).
 */
public class Marker {
    protected RandomAccessRO ro;
    /** file position of the marker's 0xFF */
    protected long offset;
    /** the segment's length field, 0 for markers without one */
    protected int length;
    /** the marker code, the byte after 0xFF */
    protected int tag;

    /**
     * Reads the marker at the current file pointer.
     */
    public Marker(RandomAccessRO ro) throws IOException {
        this(ro, ro.getFilePointer());
    }

    public Marker(RandomAccessRO ro, long offset) throws IOException {
        this.ro = ro;
        this.offset = offset;
        ro.seek(offset);
        ro.read();
        tag = ro.read();
        if (hasLength(tag)) {
            length = readUnsignedShort(ro);
        }
        // Runs before subclass field initializers. A field set in readMarker must have no
        // initializer, or the initializer would overwrite it.
        readMarker();
    }

    /** A marker that is not read from a file. */
    public Marker(int tag, long offset) {
        // ro stays null and length 0.
        this.tag = tag;
        this.offset = offset;
    }

    static boolean hasLength(int tag) {
        // 0xD0 to 0xD7 (RSTn), 0xD8 (SOI), 0xD9 (EOI) and 0x01 (TEM) have no length field.
        return !(tag >= 0xd0 && tag <= 0xd9 || tag == 0x01);
    }

    static int readUnsignedShort(RandomAccessRO ro) throws IOException {
        int b = ro.read();
        // Big-endian: the first byte is the high one.
        return b << 8 | ro.read();
    }

    /** Reads the segment's contents; called by the constructor. */
    public void readMarker() throws IOException {
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public int getTag() {
        return tag;
    }

    /** Copies the segment as it is in the source. */
    public void writeMarker(RandomAccess out) throws IOException {
        // length + 2 bytes from the 0xFF make the whole segment; a marker without a length writes
        // its two marker bytes.
        byte[] segment = new byte[length + 2];
        ro.seek(offset);
        ro.readFully(segment);
        out.write(segment);
    }
}
