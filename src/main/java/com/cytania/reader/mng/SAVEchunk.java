package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * SAVE Save information: the offset size (4 or 8) and entries of entry type, offset, nominal start time,
 * layer, frame (types 0 and 1 only) and name, separated by null bytes. It may be empty.
 */
public class SAVEchunk extends AbstractChunk {
    /**
     * for each entry: type, offset, nominal start time, layer, frame
     */
    Vector entries = new Vector();
    Vector names = new Vector();

    public SAVEchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // An empty chunk has no offset-size byte and leaves both lists empty.
        if (length == 0) {
            return;
        }
        int offsetSize = data[0] & 0xff;
        // The loop's j++ steps over the null byte that ends each name.
        for (int j = 1; j < length; j++) {
            long[] entry = new long[5];
            entry[0] = data[j++] & 0xff;
            // Only types 0 and 1 carry offset, start time, layer and frame. Other types go
            // straight to the name and leave those fields 0.
            if (entry[0] <= 1) {
                for (int k = 1; k < 3; k++, j += offsetSize) {
                    // With size 8, two 32-bit halves are joined, the low half masked so its sign
                    // bit does not spill into the high half. With size 4 the value is read
                    // unsigned.
                    entry[k] = offsetSize == 8 ? (long) int32(j) << 32 | int32(j + 4) & 0xffffffffL : int32(j) & 0xffffffffL;
                }
                entry[3] = int32(j) & 0xffffffffL;
                entry[4] = int32(j + 4) & 0xffffffffL;
                j += 8;
            }
            // The name runs to the next null byte, or to the end of the data.
            int end = findNull(j);
            entries.addElement(entry);
            // Decoded with the platform default charset.
            names.addElement(new String(data, j, end - j));
            j = end;
        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    private long field(int i, int k) {
        return ((long[]) entries.elementAt(i))[k];
    }

    public int getEntryType(int i) {
        return (int) field(i, 0);
    }

    public long getOffset(int i) {
        return field(i, 1);
    }

    public long getNominalStartTime(int i) {
        return field(i, 2);
    }

    public long getLayer(int i) {
        return field(i, 3);
    }

    public long getFrame(int i) {
        return field(i, 4);
    }

    public String getName(int i) {
        return (String) names.elementAt(i);
    }
}
