package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;

/**
 * The 8-byte TIFF header: byte order, the number 42 and the offset of the first IFD.
 */
public class TiffImageFileHeader {
    int byteOrder;
    int magic;
    long offset;

    /**
     * Reads the header at the current position and sets the byte order of the source to the file's.
     */
    public TiffImageFileHeader(RandomAccessRO ro) throws IOException {
        // Both bytes are equal in a valid header: "II" is 0x4949 = 18761, "MM" is 0x4D4D = 19789.
        byteOrder = (ro.read() << 8) | ro.read();
        if (byteOrder != 18761 && byteOrder != 19789) {
            throw new IOException("Not a TIFF byte order: " + Integer.toHexString(byteOrder));
        }
        // Set on the source so its later reads follow the file's byte order.
        ro.setByteOrder(byteOrder);
        magic = TiffIOutils.readShort(ro, byteOrder);
        // The offset is unsigned 32-bit: the mask keeps 0xFFFFFFFF as 4294967295 instead of -1.
        offset = TiffIOutils.readInt(ro, byteOrder) & 0xFFFFFFFFL;
    }

    /**
     * @return 18761 ("II", little-endian) or 19789 ("MM", big-endian)
     */
    public int getByteOrder() {
        return byteOrder;
    }

    /**
     * @return the offset of the first IFD
     */
    public long getOffset() {
        return offset;
    }

    public void debug() {
        Sys.out.println("TIFF header: byte order " + Integer.toHexString(byteOrder) + ", " + magic + ", first IFD at " + offset);
    }
}
