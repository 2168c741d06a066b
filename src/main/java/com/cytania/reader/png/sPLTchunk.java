/*
 * Parses a PNG sPLT suggested-palette chunk: a null-terminated name, one sample-depth byte, then
 * fixed-size entries. parseFields records where the entries begin, and the getters compute each
 * field's offset from that and the entry index. The getters therefore depend on parseFields having
 * run; both constructors run it, and the stream-backed one runs it after fillData.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class sPLTchunk extends AbstractChunk
        {

                public static final String NAME = "".intern();
                String paletteName;
                int sampleDepth;
                /**
                 * Index of the first entry byte, two past the name's null terminator.
                 */
                int dataOffset;

                public sPLTchunk(int type, byte[] data, long fileOffset)
                {
                        super(type, data, fileOffset);

                        parseFields();
                }

                public sPLTchunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        fillData();
                        parseFields();
                }

                private void parseFields()
                {
                        String str = new String(data);

                        // Only the first zero byte ends the name; if none is found, the name stays
                        // null and dataOffset stays 0.
                        for (int i = 0; i < data.length; i++)
                        {
                                if (data[i] == 0)
                                {
                                        paletteName = str.substring(0, i);
                                        sampleDepth = data[i + 1];
                                        dataOffset = i + 2;
                                        break;
                                }
                        }
                }

                public String getPaletteName()
                {
                        return paletteName;
                }

                /**
                 * Depth 8 entries are 6 bytes (red, green, blue, alpha, then a 2-byte frequency);
                 * any other depth is read as 10-byte entries of 16-bit values, e.g. entry 2 at
                 * depth 8 has red at dataOffset + 12.
                 */
                public int getRed(int i)
                {
                        if (sampleDepth == 8)
                        {
                                return data[dataOffset + i * 6] & 0xFF;
                        }
                        else
                        {
                                // 16-bit samples are big-endian, e.g. entry 1 reads red from
                                // dataOffset + 10 and + 11.
                                return ((data[dataOffset + i * 10] & 0xFF) << 8) + (data[(dataOffset + i * 10) + 1] & 0xFF);
                        }
                }

                public int getGreen(int i)
                {
                        if (sampleDepth == 8)
                        {
                                return data[dataOffset + i * 6 + 1] & 0xFF;
                        }
                        else
                        {
                                return ((data[dataOffset + i * 10 + 2] & 0xFF) << 8) + (data[(dataOffset + i * 10) + 3] & 0xFF);
                        }
                }

                public int getBlue(int i)
                {
                        if (sampleDepth == 8)
                        {
                                return data[dataOffset + i * 6 + 2] & 0xFF;
                        }
                        else
                        {
                                return ((data[dataOffset + i * 10 + 4] & 0xFF) << 8) + (data[(dataOffset + i * 10) + 5] & 0xFF);
                        }
                }

                public int getAlpha(int i)
                {
                        if (sampleDepth == 8)
                        {
                                return data[dataOffset + i * 6 + 3] & 0xFF;
                        }
                        else
                        {
                                // Alpha is the fourth sample, at entry offset 3 for depth 8 and 6
                                // for 16-bit entries.
                                return ((data[dataOffset + i * 10 + 6] & 0xFF) << 8) + (data[(dataOffset + i * 10) + 7] & 0xFF);
                        }
                }

                /**
                 * Frequency is two big-endian bytes in both layouts, at entry offset 4 for depth 8
                 * and 8 for depth 16.
                 */
                public int getFrequency(int i)
                {
                        if (sampleDepth == 8)
                        {
                                return ((data[dataOffset + i * 6 + 4] & 0xFF) << 8) + (data[(dataOffset + i * 6) + 5] & 0xFF);
                        }
                        else
                        {
                                return ((data[dataOffset + i * 10 + 8] & 0xFF) << 8) + (data[(dataOffset + i * 10) + 9] & 0xFF);
                        }
                }
        }
