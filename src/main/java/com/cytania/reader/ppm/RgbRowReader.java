/*
 * Decodes RGB pixels stored as three consecutive samples, red then green then blue, either into
 * full-color ARGB or into gray taken from one chosen channel.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class RgbRowReader implements RowReader {
    private static String errorMessage;

    // message is stored XOR-encoded
    static {
        // Each character is XORed with a key chosen by its index modulo 5 before interning.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    int maxValue;

    public RgbRowReader(int maxValue) {
        this.maxValue = maxValue;
    }

    public void readRow(int[] data, RandomAccessRO ro) throws IOException {
        for (int i = 0; i < data.length; i++) {
            // Samples are packed as 0xffRRGGBB, so r=0x10, g=0x20, b=0x30 give 0xff102030.
            int r = PPMTokenizer.readSample(ro, maxValue);
            int g = PPMTokenizer.readSample(ro, maxValue);
            int b = PPMTokenizer.readSample(ro, maxValue);
            data[i] = 0xff000000 | r << 16 | g << 8 | b;
        }
    }

    public void readRow(int[] data, int channel, RandomAccessRO ro) throws IOException {
        // All three samples are read for every pixel whatever the channel, keeping the stream
        // aligned on pixel boundaries; only the chosen one is copied into all three color bytes,
        // so with g=0x20 channel 1 gives 0xff202020.
        switch (channel) {
            case 0:
                for (int i = 0; i < data.length; i++) {
                    int r = PPMTokenizer.readSample(ro, maxValue);
                    int g = PPMTokenizer.readSample(ro, maxValue);
                    int b = PPMTokenizer.readSample(ro, maxValue);
                    data[i] = 0xff000000 | r << 16 | r << 8 | r;
                }
                break;
            case 1:
                for (int i = 0; i < data.length; i++) {
                    int r = PPMTokenizer.readSample(ro, maxValue);
                    int g = PPMTokenizer.readSample(ro, maxValue);
                    int b = PPMTokenizer.readSample(ro, maxValue);
                    data[i] = 0xff000000 | g << 16 | g << 8 | g;
                }
                break;
            case 2:
                for (int i = 0; i < data.length; i++) {
                    int r = PPMTokenizer.readSample(ro, maxValue);
                    int g = PPMTokenizer.readSample(ro, maxValue);
                    int b = PPMTokenizer.readSample(ro, maxValue);
                    data[i] = 0xff000000 | b << 16 | b << 8 | b;
                }
                break;
            default:
                // Any channel other than 0, 1 or 2 fails before anything is read, with the channel
                // number appended to the message.
                throw new IOException(errorMessage + channel);
        }
    }
}
