package com.cytania.reader.tga;

import org.junit.jupiter.api.Test;

import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TargaReaderTest {
    /** 3x2 pixels, top row first; 16-bit pixels hold each of these exactly */
    static final int[] IMAGE = {0xffff0000, 0xffff0000, 0xff0000ff, 0xff848484, 0xffffffff, 0x00000000};

    static int[] decode(byte[] file) throws Exception {
        int[] pixels = new int[6];
        // The grab covers the whole 3x2 image with a scan width of 3, so pixels comes back row by
        // row, top row first, whatever row order the file uses.
        assertTrue(new PixelGrabber(new TargaReader(file).getProducer(0), 0, 0, 3, 2, pixels, 0, 3).grabPixels());
        return pixels;
    }

    /**
     * Files without alpha bits decode to alpha 0xff everywhere, including the transparent last
     * pixel.
     */
    static int[] opaque(int[] argb) {
        int[] out = argb.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] |= 0xff000000;
        }
        return out;
    }

    /** the bytes of pixel i: i + 2 as index or grey (8 bits), A1R5G5B5 (16), B,G,R (24), B,G,R,A (32) */
    static byte[] pixel(int i, int depth) {
        int v = IMAGE[i];
        if (depth == 8) {
            return new byte[] {(byte) (i + 2)};
        }
        if (depth == 16) {
            // This keeps the alpha top bit and the top 5 bits of each channel. For example,
            // 0xff848484 gives 0x8000 | 16 << 10 | 16 << 5 | 16 = 0xC210.
            v = (v >>> 31) << 15 | (v >> 19 & 31) << 10 | (v >> 11 & 31) << 5 | (v >> 3 & 31);
        }
        byte[] b = new byte[depth / 8];
        for (int k = 0; k < b.length; k++) {
            // Bytes are little-endian, so the low byte (blue) comes first: B,G,R for 24 bits and
            // B,G,R,A for 32.
            b[k] = (byte) (v >> 8 * k);
        }
        return b;
    }

    /**
     * A TGA file of IMAGE. Rows are stored bottom-up unless desc has bit 5; with rle, equal neighbours are run
     * packets, the others raw packets of one pixel.
     */
    static byte[] tga(int type, int depth, int desc, byte[] map, int mapEntrySize, boolean rle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: id length 1, colour map type, image type, first map entry 2, map length 6, entry
        // size, origin 0,0, width 3, height 2, depth and descriptor. The one-byte image id 42
        // comes last and must be skipped by the reader.
        out.writeBytes(new byte[] {1, (byte) (map == null ? 0 : 1), (byte) type, 2, 0,
                (byte) (map == null ? 0 : 6), 0, (byte) mapEntrySize, 0, 0, 0, 0, 3, 0, 2, 0, (byte) depth, (byte) desc, 42});
        if (map != null) {
            out.writeBytes(map);
        }
        // Bottom-up stores IMAGE's bottom row (3,4,5) before its top row (0,1,2).
        int[] order = (desc & 0x20) != 0 ? new int[] {0, 1, 2, 3, 4, 5} : new int[] {3, 4, 5, 0, 1, 2};
        for (int n = 0; n < order.length; n++) {
            int run = 1;
            // Runs are found by colour, not by stored bytes. At depth 8 the two reds become one
            // run of index 2, and map entries 2 and 3 are both red.
            while (rle && n + run < order.length && IMAGE[order[n + run]] == IMAGE[order[n]]) {
                run++;
            }
            if (rle) {
                // Bit 7 marks a run packet and the low bits hold the count less one, so the two
                // leading reds give 0x81; a raw packet of one pixel is 0.
                out.write(run > 1 ? 0x80 | run - 1 : 0);
            }
            out.writeBytes(pixel(order[n], depth));
            // This skips the pixels the run packet already covered.
            n += run - 1;
        }
        return out.toByteArray();
    }

    /** the colour map of IMAGE, first entry 2 (the pixels hold index + 2) */
    static byte[] map(int entrySize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < IMAGE.length; i++) {
            // 15-bit entries take two bytes, laid out like the 16-bit ones.
            out.writeBytes(pixel(i, entrySize == 15 ? 16 : entrySize));
        }
        return out.toByteArray();
    }

    @Test
    void decodesTrueColourFiles() throws Exception {
        assertArrayEquals(opaque(IMAGE), decode(tga(2, 24, 0, null, 0, false)));
        // 0x28 means top-down with 8 alpha bits, 0x21 top-down with 1 alpha bit, and 0x08
        // bottom-up with 8 alpha bits. These keep pixel 5 transparent.
        assertArrayEquals(IMAGE, decode(tga(2, 32, 0x28, null, 0, false)));
        assertArrayEquals(IMAGE, decode(tga(2, 16, 0x21, null, 0, false)));
        assertArrayEquals(opaque(IMAGE), decode(tga(10, 24, 0, null, 0, true)));
        assertArrayEquals(IMAGE, decode(tga(10, 32, 0x08, null, 0, true)));
    }

    @Test
    void decodesColourMappedAndGreyFiles() throws Exception {
        assertArrayEquals(opaque(IMAGE), decode(tga(1, 8, 0, map(24), 24, false)));
        assertArrayEquals(opaque(IMAGE), decode(tga(9, 8, 0x20, map(15), 15, true)));
        // skipChecks is static, so it is reset in finally; otherwise later tests would run with it
        // still set.
        TargaReader.skipChecks = true;
        try {
            assertArrayEquals(opaque(IMAGE), decode(tga(1, 8, 0, map(24), 24, false)));
        } finally {
            TargaReader.skipChecks = false;
        }
        int[] grey = new int[IMAGE.length];
        for (int i = 0; i < grey.length; i++) {
            // A grey file's pixel byte i + 2 becomes the same level in R, G and B.
            grey[i] = 0xff000000 | (i + 2) * 0x010101;
        }
        assertArrayEquals(grey, decode(tga(3, 8, 0, null, 0, false)));
        assertEquals(0x40000L, new TargaReader(tga(3, 8, 0, null, 0, false)).getOriginalChannels(0));
    }

    @Test
    void readsTheFooterAndExtensionArea() throws Exception {
        byte[] plain = tga(2, 24, 0x20, null, 0, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(plain);
        // A 495-byte extension area: its first two bytes hold 495 (0x01ef) little-endian, the
        // author name starts at byte 2, and the attributes type is the last byte.
        byte[] extension = new byte[495];
        extension[0] = (byte) 0xef;
        extension[1] = 1;
        extension[2] = 'm';
        extension[3] = 'e';
        extension[494] = 2;
        out.writeBytes(extension);
        int offset = plain.length;
        // Footer: the extension offset as 4 little-endian bytes (plain is short enough for two),
        // then a zero developer directory offset, then the signature.
        out.writeBytes(new byte[] {(byte) offset, (byte) (offset >> 8), 0, 0, 0, 0, 0, 0});
        out.writeBytes("TRUEVISION-XFILE.\0".getBytes());
        byte[] file = out.toByteArray();

        assertTrue(TargaReader.canRead(file));
        TargaReader reader = new TargaReader(file);
        assertEquals("me", reader.extensionArea.author);
        assertEquals(2, reader.extensionArea.attributesType);
        assertArrayEquals(opaque(IMAGE), decode(file));
        // Without the footer signature canRead is false, even for a valid file.
        assertFalse(TargaReader.canRead(plain));
        assertFalse(TargaReader.canRead(new byte[] {1, 2, 3}));
    }
}
