package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;

/**
 * Block of Minolta MRW file.<br>
 * <pre>
 * Bytes   Value   Description
 * 0- 3    char[]  Tag
 *                 It identifies the type of block and will be one of the following:
 *                     \0MRM - Main block
 *                     \0PRD - Camera parameters
 *                     \0TTW - TIFF metadata
 *                     \0WBG - Image parameters
 *                     \0RIF - More camera parameters
 *                     \0PAD - Padding
 * 4 - 7   int     Size
 *                 Size of block, not including the header.
 * After the Main block, the image data follows.</pre>
 */
public class Block {
    RandomAccessRO input;
    byte[] header = new byte[4];
    int size;
    long offset;

    public Block(RandomAccessRO input) throws IOException {
        this.input = input;
        offset = input.getFilePointer();
        Sys.out.println(Long.toHexString(offset));
        input.readFully(header);
        for (int i = 0; i < header.length; i++) {
            Sys.out.print((char) header[i]);
        }
        Sys.out.println();
        size = input.readInt();
    }
}
