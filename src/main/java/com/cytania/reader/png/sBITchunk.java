package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class sBITchunk extends AbstractChunk
        {

                public static final String NAME = "".intern();

                public sBITchunk(int length, byte[] data, long fileOffset)
                {
                        super(length, data, fileOffset);
                }

                public sBITchunk(int length, RandomAccessRO rio, long fileOffset, int crc32)
                        throws java.io.IOException
                {
                        super(length, rio, fileOffset, crc32);

                        fillData();
                }

                public byte[] getSignificantBits()
                {
                        return data;
                }
        }
