/*
 * Parses a PNG tIME chunk of seven bytes into a two-byte year and one byte each for month, day,
 * hour, minute and second. Values are kept as stored, without range checks, and the getters return
 * them unchanged.
 */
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

                public tIMEchunk(int type, byte[] data, long fileOffset)
                {
                        super(type, data, fileOffset);

                        parseFields();
                }

                public tIMEchunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        // fillData runs before parseFields so data holds the chunk bytes when they
                        // are parsed.
                        fillData();
                        parseFields();
                }

                private void parseFields()
                {
                        int i = 0;
                        // Big-endian year, e.g. bytes 0x03, 0x20 give 3 * 256 + 32 = 800; the high
                        // byte is left unmasked because the cast to short drops its sign-extended
                        // bits.
                        year = (short) ((data[i++] << 8) | (data[i++] & 0xFF));
                        // The remaining fields follow in fixed order from index 2, so data must
                        // hold at least 7 bytes.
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
