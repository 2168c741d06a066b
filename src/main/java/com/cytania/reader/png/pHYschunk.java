/*
 * Parses a PNG pHYs chunk into horizontal and vertical pixel densities and a unit code. Both
 * constructors end in parseFields, and the stream-backed one calls fillData first so data is
 * populated before it is read.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class pHYschunk extends AbstractChunk
        {

                public static final String NAME = "".intern();
                int pixelsPerUnitX, pixelsPerUnitY;
                /**
                 * Unit code as stored; under the PNG standard 1 means metres and 0 an unknown
                 * unit.
                 */
                byte unit;

                public pHYschunk(int type, byte[] data, long fileOffset)
                {
                        super(type, data, fileOffset);

                        parseFields();
                }

                public pHYschunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        fillData();
                        parseFields();
                }

                /**
                 * Reads two big-endian 4-byte integers, then one unit byte, so data needs at least
                 * 9 bytes; the top byte is left unmasked because its sign bits are shifted out.
                 */
                private void parseFields()
                {
                        int i = 0;
                        pixelsPerUnitX = ((data[i++] << 24) | ((data[i++] & 0xFF) << 16) | ((data[i++] & 0xFF) << 8) | (data[i++] & 0xFF));
                        pixelsPerUnitY = ((data[i++] << 24) | ((data[i++] & 0xFF) << 16) | ((data[i++] & 0xFF) << 8) | (data[i++] & 0xFF));
                        unit = data[i++];
                }

                public int getPixelPerUnitX()
                {
                        return pixelsPerUnitX;
                }

                public int getPixelPerUnitY()
                {
                        return pixelsPerUnitY;
                }

                public byte getUnit()
                {
                        return unit;
                }
        }
