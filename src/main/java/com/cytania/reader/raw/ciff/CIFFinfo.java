package com.cytania.reader.raw.ciff;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Walks the heap of a Canon CIFF (CRW) file and its sub-heaps in the file's byte order, and keeps the
 * file offsets of the image data (0x2005), JPEG image (0x2007) and JPEG thumbnail (0x2008) records.
 * <pre>
 * Header: byte order (II or MM), header length (u32), "HEAPCCDR", version; the root heap follows to the end.
 * Heap:   data, then the record table: count (u16), count records of type (u16), size (u32) and
 *         offset (u32, from the heap start); the last 4 bytes of a heap hold the table's offset.
 * </pre>
 */
public class CIFFinfo {
    long imageOffset = -1;
    long previewOffset = -1;
    long thumbnailOffset = -1;

    public CIFFinfo(RandomAccessRO ra) throws IOException {
        // The caller's byte order is saved and restored in finally, also when reading fails.
        int byteOrder = ra.getByteOrder();
        try {
            ra.seek(0);
            // Anything but "II" is read as MM.
            ra.setByteOrder(ra.readUnsignedShort() == 0x4949 ? 0x4949 : 0x4D4D);
            long headerLength = ra.readInt() & 0xFFFFFFFFL;
            // The root heap runs from the end of the header to the end of the file.
            readHeap(ra, headerLength, ra.length() - headerLength);
        } finally {
            ra.setByteOrder(byteOrder);
        }
    }

    private void readHeap(RandomAccessRO ra, long start, long length) throws IOException {
        // The last 4 bytes of a heap hold the table offset, counted from the heap start.
        ra.seek(start + length - 4);
        long table = start + (ra.readInt() & 0xFFFFFFFFL);
        ra.seek(table);
        int count = ra.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Each record is 10 bytes: type 2, size 4, offset 4. A seek is made for every record
            // because the recursion moves the file pointer.
            ra.seek(table + 2 + 10L * i);
            int type = ra.readUnsignedShort();
            long size = ra.readInt() & 0xFFFFFFFFL;
            long offset = start + (ra.readInt() & 0xFFFFFFFFL);
            if ((type & 0xC000) != 0) {
                continue; // the data is in the record itself
            }
            if (type == 0x2005) {
                // When a type occurs more than once, the last record found wins.
                imageOffset = offset;
            } else if (type == 0x2007) {
                previewOffset = offset;
            } else if (type == 0x2008) {
                thumbnailOffset = offset;
            } else if (((type & 0x3800) == 0x2800 || (type & 0x3800) == 0x3000)
                    && size < length && offset + size <= start + length) {
                // A sub-heap is entered only when it is smaller than its parent and lies inside
                // it, so every level shrinks and the recursion ends.
                readHeap(ra, offset, size);
            }
        }
    }

    /** @return the file offset of the image data record, or -1 */
    public long getImageOffset() {
        return imageOffset;
    }

    /** @return the file offset of the JPEG image record, or -1 */
    public long getPreviewOffset() {
        return previewOffset;
    }

    /** @return the file offset of the JPEG thumbnail record, or -1 */
    public long getThumbnailOffset() {
        return thumbnailOffset;
    }
}
