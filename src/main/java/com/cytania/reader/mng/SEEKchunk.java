package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SEEK Seek point: the segment name, possibly empty.
 */
public class SEEKchunk extends AbstractChunk {
    String segmentName;

    public SEEKchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // The whole data is the name. An empty chunk gives an empty string.
        segmentName = new String(data);
    }

    public String getSegmentName() {
        return segmentName;
    }
}
