package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the marker segments of a JPEG from SOI to the first SOS and keeps them in file order; markers are found by
 * their code.
 */
public class JpegMetadataReader implements JFIFConstants {
    private static final byte[] ICC_ID = {'I', 'C', 'C', '_', 'P', 'R', 'O', 'F', 'I', 'L', 'E', 0};

    Vector<Marker> markers = new Vector<Marker>();
    /** the data of the APP2 segments that hold an ICC profile chunk */
    Vector<byte[]> iccChunks = new Vector<byte[]>();
    SOFMarker frameHeader;

    /**
     * @param offset position of the SOI marker
     */
    public JpegMetadataReader(RandomAccessRO ro, long offset) throws IOException {
        // Skips the two bytes of SOI.
        long pos = offset + 2;
        while (true) {
            Marker marker = readMarker(ro, pos);
            // Reading stops at the first SOS, or at EOI when there is no scan. Tables after the
            // first scan are not read.
            if (marker.getTag() == SOS || marker.getTag() == EOI) {
                return;
            }
            // readMarker has left the pointer at the end of the segment.
            pos = ro.getFilePointer();
        }
    }

    /**
     * Reads the marker at offset (fill bytes 0xFF may come first) as the class that its code calls for, adds it to
     * the markers and leaves the file pointer at its end.
     */
    public Marker readMarker(RandomAccessRO src, long offset) throws IOException {
        src.seek(offset);
        if (src.read() != MARKER) {
            throw new IOException("No JPEG marker at " + offset);
        }
        int code;
        // Extra 0xFF fill bytes move offset on, so offset ends at the last 0xFF, which Marker
        // reads as the marker's start.
        while ((code = src.read()) == MARKER) {
            offset++;
        }
        if (code < 0) {
            throw new EOFException();
        }
        // 18 bytes cover marker, length and 14 data bytes: room for identifiers up to 14 bytes.
        // For other codes, id stays zeros.
        byte[] id = new byte[18];
        if (code == APP_1 || code == APP_2 || code == APP_13) {
            src.seek(offset);
            src.readFully(id);
        }
        Marker marker;
        // DHT (0xC4) lies inside the SOF range, so it must be tested before the SOF case.
        if (code == 0xc4) {
            marker = new DHTMarker(src, offset);
        } else if (code == 0xdb) {
            marker = new DQTMarker(src, offset);
        } else if (code == 0xdd) {
            marker = new DRIMarker(src, offset);
        } else if (code == SOS) {
            marker = new SOSMarker(src, offset);
        } else if (code == EOI) {
            marker = new EOIMarker(src, offset);
        } else if (code >= SOF0 && code <= SOF15 && code != JPG && code != 0xcc) {
            // A later SOF replaces an earlier one as the frame header.
            marker = frameHeader = new SOFMarker(src, offset);
        } else if (code == APP_1 && ExifApp1.isExif(id)) {
            marker = new ExifApp1(src, offset);
        } else if (code == APP_13 && startsWith(id, JFIFApp13.IDENTIFIER)) {
            marker = new JFIFApp13(src, offset);
        } else {
            marker = new Marker(src, offset);
        }
        markers.addElement(marker);
        if (code == APP_2 && startsWith(id, ICC_ID)) {
            // The length field is left out: the data is length - 2 bytes from offset + 4.
            byte[] data = new byte[marker.getLength() - 2];
            src.seek(offset + 4);
            src.readFully(data);
            iccChunks.addElement(data);
        }
        // Seeks to the end of the segment however much the subclass read.
        src.seek(marker.getOffset() + 2 + marker.getLength());
        return marker;
    }

    /** @return true when the segment's data starts with identifier */
    private static boolean startsWith(byte[] segment, byte[] identifier) {
        // identifier must not be longer than 14 bytes, since segment holds only 14 data bytes.
        for (int i = 0; i < identifier.length; i++) {
            if (segment[4 + i] != identifier[i]) {
                return false;
            }
        }
        return true;
    }

    public SOFMarker getFrameHeader() {
        return frameHeader;
    }

    /**
     * @return the index-th marker with the given code, or null
     */
    public Marker getMarker(int code, int index) {
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.elementAt(i);
            // index counts down only on matching markers; 1 gives the second marker with the code.
            if (marker.getTag() == code && index-- == 0) {
                return marker;
            }
        }
        return null;
    }

    public int getMarkerCount(int code) {
        int count = 0;
        for (int i = 0; i < markers.size(); i++) {
            if (markers.elementAt(i).getTag() == code) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the embedded ICC profile, its APP2 chunks joined in sequence order, as element 0; no element when
     *         there is none
     */
    public byte[][] getICCProfile() {
        ByteArrayOutputStream profile = new ByteArrayOutputStream();
        // Only sequence numbers 1 to the number of chunks are joined. Each sequence number scans
        // all chunks, so a repeated number is written twice.
        for (int seq = 1; seq <= iccChunks.size(); seq++) {
            for (int i = 0; i < iccChunks.size(); i++) {
                byte[] chunk = iccChunks.elementAt(i);
                if ((chunk[12] & 0xff) == seq) {
                    // A chunk's data holds the 12-byte identifier, the sequence number at 12, the
                    // chunk count at 13, and profile bytes from 14 on.
                    profile.write(chunk, 14, chunk.length - 14);
                }
            }
        }
        // With no profile, an empty array is returned, not null.
        return profile.size() == 0 ? new byte[0][] : new byte[][] {profile.toByteArray()};
    }
}
