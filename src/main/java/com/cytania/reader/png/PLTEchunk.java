package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PLTE Palette: up to 256 entries of red, green and blue.
 */
public class PLTEchunk extends AbstractChunk {
    public PLTEchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
        super(type, rnd, off, length);
        fillData();
    }

    /**
     * @return the colour of palette entry index as 0x00RRGGBB
     */
    public int getColor(int index) {
        // Three bytes per entry, so entry 2 starts at byte 6. An index past the data throws.
        int i = index * 3;
        return (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff);
    }
}
