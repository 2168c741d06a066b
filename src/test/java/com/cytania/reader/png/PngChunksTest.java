package com.cytania.reader.png;

import org.junit.jupiter.api.Test;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import static com.cytania.reader.png.PngReaderTest.chunk;
import static com.cytania.reader.png.PngReaderTest.withChunks;
import static com.cytania.reader.png.PngReaderTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PngChunksTest {

    /** Concatenates strings (Latin-1), byte arrays and ints (one byte each). */
    static byte[] cat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) {
                out.writeBytes(((String) p).getBytes(StandardCharsets.ISO_8859_1));
            } else if (p instanceof byte[]) {
                out.writeBytes((byte[]) p);
            } else {
                out.write((Integer) p);
            }
        }
        return out.toByteArray();
    }

    static byte[] i16(int v) {
        // Big-endian low 16 bits: 0x9abc gives 9a bc.
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    static byte[] i32(int v) {
        // Big-endian: -4 gives ff ff ff fc.
        return cat(i16(v >> 16), i16(v));
    }

    /**
     * DeflaterOutputStream writes the zlib format that compressed PNG text and profiles use.
     * Closing it finishes the stream.
     */
    static byte[] deflate(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    @Test
    void readsMetadataChunksByType() throws Exception {
        byte[] profile = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        // There are two tEXt chunks, so index 1 picks the second and index 2 is past the end. zTXt
        // adds compression method 0. iTXt adds flag 1, method 0, language and translated keyword.
        byte[] png = withChunks(write(new BufferedImage(4, 3, BufferedImage.TYPE_4BYTE_ABGR), false),
                chunk("tEXt", cat("Title", 0, "Hello")),
                chunk("tEXt", cat("Author", 0, "Me")),
                chunk("zTXt", cat("Comment", 0, 0, deflate(cat("zipped text")))),
                chunk("iTXt", cat("Note", 0, 1, 0, "en", 0, "Notiz", 0, deflate(cat("international text")))),
                chunk("gAMA", i32(45455)),
                chunk("cHRM", cat(i32(31270), i32(32900), i32(64000), i32(33000), i32(30000), i32(60000), i32(15000), i32(6000))),
                chunk("pHYs", cat(i32(2835), i32(3780), 1)),
                chunk("sRGB", cat(1)),
                chunk("iCCP", cat("sRGB profile", 0, 0, deflate(profile))),
                chunk("tIME", cat(i16(2024), 2, 29, 12, 30, 45)),
                chunk("bKGD", cat(i16(0x1234), i16(0x5678), i16(0x9abc))),
                chunk("sBIT", cat(5, 6, 7, 8)),
                chunk("hIST", cat(i16(1), i16(300))),
                chunk("sPLT", cat("pal", 0, 8, 200, 10, 20, 255, i16(500), 1, 2, 3, 4, i16(7))));
        PngReader reader = new PngReader(png);

        tEXtchunk text = (tEXtchunk) reader.getChunk(PNGchunk.tEXt, 1);
        assertEquals("Author=Me", text.getKeyword() + "=" + text.getText());
        assertNull(reader.getChunk(PNGchunk.tEXt, 2));
        PNGTextChunk z = (PNGTextChunk) reader.getChunk(PNGchunk.zTXt, 0);
        assertEquals("Comment=zipped text", z.getKeyword() + "=" + z.getText());
        iTXtchunk i = (iTXtchunk) reader.getChunk(PNGchunk.iTXt, 0);
        assertEquals("Note en Notiz international text",
                i.getKeyword() + " " + i.getLanguageTag() + " " + i.getTranslatedKeyword() + " " + i.getText());
        // gAMA stores gamma times 100000, so 45455 reads as 0.45455.
        assertEquals(0.45455, ((gAMAchunk) reader.getChunk(PNGchunk.gAMA, 0)).getGamma());
        cHRMchunk c = (cHRMchunk) reader.getChunk(PNGchunk.cHRM, 0);
        assertArrayEquals(new int[]{31270, 32900, 64000, 33000, 30000, 60000, 15000, 6000}, new int[]{c.getWhitePointX(),
                c.getWhitePointY(), c.getRedX(), c.getRedY(), c.getGreenX(), c.getGreenY(), c.getBlueX(), c.getBlueY()});
        pHYschunk p = (pHYschunk) reader.getChunk(PNGchunk.pHYs, 0);
        assertArrayEquals(new int[]{2835, 3780, 1}, new int[]{p.getPixelPerUnitX(), p.getPixelPerUnitY(), p.getUnit()});
        assertEquals(sRGBchunk.RELATIVE_COLORIMETRIC, ((sRGBchunk) reader.getChunk(PNGchunk.sRGB, 0)).getRenderingIntent());
        iCCPchunk icc = (iCCPchunk) reader.getChunk(PNGchunk.iCCP, 0);
        assertEquals("sRGB profile", icc.getProfileName());
        assertArrayEquals(profile, icc.getProfile());
        tIMEchunk t = (tIMEchunk) reader.getChunk(PNGchunk.tIME, 0);
        assertArrayEquals(new int[]{2024, 2, 29, 12, 30, 45},
                new int[]{t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond()});
        // 0x9abc is out of short range, so it comes back negative.
        assertArrayEquals(new short[]{0x1234, 0x5678, (short) 0x9abc}, ((bKGDchunk) reader.getChunk(PNGchunk.bKGD, 0)).getColor());
        assertArrayEquals(new byte[]{5, 6, 7, 8}, ((sBITchunk) reader.getChunk(PNGchunk.sBIT, 0)).getSignificantBits());
        // hIST is checked only as raw data.
        assertArrayEquals(cat(i16(1), i16(300)), ((AbstractChunk) reader.getChunk(PNGchunk.hIST, 0)).getData());
        sPLTchunk s = (sPLTchunk) reader.getChunk(PNGchunk.sPLT, 0);
        assertEquals("pal", s.getPaletteName());
        // Sample depth 8 makes each sPLT entry six bytes: one byte each of red, green, blue and
        // alpha, then a 2-byte frequency.
        assertArrayEquals(new int[]{200, 10, 20, 255, 500, 1, 2, 3, 4, 7}, new int[]{s.getRed(0), s.getGreen(0), s.getBlue(0),
                s.getAlpha(0), s.getFrequency(0), s.getRed(1), s.getGreen(1), s.getBlue(1), s.getAlpha(1), s.getFrequency(1)});
    }

    @Test
    void decodesTextChunksInLatin1AndItxtTextInUtf8() throws Exception {
        // u mixes a Latin-1 letter with characters outside Latin-1, so it can only be carried as
        // UTF-8 in iTXt.
        String u = "Zo\u00eb \u65e5\u672c";
        byte[] utf8 = u.getBytes(StandardCharsets.UTF_8);
        // cat writes strings as Latin-1, one byte per character. The two iTXt chunks are
        // uncompressed (flag 0) and deflated (flag 1).
        PngReader reader = new PngReader(withChunks(write(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY), false),
                chunk("tEXt", cat("Copyright", 0, "\u00a9 2024 J\u00fcrgen")),
                chunk("zTXt", cat("Gr\u00f6\u00dfe", 0, 0, deflate(cat("\u00a9 J\u00fcrgen")))),
                chunk("iTXt", cat("Gr\u00f6\u00dfe", 0, 0, 0, "de", 0, utf8, 0, utf8)),
                chunk("iTXt", cat("K", 0, 1, 0, "de", 0, utf8, 0, deflate(utf8)))));
        assertEquals("\u00a9 2024 J\u00fcrgen", ((tEXtchunk) reader.getChunk(PNGchunk.tEXt, 0)).getText());
        zTXtchunk z = (zTXtchunk) reader.getChunk(PNGchunk.zTXt, 0);
        assertEquals("Gr\u00f6\u00dfe=\u00a9 J\u00fcrgen", z.getKeyword() + "=" + z.getText());
        iTXtchunk i = (iTXtchunk) reader.getChunk(PNGchunk.iTXt, 0), c = (iTXtchunk) reader.getChunk(PNGchunk.iTXt, 1);
        // The iTXt keyword decodes as Latin-1; its translated keyword and text decode as UTF-8.
        assertEquals("Gr\u00f6\u00dfe " + u + " " + u + " " + u,
                i.getKeyword() + " " + i.getTranslatedKeyword() + " " + i.getText() + " " + c.getText());
    }
}
