package com.cytania.reader.raw.crw;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.jpeg.JpegDecode;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Canon CRW (CIFF), CR2 and THM files built by the tests around JPEGs that ImageIO writes. */
public class CanonReadersTest {

    @TempDir
    File dir;

    static byte[] jpeg(int w, int h, int type) throws IOException {
        BufferedImage img = new BufferedImage(w, h, type);
        // Red grows with x, green with y and blue stays 0x80, so a misplaced or swapped pixel
        // shows.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, x * 255 / w << 16 | y * 255 / h << 8 | 0x80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }

    static final byte[] PREVIEW, THUMBNAIL;

    static {
        try {
            PREVIEW = jpeg(24, 16, BufferedImage.TYPE_INT_RGB);
            THUMBNAIL = jpeg(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        } catch (IOException e) {
            // A static initializer cannot throw the checked IOException.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** decodes producer behind the JPEG licence check and compares its pixels with ImageIO's decode (grey as sampled) of jpeg */
    static void assertDecodes(byte[] jpeg, ImageProducer producer) throws Exception {
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(jpeg));
        int w = ref.getWidth(), h = ref.getHeight();
        int[] argb = new int[w * h];
        JpegDecode.decode(producer, new PixelGrabber(producer, 0, 0, w, h, argb, 0, w));
        for (int i = 0; i < w * h; i++) {
            // A one-band reference is compared by its raw sample copied into all three bytes, not
            // through getRGB.
            int e = ref.getRaster().getNumBands() == 1 ? ref.getRaster().getSample(i % w, i / w, 0) * 0x10101 : ref.getRGB(i % w, i / w);
            for (int s = 0; s < 24; s += 8) {
                // Each colour byte may differ by up to 16 between the two decoders.
                assertEquals(e >> s & 0xFF, argb[i] >> s & 0xFF, 16, "pixel " + i);
            }
        }
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A CRW: the root heap holds raw data that is no JPEG (0x2005), the preview (0x2007) and a sub-heap (0x300a)
     * that holds the thumbnail (0x2008). Offsets in a heap's table count from the heap's start.
     */
    public static byte[] crw() {
        byte[] raw = {1, 2, 3, 4, 5, 6, 7, 8};
        // The thumbnail, a 2-byte entry count, one 10-byte entry and the 4-byte table offset.
        int subSize = THUMBNAIL.length + 2 + 10 + 4;
        // 26 header bytes, the root heap's data, a 2-byte count, three 10-byte entries and the
        // 4-byte table offset.
        ByteBuffer b = le(26 + raw.length + PREVIEW.length + subSize + 2 + 30 + 4);
        // Byte order mark, header length 26, heap type, version and 8 zero bytes make the 26.
        b.put("II".getBytes()).putInt(26).put("HEAPCCDR".getBytes()).putInt(0x00010002).putLong(0);
        b.put(raw).put(PREVIEW);
        // Heap offsets count from the root heap's start at byte 26.
        int sub = b.position() - 26;
        // The sub-heap's entry points at offset 0 of its own heap, and its table follows the
        // thumbnail.
        b.put(THUMBNAIL).putShort((short) 1).putShort((short) 0x2008).putInt(THUMBNAIL.length).putInt(0).putInt(THUMBNAIL.length);
        int table = b.position() - 26;
        b.putShort((short) 3);
        b.putShort((short) 0x2005).putInt(raw.length).putInt(0);
        b.putShort((short) 0x2007).putInt(PREVIEW.length).putInt(raw.length);
        b.putShort((short) 0x300a).putInt(subSize).putInt(sub);
        // A heap's last 4 bytes give the offset of its table.
        b.putInt(table);
        return b.array();
    }

    @Test
    void crwPreviewAndThumbnail() throws Exception {
        byte[] file = crw();
        assertTrue(CRWReader.canRead(file));
        CRWReader reader = new CRWReader(file);
        assertEquals(3, reader.getImageCount());
        // The raw data at image 0 has no producer and no width.
        assertNull(reader.getProducer(0));
        assertEquals(-1, reader.getWidth(0));
        assertEquals(24, reader.getWidth(1));
        assertEquals(16, reader.getHeight(1));
        assertEquals(1, reader.getChannelCount(0)); // the thumbnail's, also where image 0 is raw
        assertEquals(8, reader.getWidth(2));
        assertEquals(1, reader.getChannelCount(2));
        assertDecodes(PREVIEW, reader.getProducer(1));
        assertDecodes(THUMBNAIL, reader.getProducer(2));
    }

    @Test
    void crwRecordsOfTheWholeFileAndByteOrder() throws Exception {
        byte[] file = crw();
        File f = new File(dir, "a.crw");
        Files.write(f.toPath(), file);
        CRWReader reader = new CRWReader(f);
        // These offsets count from the file's start, not the heap's.
        assertEquals(26 + 8, reader.ciffInfo.getPreviewOffset());
        assertEquals(26 + 8 + PREVIEW.length, reader.ciffInfo.getThumbnailOffset());
        assertEquals(16, reader.getHeight(1));
        // The high byte of the little-endian header length makes it 26 + 0x01000000.
        file[5] = 1; // a header length past the end
        assertThrows(IOException.class, () -> new CRWReader(file));
        file[5] = 0;
        // Byte 14 is the first byte of the version, which canRead checks.
        file[14] = 3;
        assertFalse(CRWReader.canRead(file));
    }

    /** A CR2: IFD0 a JPEG strip, IFD1 a JPEG by JPEGInterchangeFormat, IFD2 a lossless (SOF3) strip. */
    static byte[] cr2() {
        byte[] sof3 = Arrays.copyOf(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC3, 0, 11, 12, 0, 2, 0, 2, 1, 1,
                0x11, 0, (byte) 0xFF, (byte) 0xD9}, 50); // CR2Reader peeks at 50 bytes
        // IFD2 at 172 takes 2 + 5 * 12 + 4 = 66 bytes, ending at 238.
        int data = 238, thumb = data + PREVIEW.length, raw = thumb + THUMBNAIL.length;
        ByteBuffer b = le(raw + sof3.length);
        // TIFF header with IFD0 at 16, then the CR marker and version.
        b.put("II".getBytes()).putShort((short) 42).putInt(16).put("CR".getBytes()).putShort((short) 2).putInt(0);
        // the constructor checks IFD0's first entry, whose name is a blank, as a String
        ifd(b, 16, 130, 271, 2, 6, 118, 256, 3, 1, 24, 257, 3, 1, 16, 258, 3, 3, 124, 259, 3, 1, 6,
                273, 4, 1, data, 277, 3, 1, 3, 279, 4, 1, PREVIEW.length);
        b.position(118);
        // Make ends at 124, where the three bits-per-sample shorts fill up to IFD1 at 130.
        b.put("Canon\0".getBytes()).putShort((short) 8).putShort((short) 8).putShort((short) 8);
        ifd(b, 130, 172, 259, 3, 1, 6, 513, 4, 1, thumb, 514, 4, 1, THUMBNAIL.length);
        ifd(b, 172, 0, 256, 3, 1, 2, 257, 3, 1, 2, 259, 3, 1, 6, 273, 4, 1, raw, 279, 4, 1, sof3.length);
        b.position(data);
        b.put(PREVIEW).put(THUMBNAIL).put(sof3);
        return b.array();
    }

    /** Writes an IFD whose entries are given as tag, type, count, value (or offset). */
    static void ifd(ByteBuffer b, int at, int next, int... e) {
        b.position(at);
        b.putShort((short) (e.length / 4));
        for (int i = 0; i < e.length; i += 4) {
            b.putShort((short) e[i]).putShort((short) e[i + 1]).putInt(e[i + 2]).putInt(e[i + 3]);
        }
        b.putInt(next);
    }

    @Test
    void cr2ImagesThumbnailAndSaving() throws Exception {
        byte[] file = cr2();
        assertTrue(CR2Reader.canRead(file));
        CR2Reader reader = new CR2Reader(file);
        assertEquals(3, reader.getImageCount());
        assertEquals(24, reader.getWidth(0));
        assertEquals(16, reader.getHeight(0));
        assertDecodes(PREVIEW, reader.getProducer(0));
        assertDecodes(THUMBNAIL, reader.getProducer(1));
        // The lossless strip has no producer.
        assertNull(reader.getProducer(2));
        assertDecodes(THUMBNAIL, reader.getThumbnail());
        File image = new File(dir, "image.jpg"), thumbnail = new File(dir, "thumbnail.jpg");
        assertTrue(reader.saveImage(0, image.getPath()));
        assertArrayEquals(PREVIEW, Files.readAllBytes(image.toPath()));
        assertTrue(reader.saveThumbnail(thumbnail.getPath()));
        assertArrayEquals(THUMBNAIL, Files.readAllBytes(thumbnail.toPath()));
    }

    @Test
    void cr2WithoutATextEntryFirstIsRefused() {
        byte[] file = cr2();
        // The constructor casts the first entry's value to a String, so a SHORT value throws.
        file[16 + 2 + 2] = 3; // Make as SHORT
        assertThrows(ClassCastException.class, () -> new CR2Reader(file));
    }

    @Test
    void thmExifAndJpegBody() throws Exception {
        ByteBuffer app1 = ByteBuffer.allocate(42);
        // The length 40 counts its own 2 bytes, the 6-byte Exif header and the 32 TIFF bytes.
        app1.put((byte) 0xFF).put((byte) 0xE1).putShort((short) 40).put("Exif\0\0".getBytes());
        // IFD at 8 with one Make entry whose 6 chars sit at 8 + 2 + 12 + 4 = 26.
        app1.put(le(32).put("II".getBytes()).putShort((short) 42).putInt(8).putShort((short) 1)
                .putShort((short) 271).putShort((short) 2).putInt(6).putInt(26).putInt(0).put("Canon\0".getBytes()).array());
        ByteArrayOutputStream thm = new ByteArrayOutputStream();
        // The APP1 segment goes right after the SOI marker.
        thm.write(PREVIEW, 0, 2);
        thm.write(app1.array());
        thm.write(PREVIEW, 2, PREVIEW.length - 2);
        File f = new File(dir, "a.thm");
        Files.write(f.toPath(), thm.toByteArray());
        ThmMetadataReader reader = new ThmMetadataReader(f);
        assertEquals("Canon", reader.getIFD(0).getMake());
        assertTrue(reader.hasThumbnail());
        // The bytes equal PREVIEW, so the APP1 segment is left out.
        assertArrayEquals(PREVIEW, reader.extractThumbnail());
        assertDecodes(PREVIEW, reader.getThumbnailSource());
    }
}
