/*
 * Holds a PNG sRGB chunk and reads its first payload byte as the rendering intent, to be compared
 * against the constants below.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class sRGBchunk extends AbstractChunk
        {

                public static final String NAME = "".intern();
                public static final int PERCEPTUAL = 0;
                public static final int RELATIVE_COLORIMETRIC = 1;
                public static final int SATURATION = 2;
                public static final int ABSOLUTE_COLORIMETRIC = 3;
                private int renderingIntent;

                public sRGBchunk(int type, byte data[], long fileOffset)
                {
                        super(type, data, fileOffset);

                        // The byte is widened with its sign, so a stored value above 127 comes out
                        // negative.
                        renderingIntent = data[0];
                }

                public sRGBchunk(int type, RandomAccessRO rio, long fileOffset, int length)
                        throws java.io.IOException
                {
                        super(type, rio, fileOffset, length);

                        fillData();
                        // fillData comes first so that data holds the payload when byte 0 is read.
                        renderingIntent = data[0];
                }

                public int getRenderingIntent()
                {
                        return renderingIntent;
                }
        }
