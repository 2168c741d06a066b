package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * zTXt Compressed textual data: keyword, null separator, compression method, compressed text
 */
public class zTXtchunk extends AbstractChunk implements PNGTextChunk {
    String keyword;
    String text;

    public zTXtchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        fillData();
        int p = findNull(0);
        keyword = new String(data, 0, p, StandardCharsets.ISO_8859_1);
        // p + 2 skips the null separator and the compression method byte; the rest of the data is
        // the zlib stream.
        text = new String(ZipUtils.decompress(data, p + 2, data.length - p - 2), StandardCharsets.ISO_8859_1);
    }

    public String getKeyword() {
        return keyword;
    }

    public String getText() {
        return text;
    }
}
