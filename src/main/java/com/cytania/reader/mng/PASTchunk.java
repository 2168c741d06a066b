package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PAST Paste images: the destination, the target location and the source images.
 */
public class PASTchunk extends AbstractChunk {
    int destinationId;
    int targetDeltaType;
    int targetX;
    int targetY;
    /**
     * for each source: id, composition mode, orientation, offset origin, x offset, y offset,
     * boundary origin, left, right, top, bottom
     */
    int[][] sources;

    public PASTchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        destinationId = int16(0);
        targetDeltaType = data[2] & 0xff;
        targetX = int32(3);
        targetY = int32(7);
        // An 11-byte head (id, delta type, x, y) is followed by 30-byte source records. A length
        // of 71 gives 2 sources, and leftover bytes are ignored.
        sources = new int[(length - 11) / 30][];
        for (int i = 0; i < sources.length; i++) {
            int j = 11 + i * 30;
            // Record offsets: id at 0, three single bytes at 2 to 4, the x and y offsets at 5 and
            // 9, the boundary origin at 13, and the four bounds at 14 to 26.
            sources[i] = new int[]{int16(j), data[j + 2] & 0xff, data[j + 3] & 0xff, data[j + 4] & 0xff, int32(j + 5),
                    int32(j + 9), data[j + 13] & 0xff, int32(j + 14), int32(j + 18), int32(j + 22), int32(j + 26)};
        }
    }

    public int getDestinationId() {
        return destinationId;
    }

    public int getTargetDeltaType() {
        return targetDeltaType;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public int getSourceCount() {
        return sources.length;
    }

    /**
     * @return id, composition mode, orientation, offset origin, x offset, y offset, boundary origin,
     * left, right, top and bottom of source i
     */
    public int[] getSource(int i) {
        // Returns a copy, so callers cannot alter the parsed record.
        return sources[i].clone();
    }
}
