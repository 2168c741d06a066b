package com.cytania.reader.tiff;

import com.cytania.reader.exif.ExifMetadataReader;
import com.cytania.reader.exif.ExifParser;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.cytania.reader.tiff.TiffReaderTest.II;
import static com.cytania.reader.tiff.TiffReaderTest.MM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExifTest {
    /**
     * SOI at the start and EOI at the end, so extractThumbnail can return it as a JPEG.
     */
    static final byte[] THUMBNAIL = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, (byte) 0xFF, (byte) 0xD9};

    /**
     * IFD0 (Make, Orientation, Exif and GPS pointers), the Exif IFD with its Interoperability IFD, the GPS IFD,
     * and IFD1 that points to the thumbnail.
     */
    static byte[] exifBlock(ByteOrder order) {
        // Every directory must end before the next offset. For example, IFD0 at 8 with 4 entries
        // takes 2 + 48 + 4 bytes, up to 62. The GPS IFD at 200 takes 30 bytes plus its 24-byte
        // rational, up to 254, before 260.
        return new TiffBytes(order)
                .ifd(8, 300, 271, 2, "Cam", 274, 3, new short[]{1}, 34665, 4, new int[]{100}, 34853, 4, new int[]{200})
                .ifd(100, 0, 36864, 7, "0230".getBytes(), 40965, 4, new int[]{260})
                .ifd(200, 0, 0, 1, new byte[]{2, 2, 0, 0}, 2, 5, new int[]{51, 1, 30, 1, 0, 1})
                .ifd(260, 0, 1, 2, "R98")
                .ifd(300, 0, 259, 3, new short[]{6}, 513, 4, new int[]{400}, 514, 4, new int[]{THUMBNAIL.length})
                .put(400, THUMBNAIL).bytes();
    }

    /**
     * A JPEG written by ImageIO with an Exif APP1 segment put right after its SOI.
     */
    static byte[] exifJpeg(ByteOrder order) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        byte[] jpeg = out.toByteArray();
        byte[] exif = exifBlock(order);
        ByteBuffer b = ByteBuffer.allocate(jpeg.length + 10 + exif.length);
        // The APP1 length counts itself (2), "Exif\0\0" (6) and the block, hence exif.length + 8.
        // The buffer grows by 10: SOI, marker, length and header make 12, and the ImageIO SOI (2)
        // is left out.
        b.putShort((short) 0xFFD8).putShort((short) 0xFFE1).putShort((short) (exif.length + 8)).put("Exif\0\0".getBytes())
                .put(exif).put(jpeg, 2, jpeg.length - 2);
        return b.array();
    }

    static void checkIFDs(ExifParser parser) throws IOException {
        // Five directories in parser order: Exif, GPS, Interoperability, IFD0 and IFD1, which
        // holds the thumbnail.
        assertEquals(5, parser.getIfdCount());
        ImageFileDirectory exif = parser.getIFD(0);
        assertEquals("0230", exif.getEntry(IFDEntryMeta.EXIF_VERSION).toString());
        assertArrayEquals(new int[]{51, 1, 30, 1, 0, 1}, (int[]) parser.getIFD(1).getEntry(IFDEntryMeta.GPS_LATITUDE).getValue());
        assertEquals("R98", parser.getIFD(2).getEntryAt(0).getValue());
        assertEquals("Cam", parser.getIFD(3).getMake());
        assertEquals(6, parser.getIFD(4).getCompression());
        assertTrue(parser.hasThumbnail());
        assertArrayEquals(THUMBNAIL, parser.extractThumbnail());
    }

    @Test
    void parsesABareExifBlock() throws IOException {
        for (ByteOrder order : new ByteOrder[]{II, MM}) {
            // Both byte orders must give the same values.
            checkIFDs(new ExifParser(new UIOStreamBuilder(exifBlock(order)).create()));
        }
    }

    @Test
    void parsesTheExifOfAJpeg() throws IOException {
        ExifMetadataReader reader = new ExifMetadataReader(exifJpeg(II));
        checkIFDs(reader.getExifParser());
    }
}
