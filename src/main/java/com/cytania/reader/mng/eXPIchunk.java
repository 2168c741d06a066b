package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * eXPI Export image: a snapshot id and its name.
 */
public class eXPIchunk extends AbstractChunk {
    int snapshotId;
    String snapshotName;

    public eXPIchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        snapshotId = int16(0);
        // The name is everything after the 2-byte id, decoded with the platform default charset. A
        // length of 2 gives an empty name.
        snapshotName = new String(data, 2, length - 2);
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public String getSnapshotName() {
        return snapshotName;
    }
}
