package com.cytania.reader.marker;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.exif.ExifMetadataReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.uio.UIOStreamBuilder;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** EXIF, APP13 and ICC segments built as bytes and put into JPEGs that ImageIO writes (JFIF APP0 first). */
class JpegMarkersTest {

    /**
     * A black JPEG written by ImageIO. The tests rely on its APP0 segment coming right after SOI.
     */
    static byte[] jpeg(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    static byte[] segment(int code, byte[]... parts) {
        byte[] data = cat(parts);
        // The length field is big-endian and counts its own two bytes but not the marker, so 10
        // data bytes give 00 0c.
        return cat(new byte[] {(byte) 0xff, (byte) code, (byte) (data.length + 2 >> 8), (byte) (data.length + 2)}, data);
    }

    /** jpeg with the segments put after its APP0 */
    static byte[] insert(byte[] jpeg, byte[]... segments) {
        // Bytes 4 and 5 hold the APP0 length, counted from byte 4. A length of 16 puts the insert
        // point at 20, right after APP0.
        int at = 4 + ((jpeg[4] & 0xff) << 8 | jpeg[5] & 0xff);
        return cat(Arrays.copyOf(jpeg, at), cat(segments), Arrays.copyOfRange(jpeg, at, jpeg.length));
    }

    static byte[] irb(int id, byte[] data) {
        // A resource block is "8BIM", the id, an empty name as the two bytes 0 0, the data size,
        // then the data padded to an even length.
        return cat(ByteBuffer.allocate(12).put("8BIM".getBytes()).putShort((short) id).putShort((short) 0).putInt(data.length).array(),
                data, new byte[data.length % 2]);
    }

    static JFIFApp13 app13(byte[] jpeg) throws IOException {
        // Gets the first APP13 marker (0xed) of the stream.
        return (JFIFApp13) new JpegMetadataReader(new UIOStreamBuilder(jpeg).create(), 0).getMarker(0xed, 0);
    }

    /** SOI, the segments, EOI */
    static JFIFApp13 app13Of(ByteArrayOutputStream segments) throws IOException {
        return app13(cat(new byte[] {(byte) 0xff, (byte) 0xd8}, segments.toByteArray(), new byte[] {(byte) 0xff, (byte) 0xd9}));
    }

    @Test
    void readsExifAfterJfif() throws Exception {
        byte[] thumb = jpeg(8);
        // Big-endian TIFF. IFD0 at 8 has one entry and links to IFD1 at 8 + 2 + 12 + 4 = 26. IFD1
        // has two entries and ends at 26 + 2 + 24 + 4 = 56, so thumbnail offset 56 points just
        // past this buffer.
        ByteBuffer tiff = ByteBuffer.allocate(56);
        tiff.put("MM".getBytes()).putShort((short) 42).putInt(8);
        // A SHORT value sits in the first two bytes of the value field, so 1 << 16 stores 1.
        tiff.putShort((short) 1).putShort((short) 0x112).putShort((short) 3).putInt(1).putInt(1 << 16).putInt(26);
        tiff.putShort((short) 2).putShort((short) 0x201).putShort((short) 4).putInt(1).putInt(56);
        tiff.putShort((short) 0x202).putShort((short) 4).putInt(1).putInt(thumb.length).putInt(0);
        byte[] data = insert(jpeg(16), segment(0xe1, "Exif\0\0".getBytes(), tiff.array(), thumb));

        ExifMetadataReader exif = new ExifMetadataReader(data);
        assertEquals(2, exif.getIfdCount());
        assertTrue(exif.hasThumbnail());
        assertArrayEquals(thumb, exif.extractThumbnail());
        assertEquals(8, ((ImageProducerAdapter) exif.getThumbnailSource()).getWidth());
        ExifApp1 app1 = (ExifApp1) new JpegReader(data).getJpegMetadataReader().getMarker(0xe1, 0);
        assertArrayEquals(thumb, app1.extractThumbnail());
    }

    @Test
    void readsEditsAndWritesApp13() throws Exception {
        byte[] iptc = {0x1c, 2, 5, 0, 5, 't', 'i', 't', 'l', 'e'};
        byte[] thumb = jpeg(8);
        // A 28-byte header comes before the JPEG: format 1, 8 by 8 pixels, 24 bytes per row, 192
        // bytes in all, the JPEG length, 24 bits per pixel and one plane.
        byte[] resource = cat(ByteBuffer.allocate(28).putInt(1).putInt(8).putInt(8).putInt(24).putInt(192).putInt(thumb.length)
                .putShort((short) 24).putShort((short) 1).array(), thumb);
        JFIFApp13 app = app13(insert(jpeg(16), segment(0xed, JFIFApp13.IDENTIFIER, irb(1028, iptc), irb(1036, resource))));
        assertTrue(app.hasIPTC());
        assertArrayEquals(iptc, app.getIRBs(1028)[0].getData());
        assertEquals(1, app.getThumbnailCount());
        byte[] res = app.getIRBsWithThumbnails()[0].getData();
        ThumbnailResource tr = new ThumbnailResource(new ByteArrayInputStream(res), res.length);
        assertEquals(1, tr.getDataFormat());
        assertEquals(8, tr.getThumbnailWidth());
        assertArrayEquals(thumb, tr.getData());

        ByteArrayOutputStream only = new ByteArrayOutputStream();
        // Only id 1028 is listed, so the output must hold a single block.
        app.writeApp13(only, new int[] {1028}, true);
        assertEquals(1, app13Of(only).getIRBCount());

        app.removeIPTC();
        assertFalse(app.hasIPTC());
        byte[] other = {0x1c, 2, 0x78, 0, 3, 'c', 'a', 'p'};
        app.setIptcIrb(new ImageResourceBlock(new UIOStreamBuilder(irb(1028, other)).create()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Rewriting after the IPTC block is replaced must keep the thumbnail block.
        app.writeMarker(out);
        JFIFApp13 written = app13Of(out);
        assertArrayEquals(other, written.getIRBs(1028)[0].getData());
        assertTrue(written.hasThumbnail());
    }

    @Test
    void splitsLongApp13AndJoinsItAgain() throws Exception {
        // 70000 bytes exceed the 65533 data bytes one segment can hold, because the 16-bit length
        // counts itself. writeMarker must therefore split it.
        byte[] big = new byte[70000];
        Arrays.fill(big, (byte) 7);
        ImageResourceBlock irb = new ImageResourceBlock(new UIOStreamBuilder(irb(1028, big)).create());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JFIFApp13(new ImageResourceBlock[] {irb}).writeMarker(out);
        byte[] segments = out.toByteArray();
        // The second segment starts after the first one's 2 marker bytes and its length-counted
        // bytes.
        int second = 2 + ((segments[2] & 0xff) << 8 | segments[3] & 0xff);
        assertEquals(0xed, segments[second + 1] & 0xff);
        assertArrayEquals(big, app13Of(out).getIRBs(1028)[0].getData());
    }

    @Test
    void joinsIccProfileChunks() throws Exception {
        byte[] profile = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        int half = profile.length / 2;
        byte[] id = "ICC_PROFILE\0".getBytes();
        // The chunks go in reverse order, 2 of 2 before 1 of 2, so the profile must be joined by
        // sequence number, not by position.
        byte[] data = insert(jpeg(16), segment(0xe2, id, new byte[] {2, 2}, Arrays.copyOfRange(profile, half, profile.length)),
                segment(0xe2, id, new byte[] {1, 2}, Arrays.copyOf(profile, half)));
        JpegReader reader = new JpegReader(data);
        assertArrayEquals(profile, reader.getJpegMetadataReader().getICCProfile()[0]);
        // A JPEG without ICC segments gives an empty array, not null.
        assertEquals(0, new JpegReader(jpeg(16)).getJpegMetadataReader().getICCProfile().length);
    }
}
