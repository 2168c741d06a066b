/*
 * Reads one APP13 segment from the current position of a random-access source: an 18-byte header
 * of marker, length and identifier, followed by image resource blocks that PSDutils decodes into a
 * vector. The constructor does all reading, and the accessors and writeData then work only on the
 * held header and blocks.
 */
package com.cytania.reader.marker;

import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class JFIFApp13Data implements JFIFConstants {
    public byte[] header;

    public JFIFApp13Data(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        // 18 = 2 marker bytes + 2 length bytes + 14 identifier bytes, matching IDENT_0 (4) +
        // IDENT_LENGTH.
        header = new byte[HEADER_LENGTH];
        offset = ro.getFilePointer();
        ro.readFully(header);
        if (!isApp13()) {
            // Restores the position before failing; the message carries the first two header bytes
            // in hex.
            ro.seek(offset);
            throw new IOException(errorMessage + Integer.toString(readShort(header, MARKER_0), 16));
        }
        int length = getLength();
        // The length includes its own 2 bytes and the identifier but not the marker, so a length
        // of 256 leaves 240 bytes of blocks. A negative result dumps the header and leaves irbs
        // empty.
        irbLength = length - IDENT_LENGTH - 2;
        if (irbLength < 0) {
            debug();
        } else {
            PSDutils.readIRBs(ro, offset + header.length, irbLength, irbs);
        }
    }

    public boolean isApp13() {
        return readByte(header, MARKER_0) == MARKER && readByte(header, APP13_0) == APP_13;
    }

    /**
     * Masks to 0..255 so a 0xff byte compares equal to MARKER instead of reading as -1.
     */
    protected int readByte(byte[] data, int idx) {
        return data[idx] & 0xff;
    }

    protected int readShort(byte[] data, int idx) {
        // Big-endian: bytes 0x01, 0x00 give 256.
        return ((data[idx] & 0xff) << 8) + (data[idx + 1] & 0xff);
    }

    protected final static int HEADER_LENGTH = 18;
    protected final static int IDENT_LENGTH = 14;
    protected final static int MARKER_0 = 0;
    protected final static int APP13_0 = 1;
    protected final static int LENGTH_0 = 2;
    protected final static int IDENT_0 = LENGTH_0 + 2;

    public int getLength() {
        return readShort(header, LENGTH_0);
    }

    long offset;
    int irbLength;
    RandomAccessRO ro;

    Vector irbs = new Vector();

    public int getIRBCount() {
        return irbs.size();
    }

    public ImageResourceBlock getIRB(int i) {
        return (ImageResourceBlock) irbs.elementAt(i);
    }


    public void writeData(OutputStream out) throws IOException {
        // The header is written exactly as read.
        out.write(header);
        for (int i = 0; i < irbs.size(); i++) {
            ImageResourceBlock irb = (ImageResourceBlock) irbs.elementAt(i);
            irb.writeIrb(out);
        }
    }

    public void debug() {
        for (int i = 0; i < HEADER_LENGTH; i++) {
            IOutils.printHexByte(header[i] & 0xff);
        }
        Sys.out.println("");
    }
    private static String errorMessage = "".intern();
}
