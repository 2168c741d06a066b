package com.cytania.reader.eps;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.cytania.uio.UIOStreamBuilder;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

/** Opens EPS files that the tests write, plain and DOS, and decodes their %ImageData raster. */
class EPSReaderTest {

    /** A plain EPS with the given %ImageData fields, then the data after the start line. */
    static byte[] eps(String imageData, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("%!PS-Adobe-3.0 EPSF-3.0\r\n%%BoundingBox: (atend)\n%%BoundingBox:  -0 -0 4 3\n%ImageData: "
                + imageData + "\n/beginimage { } bind def\n beginimage \n").getBytes(ISO_8859_1));
        out.writeBytes(data);
        return out.toByteArray();
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    static int[] decode(EPSReader reader, int hint) {
        return (int[]) (hint < 0 ? reader.getAsArray(0, true) : reader.getAsArray(0, hint, true));
    }

    @Test
    void decodesImageData() throws IOException {
        EPSReader reader = new EPSReader(eps("3  2 8 3 0 1 1 \"beginimage\"",
                bytes(255, 0, 0, 0, 255, 0, 0, 0, 255, 1, 2, 3, 10, 13, 60, 255, 255, 255)));
        assertEquals(3, reader.getWidth(0));
        assertEquals(2, reader.getHeight(0));
        assertEquals(3, reader.getChannelCount(0));
        assertArrayEquals(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff010203, 0xff0a0d3c, 0xffffffff}, decode(reader, -1));
    }

    @Test
    void readsPlainAndDosHeaders() throws IOException {
        byte[] plain = eps("4 3 8 1 0 4 1 \"beginimage\"", new byte[12]);
        assertTrue(EPSReader.canRead(plain));
        assertTrue(EPSReader.canRead(bytes(0xC5, 0xD0, 0xD3, 0xC6)));
        assertFalse(EPSReader.canRead("%!PS-Adob".getBytes(ISO_8859_1)));
        assertFalse(EPSReader.canRead(bytes(0xC5, 0xD0, 0xD3, 0xC7, 0, 0, 0, 0, 0, 0)));

        EpsBoundingBox box = new EPSReader(plain).boundingBox;
        assertArrayEquals(new int[] {0, 0, 4, 3}, new int[] {box.xMin, box.yMin, box.xMax, box.yMax});

        // DOS EPS: a 30-byte little-endian header (PS part at 40), then a gap, then the PS part
        ByteArrayOutputStream dos = new ByteArrayOutputStream();
        dos.writeBytes(bytes(0xC5, 0xD0, 0xD3, 0xC6, 40, 0, 0, 0, plain.length, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                40 + plain.length, 0, 0, 0, 0, 0, 0, 0, 0xff, 0xff));
        dos.writeBytes(new byte[10]);
        dos.writeBytes(plain);
        byte[] file = dos.toByteArray();
        // the integrity check of EPSHeader refuses: the reading of the PS part is tried behind it
        assertThrows(RuntimeException.class, () -> new EPSReader(file));
        EPSReader reader = new EPSReader(new UIOStreamBuilder(file).create(), 40);
        assertEquals(4, reader.getWidth(0));
        assertEquals(4, reader.boundingBox.xMax);

        assertThrows(IOException.class, () -> new EPSReader("%!PS-Adobe-3.0 EPSF-3.0\n%%EOF\n".getBytes(ISO_8859_1)));

        // the "/key value" entries of a line read without its line break, the last one too
        DscEntryParser dsc = new DscEntryParser(new ByteTextSequence("/a 1 /b two".getBytes(ISO_8859_1)));
        assertEquals("1", dsc.entries.get(new ByteTextSequence("/a".getBytes(ISO_8859_1))).toString());
        assertEquals("two", dsc.entries.get(new ByteTextSequence("/b".getBytes(ISO_8859_1))).toString());
    }

    @Test
    void decodesRegionOneChannelAndCmykPlanes() throws IOException {
        // 3 x 2 RGB, one row per channel (block 3), with one pad channel
        byte[] data = bytes(1, 2, 3, 11, 12, 13, 21, 22, 23, 99, 99, 99, 4, 5, 6, 14, 15, 16, 24, 25, 26, 99, 99, 99);
        EPSReader reader = new EPSReader(eps("3 2 8 3 1 3 1 \"beginimage\"", data));
        reader.setROI(0, new Rectangle(1, 1, 2, 1));
        assertArrayEquals(new int[] {0xff050f19, 0xff06101a}, decode(reader, -1));
        reader.setROI(0, null);
        assertArrayEquals(new int[] {0xff0b0b0b, 0xff0c0c0c, 0xff0d0d0d, 0xff0e0e0e, 0xff0f0f0f, 0xff101010}, decode(reader, 1));

        // interleaved with a pad channel
        reader = new EPSReader(eps("2 1 8 3 1 1 1 \"beginimage\"", bytes(1, 2, 3, 99, 4, 5, 6, 99)));
        assertArrayEquals(new int[] {0xff010203, 0xff040506}, decode(reader, -1));

        // 0x78: the CMYK samples as A, R, G, B (inverted)
        reader = new EPSReader(eps("1 1 8 4 0 1 1 \"beginimage\"", bytes(0x10, 0x20, 0x30, 0x40)));
        assertArrayEquals(new int[] {0xbfefdfcf}, decode(reader, 0x78));
    }
}
