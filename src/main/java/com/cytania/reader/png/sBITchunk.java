/*
 * Holds a PNG sBIT chunk, whose payload lists significant bits per channel, without parsing it;
 * the stream-backed constructor calls fillData to load the bytes.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class sBITchunk extends AbstractChunk
        {

                public static final String NAME = "".intern();

                public sBITchunk(int type, byte[] data, long fileOffset)
                {
                        super(type, data, fileOffset);
                }

                public sBITchunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        fillData();
                }

                /**
                 * Returns the chunk's own data array, so changes a caller makes show up here too.
                 */
                public byte[] getSignificantBits()
                {
                        return data;
                }
        }
