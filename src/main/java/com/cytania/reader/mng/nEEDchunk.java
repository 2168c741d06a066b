package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * nEED Resources needed: keywords separated by null bytes.
 */
public class nEEDchunk extends AbstractChunk {
    String[] keywords;

    public nEEDchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        // String.split drops trailing empty strings, so a final null byte adds no empty keyword.
        // An empty chunk still gives one empty keyword.
        keywords = new String(data).split("\0");
    }

    public String[] getKeywords() {
        return keywords.clone();
    }
}
