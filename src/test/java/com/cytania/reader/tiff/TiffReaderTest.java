package com.cytania.reader.tiff;

import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class TiffReaderTest {
    /**
     * TIFF headers open with "II" for little-endian and "MM" for big-endian data.
     */
    static final ByteOrder II = ByteOrder.LITTLE_ENDIAN;
    static final ByteOrder MM = ByteOrder.BIG_ENDIAN;

    /**
     * A two-page TIFF written by ImageIO: 5x3 RGB, then 7x2 gray.
     */
    static byte[] imageIoTiff(ByteOrder order) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ImageIO has shipped a TIFF writer since Java 9, so next() needs no fallback.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        IIOMetadata stream = writer.getDefaultStreamMetadata(null);
        String format = stream.getNativeMetadataFormatName();
        IIOMetadataNode root = new IIOMetadataNode(format);
        IIOMetadataNode byteOrder = new IIOMetadataNode("ByteOrder");
        // The TIFF stream metadata takes the ByteOrder enum's names, "LITTLE_ENDIAN" or
        // "BIG_ENDIAN".
        byteOrder.setAttribute("value", order.toString());
        root.appendChild(byteOrder);
        stream.mergeTree(format, root);
        // A write sequence is what puts both images into one file as a chain of two IFDs.
        writer.prepareWriteSequence(stream);
        writer.writeToSequence(new IIOImage(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), null, null), null);
        writer.writeToSequence(new IIOImage(new BufferedImage(7, 2, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
        writer.endWriteSequence();
        out.close();
        return bytes.toByteArray();
    }

    /**
     * A small JPEG in a Photoshop thumbnail resource (1036) inside an image resource block.
     */
    static byte[] thumbnailIrb() throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        byte[] j = jpeg.toByteArray();
        // 12 bytes of resource header ("8BIM", id, empty name padded to 2 bytes, data size), 28 of
        // thumbnail header, the JPEG, and one trailing zero byte.
        ByteBuffer b = ByteBuffer.allocate(12 + 28 + j.length + 1);
        b.put("8BIM".getBytes()).putShort((short) 1036).putShort((short) 0).putInt(28 + j.length);
        // Format 1, 4x2 pixels, 12 bytes per row (4 pixels at 24 bits), total and compressed
        // sizes, 24 bits per pixel, 1 plane: six ints and two shorts make the 28.
        b.putInt(1).putInt(4).putInt(2).putInt(12).putInt(24 + j.length).putInt(j.length).putShort((short) 24)
                .putShort((short) 1).put(j);
        return b.array();
    }

    @Test
    void walksThePagesOfImageIoTiffs() throws IOException {
        for (ByteOrder order : new ByteOrder[]{II, MM}) {
            byte[] b = imageIoTiff(order);
            // The first header byte shows which byte order ImageIO really used.
            assertEquals(order == II ? 'I' : 'M', b[0]);
            TiffReader reader = new TiffReader(b);
            assertEquals(2, reader.getImageCount());
            assertEquals(5, reader.getWidth(0));
            assertEquals(3, reader.getHeight(0));
            assertEquals(3, reader.getChannelCount(0));
            assertEquals(7, reader.getWidth(1));
            assertEquals(2, reader.getHeight(1));
            assertEquals(1, reader.getChannelCount(1));
            // Masks are bit sets: the RGB page sets its three lowest bits, the gray page a single
            // bit.
            assertEquals(0x7L, reader.getAvailableChannels(0));
            assertEquals(0x40000L, reader.getOriginalChannels(1));
        }
    }

    @Test
    void findsSubIfdsPagesThumbnailsAndApp13Thumbnails() throws IOException {
        byte[] irb = thumbnailIrb();
        // ifd(offset, next, tag, type, value...): 256/257 width and height, 273 strip offsets, 330
        // SubIFDs, 34377 Photoshop resources, 254 NewSubfileType; types 3 SHORT, 4 LONG, 7
        // UNDEFINED.
        byte[] b = new TiffBytes(II)
                .ifd(8, 1300, 256, 3, new short[]{4}, 257, 3, new short[]{4}, 273, 4, new int[]{8},
                        330, 4, new int[]{1200}, 34377, 7, irb)
                .ifd(1200, 0, 256, 3, new short[]{8}, 257, 3, new short[]{8}, 258, 3, new short[]{16}, 262, 3, new short[]{1},
                        273, 4, new int[]{8})
                .ifd(1300, 1400, 254, 4, new int[]{1}, 256, 3, new short[]{2}, 257, 3, new short[]{2},
                        273, 4, new int[]{8})
                .ifd(1400, 0, 254, 4, new int[]{2}, 256, 3, new short[]{6}, 257, 3, new short[]{6},
                        273, 4, new int[]{8})
                .bytes();
        TiffReader reader = new TiffReader(b);
        // The chain 8 -> 1300 -> 1400 gives three top IFDs; the SubIFD at 1200 makes four.
        assertEquals(3, reader.getTopIFDCount());
        assertEquals(4, reader.getIFDCount());
        // The IFD at 1300 has NewSubfileType 1, a reduced image, so it is a thumbnail and not a
        // page.
        assertEquals(3, reader.getImageCount());
        // Top-level pages (widths 4 and 6) come before the SubIFD page (width 8).
        assertEquals(4, reader.getWidth(0));
        assertEquals(6, reader.getWidth(1));
        assertEquals(8, reader.getWidth(2));
        // The 16-bit gray SubIFD gets the same mask as the 8-bit gray page ImageIO writes.
        assertEquals(0x40000L, reader.getAvailableChannels(2));
        assertEquals(0x40000L, reader.getOriginalChannels(2));
        assertEquals(1, reader.getThumbnailCount());
        assertEquals(2, reader.getThumbnailIFD(0).getImageWidth());
        assertEquals(1, reader.getApp13Thumbnails().length);
    }

    @Test
    void readsFromAnOffset() throws IOException {
        byte[] tiff = new TiffBytes(II)
                .ifd(8, 0, 256, 3, new short[]{3}, 257, 3, new short[]{1}, 273, 4, new int[]{100})
                .bytes();
        // Three prefix bytes, the first two a decoy "MM", must be ignored when reading from offset
        // 3.
        byte[] b = new byte[tiff.length + 3];
        b[0] = 'M';
        b[1] = 'M';
        System.arraycopy(tiff, 0, b, 3, tiff.length);
        TiffReader reader = new TiffReader(b, 3);
        assertEquals(1, reader.getTopIFDCount());
        assertEquals(1, reader.getIFDCount());
        assertEquals(3, reader.getWidth(0));
        // a chain whose next-IFD offset leads back to an earlier IFD ends there
        byte[] cyclic = new TiffBytes(II).ifd(8, 100, 256, 3, new short[]{3}, 257, 3, new short[]{1}, 273, 4, new int[]{100})
                .ifd(100, 8, 256, 3, new short[]{4}, 257, 3, new short[]{1}, 273, 4, new int[]{100}).bytes();
        // The timeout turns a reader that loops on the cycle into a failure instead of a hang.
        assertEquals(2, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new TiffReader(cyclic)).getTopIFDCount());
    }

    @Test
    void refusesThroughThePublicPath() throws IOException {
        TiffReader reader = new TiffReader(imageIoTiff(II));
        // getProducer must fail with an unchecked exception on this file.
        assertThrows(RuntimeException.class, () -> reader.getProducer(0));
    }

    @Test
    void findsTheApp13ThumbnailOfEachPageBesideASubIfd() throws IOException {
        byte[] irb = thumbnailIrb();
        byte[] b = new TiffBytes(II)
                .ifd(8, 1300, 256, 3, new short[]{4}, 257, 3, new short[]{4}, 273, 4, new int[]{8},
                        330, 4, new int[]{1200}, 34377, 7, irb)
                .ifd(1200, 0, 254, 4, new int[]{1}, 256, 3, new short[]{2}, 257, 3, new short[]{2}, 273, 4, new int[]{8})
                .ifd(1300, 0, 256, 3, new short[]{6}, 257, 3, new short[]{6}, 273, 4, new int[]{8}, 34377, 7, irb)
                .bytes();
        // Both pages carry the resource block; the SubIFD beside the first page must not hide
        // either thumbnail.
        assertEquals(2, new TiffReader(b).getApp13Thumbnails().length);
    }
}
