package com.cytania.reader.gif;

import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GIFReaderTest {

    static int[] decode(ImageProducer producer, int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        assertTrue(new PixelGrabber(producer, 0, 0, w, h, pixels, 0, w).grabPixels());
        return pixels;
    }

    /** a w x h image with a palette of the given size (entry 1 transparent if asked), filled with all indices */
    static BufferedImage image(int w, int h, int colours, int seed, boolean transparent) {
        // Values wrap to a byte, and the seed moves each channel differently.
        byte[][] rgb = new byte[3][colours];
        for (int i = 0; i < colours; i++) {
            for (int c = 0; c < 3; c++) {
                rgb[c][i] = (byte) (i * 37 + seed * (c + 1) * 71);
            }
        }
        // Index 1 is transparent if asked, and -1 means no transparent entry.
        IndexColorModel cm = new IndexColorModel(8, colours, rgb[0], rgb[1], rgb[2], transparent ? 1 : -1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
        for (int i = 0; i < w * h; i++) {
            // Steps of 7 reach every index for the power-of-two palette sizes used here.
            image.getRaster().setSample(i % w, i / w, 0, (i * 7 + seed) % colours);
        }
        return image;
    }

    /** ImageIO's GIF of the frames; the first gets a delay, a comment and a NETSCAPE loop block */
    static byte[] gif(boolean interlaced, BufferedImage... frames) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int n = 0; n < frames.length; n++) {
                ImageWriteParam param = writer.getDefaultWriteParam();
                // MODE_DEFAULT writes interlaced rows.
                param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frames[n]), param);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "" + (10 + n));
                if (n == 0) {
                    IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
                    comment.setAttribute("value", "hello");
                    IIOMetadataNode comments = new IIOMetadataNode("CommentExtensions");
                    comments.appendChild(comment);
                    root.appendChild(comments);
                    IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                    app.setAttribute("applicationID", "NETSCAPE");
                    app.setAttribute("authenticationCode", "2.0");
                    // NETSCAPE sub-block 1 with a 16-bit loop count of 0.
                    app.setUserObject(new byte[] {1, 0, 0});
                    IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                    apps.appendChild(app);
                    root.appendChild(apps);
                }
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frames[n], null, metadata), param);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    @Test
    void decodesPagesAndReadsExtensionBlocks() throws Exception {
        BufferedImage first = image(7, 5, 8, 0, true);
        BufferedImage second = image(4, 9, 4, 1, false);
        byte[] written = gif(true, first, second);
        // a plain-text block in two sub-blocks and an unknown one before the first page, a comment after the last
        int tableEnd = 13 + 3 * (2 << (written[10] & 7));
        // Plain text block: size 12, grid 1, 2, 3, 4 as 16-bit values, cells 5 x 6, foreground 7,
        // background 0, then the text 'h' 'i'. After it comes a block with label 0x7f.
        byte[] plainText = {0x21, 0x01, 12, 1, 0, 2, 0, 3, 0, 4, 0, 5, 6, 7, 0, 1, 'h', 1, 'i', 0, 0x21, 0x7f, 1, 'x', 1, 'y', 0};
        byte[] trailing = {0x21, (byte) 0xfe, 3, 'e', 'n', 'd', 0, 0x3b};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(written, 0, tableEnd);
        out.write(plainText, 0, plainText.length);
        // The trailer byte 0x3b is left out here, since the trailing block ends with its own.
        out.write(written, tableEnd, written.length - tableEnd - 1);
        out.write(trailing, 0, trailing.length);
        byte[] file = out.toByteArray();
        try {
            // loopFlag is static: the file is read with both values, then it is reset for the
            // other tests.
            for (boolean loopFlag : new boolean[] {false, true}) {
                ImageDescriptor.loopFlag = loopFlag;
                readsPagesAndExtensionBlocks(file, first, second);
            }
        } finally {
            ImageDescriptor.loopFlag = false;
        }
    }

    static void readsPagesAndExtensionBlocks(byte[] file, BufferedImage first, BufferedImage second) throws Exception {
        assertTrue(GIFReader.canRead(file));
        GIFReader reader = new GIFReader(file);
        assertEquals(2, reader.getImageCount());
        // The pages' palettes differ, so page 1 carries its own table.
        assertTrue(reader.getPage(0).descriptor.isInterlaced());
        assertTrue(reader.getPage(1).descriptor.useLocalColorMap());
        assertArrayEquals(first.getRGB(0, 0, 7, 5, null, 0, 7), decode(reader.getProducer(0), 7, 5));
        assertArrayEquals(second.getRGB(0, 0, 4, 9, null, 0, 4), decode(reader.getProducer(1), 4, 9));

        GIFPage page = reader.getPage(0);
        // The plain text block before the first descriptor belongs to page 0. The 0x7f block is
        // not among the blocks checked.
        GraphicColorExtension gce = (GraphicColorExtension) page.getExtensionBlock(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION, 0);
        assertEquals(10, gce.getDelayTime());
        assertTrue(gce.useTransparentColor());
        assertEquals(1, gce.getTransparentColorIndex());
        assertEquals("hello", ((CommentExtension) page.getExtensionBlock(GIFExtensionBlock.COMMENT_EXTENSION, 0)).getComment());
        ApplicationExtension app = (ApplicationExtension) page.getExtensionBlock(GIFExtensionBlock.APPLICATION_EXTENSION, 0);
        assertEquals("NETSCAPE", new String(app.appIdentifier));
        assertArrayEquals(new byte[] {1, 0, 0}, app.getDataBlock(0));
        PlainTextExtension text = (PlainTextExtension) page.getExtensionBlock(GIFExtensionBlock.PLAIN_TEXT_EXTENSION, 0);
        assertEquals("hi", text.getComment());
        assertEquals(4, text.getTextGridHeight());
        assertEquals(7, text.getTextForegroundColorIndex());
        // The graphic control block is page 1's first extension block.
        assertEquals(11, ((GraphicColorExtension) reader.getPage(1).getExtensionBlock(0)).getDelayTime());
    }

    @Test
    void decodes87aAndShortInterlacedImages() throws Exception {
        BufferedImage image = image(5, 3, 16, 2, false);
        byte[] file = gif(true, image);
        // Byte 4 is the version digit: 'GIF87a'.
        file[4] = '7';
        // no local table: ImageIO writes the global table's size into the descriptor, other encoders write 0
        file[(int) new GIFReader(file).getPage(0).descriptor.offset + 9] &= ~7;
        assertTrue(GIFReader.canRead(file));
        assertArrayEquals(image.getRGB(0, 0, 5, 3, null, 0, 5), decode(new GIFReader(file).getProducer(0), 5, 3));
        file[4] = '8';
        // 'GIF88a' is not a version that is read.
        assertFalse(GIFReader.canRead(file));
        assertFalse(GIFReader.canRead(new byte[] {'G', 'I', 'F'}));
    }

    @Test
    void decodesARegionAndSingleChannels() throws Exception {
        BufferedImage image = image(6, 6, 8, 3, true);
        GIFReader reader = new GIFReader(gif(false, image));
        reader.setROI(0, new Rectangle(1, 2, 4, 3));
        assertArrayEquals(image.getRGB(1, 2, 4, 3, null, 0, 4), decode(reader.getProducer(0), 4, 3));
        reader.setROI(0, null);
        IndexColorModel cm = (IndexColorModel) image.getColorModel();
        // Channel 0 is red and channel 3 is alpha, each delivered as grey.
        int[] red = decode(reader.getProducer(0, 0), 6, 6);
        int[] alpha = decode(reader.getProducer(0, 3), 6, 6);
        for (int i = 0; i < 36; i++) {
            int index = image.getRaster().getSample(i % 6, i / 6, 0);
            assertEquals(0xff000000 | cm.getRed(index) * 0x010101, red[i]);
            assertEquals(0xff000000 | cm.getAlpha(index) * 0x010101, alpha[i]);
        }
        for (int i = 0; i < 8; i++) {
            // Table entries come back opaque, even the transparent index 1.
            assertEquals(0xff000000 | cm.getRGB(i), reader.getPage(0).colorTable.getColor(i));
        }
    }

    @Test
    void decodesLzwDataWithoutLeadingClearCode() throws Exception {
        BufferedImage image = image(16, 8, 4, 5, false);
        byte[] file = gif(false, image);
        // drop the clear code that starts the first data sub-block; the rest of the codes stay valid
        int p = (int) new GIFReader(file).getPage(0).descriptor.offset + 11, n = file[p] & 0xff;
        BigInteger bits = BigInteger.ZERO;
        // The bytes are gathered with the first byte lowest, since GIF packs codes from the low
        // bit.
        for (int i = n; i > 0; i--) {
            bits = bits.shiftLeft(8).or(BigInteger.valueOf(file[p + i] & 0xff));
        }
        // The clear code takes the code size + 1 bits: 3 bits for a code size of 2.
        bits = bits.shiftRight(file[p - 1] + 1);
        // The shifted bits are written back into the same n bytes. The freed high bits of the last
        // byte become 0.
        for (int i = 1; i <= n; i++, bits = bits.shiftRight(8)) {
            file[p + i] = (byte) bits.intValue();
        }
        int[] expected = image.getRGB(0, 0, 16, 8, null, 0, 16);
        // ImageIO decodes the changed data to the same pixels.
        assertArrayEquals(expected, ImageIO.read(new ByteArrayInputStream(file)).getRGB(0, 0, 16, 8, null, 0, 16));
        assertArrayEquals(expected, decode(new GIFReader(file).getProducer(0), 16, 8));
    }
}
