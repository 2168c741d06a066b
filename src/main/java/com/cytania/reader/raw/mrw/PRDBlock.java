package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PRD block (camera parameters).
 * After the block header follow a 64 bit value, the sensor height, the sensor width,
 * two more 16 bit values and another 64 bit value.
 */
public class PRDBlock extends Block {
    long id;
    short height;
    short width;
    short bitDepth;
    short storage;
    long tag;

    public PRDBlock(RandomAccessRO input) throws IOException {
        super(input);
        id = input.readLong();
        height = input.readShort();
        width = input.readShort();
        bitDepth = input.readShort();
        storage = input.readShort();

        tag = input.readLong();

        if (width < 0 || height < 0) {
            throw new IOException("Invalid sensor size: " + width + "x" + height);
        }
    }
}
