package com.cytania.reader.bmp;

import org.junit.jupiter.api.Test;

import java.awt.image.PixelGrabber;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Bitmaps that ImageIO does not write: OS/2, V4 and V5 headers, 32-bit BI_RGB, RLE8 delta records. */
class BmpHeaderTest {

    static int[] decode(byte[] file, int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        assertTrue(new PixelGrabber(new BmpReader(file).getProducer(0), 0, 0, w, h, pixels, 0, w).grabPixels());
        return pixels;
    }

    /** a bitmap with the given header size; masks go into a longer header or after a 40-byte one */
    static byte[] bmp(int headerSize, int w, int h, int bits, int compression, int[] masks, byte[] palette, byte[] data) {
        // Pixel data starts after the 14-byte file header, the info header, masks only after a
        // 40-byte header, and the palette. For example, V4 without a palette: 14 + 108 = 122.
        int offset = 14 + headerSize + (headerSize == 40 && masks != null ? masks.length * 4 : 0) + palette.length;
        ByteBuffer b = ByteBuffer.allocate(offset + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // Fields: 'BM', file size, reserved, data offset, header size.
        b.put((byte) 'B').put((byte) 'M').putInt(offset + data.length).putInt(0).putInt(offset).putInt(headerSize);
        if (headerSize == 12) {
            // The 12-byte OS/2 header has 16-bit width and height.
            b.putShort((short) w).putShort((short) h).putShort((short) 1).putShort((short) bits);
        } else {
            // The 20 zero bytes are image size, the two resolutions and the two colour counts.
            b.putInt(w).putInt(h).putShort((short) 1).putShort((short) bits).putInt(compression).put(new byte[20]);
            for (int i = 0; masks != null && i < masks.length; i++) {
                b.putInt(masks[i]);
            }
        }
        // For V4 and V5 headers the masks lie inside the header, and the rest of it stays zero.
        b.position(offset - palette.length);
        return b.put(palette).put(data).array();
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    @Test
    void decodesOtherHeadersAndDepths() throws Exception {
        // OS/2 core header: 3-byte palette entries B,G,R
        byte[] palette = {0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 0, 0};
        // Rows run bottom-up, each padded to 4 bytes: 0 1 is the bottom row and 2 2 is the top.
        byte[] os2 = bmp(12, 2, 2, 8, 0, null, palette, new byte[] {0, 1, 0, 0, 2, 2, 0, 0});
        assertArrayEquals(new int[] {0xff0000ff, 0xff0000ff, 0xffff0000, 0xff00ff00}, decode(os2, 2, 2));
        // V4 header, 32 bits with an alpha mask
        int[] argb = {0x80ff0000, 0x00000000, 0xff00ff00, 0x400000ff};
        byte[] v4 = bmp(108, 2, 2, 32, 3, new int[] {0xff0000, 0xff00, 0xff, 0xff000000}, new byte[0], ints(argb));
        // Bottom-up, so the top row is the second pair of values.
        assertArrayEquals(new int[] {argb[2], argb[3], argb[0], argb[1]}, decode(v4, 2, 2));
        // V5 header, 16 bits 5-6-5
        byte[] v5 = bmp(124, 2, 2, 16, 3, new int[] {0xf800, 0x7e0, 0x1f}, new byte[0], ints(0x07e0f800, 0xffff001f));
        assertArrayEquals(new int[] {0xff0000ff, 0xffffffff, 0xffff0000, 0xff00ff00}, decode(v5, 2, 2));
        // 32-bit BI_RGB: the fourth byte is not alpha
        byte[] rgb32 = bmp(40, 2, 1, 32, 0, null, new byte[0], ints(0x7f102030, 0x00405060));
        // Alpha comes out as 0xff whatever the high byte holds.
        assertArrayEquals(new int[] {0xff102030, 0xff405060}, decode(rgb32, 2, 1));
    }

    @Test
    void followsRle8DeltaRecords() throws Exception {
        // Grey palette: index i is (i, i, i), so each expected colour is index * 0x010101.
        byte[] grey = new byte[1024];
        for (int i = 0; i < 256; i++) {
            grey[4 * i] = grey[4 * i + 1] = grey[4 * i + 2] = (byte) i;
        }
        byte[] rle = {
                2, 5, 0, 2, 1, 0, 1, 7, 0, 0, // file row 0: 5 5, jump right 1 in the row, 7
                1, 9, 0, 2, 1, 2,             // file row 1: 9, jump right 1 and 2 rows down
                2, 3, 0, 1                    // file row 3: 3 3 from column 2; end of bitmap
        };
        // Listed top row first. File row 0 is the last row here, and pixels a delta skips stay
        // index 0.
        int[] indices = {0, 0, 3, 3, 0, 0, 0, 0, 9, 0, 0, 0, 5, 5, 0, 7};
        int[] expected = new int[16];
        for (int i = 0; i < 16; i++) {
            expected[i] = 0xff000000 | indices[i] * 0x010101;
        }
        assertArrayEquals(expected, decode(bmp(40, 4, 4, 8, 1, null, grey, rle), 4, 4));
    }
}
