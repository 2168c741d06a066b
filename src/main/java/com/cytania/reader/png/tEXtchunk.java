/*
 * Splits a PNG tEXt chunk into a keyword and text at the first zero byte, exposing them through
 * the PNGTextChunk getters.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class tEXtchunk extends AbstractChunk implements PNGTextChunk
        {

                public static final String NAME = "".intern();
                String keyword;
                String text;

                public tEXtchunk(int type, byte[] data, long fileOffset)
                {
                        super(type, data, fileOffset);

                        parseFields();
                }

                public tEXtchunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        fillData();
                        parseFields();
                }

                private void parseFields()
                {
                        // ISO-8859-1 maps each byte to exactly one char, so byte index i is also
                        // the split point in str.
                        String str = new String(data, StandardCharsets.ISO_8859_1);
                        for (int i = 0; i < data.length; i++)
                        {
                                // Later zero bytes stay inside the text; with no zero byte at all,
                                // keyword and text both remain null.
                                if (data[i] == 0)
                                {
                                        keyword = str.substring(0, i);
                                        // A separator as the last byte yields empty text rather
                                        // than an error.
                                        text = str.substring(i + 1);
                                        break;
                                }
                        }
                }

                public String getKeyword()
                {
                        return keyword;
                }

                public String getText()
                {
                        return text;
                }
        }
