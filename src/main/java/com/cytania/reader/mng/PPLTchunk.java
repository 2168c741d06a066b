package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PPLT Partial palette: replacements of or deltas to palette entries, in groups of first to last index.
 */
public class PPLTchunk extends AbstractChunk {
    int deltaType;
    int[] indices;
    int[] values;

    public PPLTchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        deltaType = data[0] & 0xff;
        // bytes per entry: 3 for RGB (types 0, 1), 1 for alpha (2, 3), 4 for RGBA (4, 5)
        int size = new int[]{3, 3, 1, 1, 4, 4}[deltaType];
        int count = 0;
        // The first pass only counts entries. Each group is a first and last index byte followed
        // by (last - first + 1) entries of size bytes, so RGB groups 0..2 and 5..5 give 4 entries.
        for (int j = 1; j + 1 < length; j += 2 + size * ((data[j + 1] & 0xff) - (data[j] & 0xff) + 1)) {
            count += (data[j + 1] & 0xff) - (data[j] & 0xff) + 1;
        }
        indices = new int[count];
        values = new int[count];
        int n = 0;
        // The second pass walks the same groups and stops once count entries are filled.
        for (int j = 1; n < count; ) {
            int last = data[j + 1] & 0xff;
            j += 2;
            for (int index = data[j - 2] & 0xff; index <= last; index++, n++, j += size) {
                indices[n] = index;
                for (int k = 0; k < size; k++) {
                    // Entry bytes are packed big-endian: RGB bytes 12 34 56 give 0x123456.
                    values[n] = values[n] << 8 | data[j + k] & 0xff;
                }
            }
        }
    }

    public int getDeltaType() {
        return deltaType;
    }

    public int getEntryCount() {
        return indices.length;
    }

    public int getIndex(int n) {
        return indices[n];
    }

    /**
     * @return entry n as 0xRRGGBB, 0xAA or 0xRRGGBBAA, by the delta type
     */
    public int getValue(int n) {
        return values[n];
    }
}
