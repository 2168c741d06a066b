package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class tIMEchunk extends AbstractChunk
        {

                public static final String NAME = "".intern();
                short year;
                byte month;
                byte day;
                byte hour;
                byte minute;
                byte second;

                public tIMEchunk(int length, byte[] data, long fileOffset)
                {
                        super(length, data, fileOffset);

                        parseFields();
                }

                public tIMEchunk(int length, RandomAccessRO rio, long fileOffset, int crc32)
                        throws java.io.IOException
                {
                        super(length, rio, fileOffset, crc32);

                        fillData();
                        parseFields();
                }

                private void parseFields()
                {
                        int i = 0;
                        year = (short) ((data[i++] << 8) | (data[i++] & 0xFF));
                        month = data[i++];
                        day = data[i++];
                        hour = data[i++];
                        minute = data[i++];
                        second = data[i++];
                }

                public byte getDay()
                {
                        return day;
                }

                public byte getHour()
                {
                        return hour;
                }

                public byte getMinute()
                {
                        return minute;
                }

                public byte getMonth()
                {
                        return month;
                }

                public byte getSecond()
                {
                        return second;
                }

                public short getYear()
                {
                        return year;
                }
        }
