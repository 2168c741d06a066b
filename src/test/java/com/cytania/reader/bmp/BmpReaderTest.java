package com.cytania.reader.bmp;

import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BmpReaderTest {
    /**
     * A width of 13 leaves padding at the end of each row at every depth.
     */
    static final int W = 13, H = 5;

    static int[] decode(byte[] file) throws Exception {
        BmpReader reader = new BmpReader(file);
        assertEquals(W, reader.getWidth(0));
        assertEquals(H, reader.getHeight(0));
        int[] pixels = new int[W * H];
        assertTrue(new PixelGrabber(reader.getProducer(0), 0, 0, W, H, pixels, 0, W).grabPixels());
        return pixels;
    }

    /** the file ImageIO writes of a W x H image of the type, filled with runs of random values */
    static byte[] write(int type, IndexColorModel cm, String compression, boolean topDown) throws Exception {
        BufferedImage image = cm == null ? new BufferedImage(W, H, type) : new BufferedImage(W, H, type, cm);
        // Seeded by type, so each file comes out the same on every run.
        Random random = new Random(type);
        for (int y = 0; y < H; y++) {
            for (int x = 0, v = 0; x < W; x++) {
                // A new value every third pixel gives run-length compression runs to encode.
                v = x % 3 == 0 ? random.nextInt() : v;
                if (image.getColorModel() instanceof IndexColorModel) {
                    image.getRaster().setSample(x, y, 0, v & 0xff);
                } else {
                    image.setRGB(x, y, v);
                }
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
        BMPImageWriteParam param = (BMPImageWriteParam) writer.getDefaultWriteParam();
        // With null, ImageIO picks its default compression for the type.
        if (compression != null) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression);
        }
        // Top-down files store rows top first.
        param.setTopDown(topDown);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        return out.toByteArray();
    }

    @Test
    void decodesWhatImageIoWrites() throws Exception {
        byte[] grey16 = new byte[16];
        for (int i = 0; i < 16; i++) {
            grey16[i] = (byte) (i * 17);
        }
        // 16 entries: red and green rise in steps of 17 from 0 to 255, and blue is 0.
        IndexColorModel cm4 = new IndexColorModel(4, 16, grey16, grey16.clone(), new byte[16]);
        byte[][] files = {
                write(BufferedImage.TYPE_BYTE_BINARY, null, null, false),
                write(BufferedImage.TYPE_BYTE_BINARY, cm4, null, false),
                write(BufferedImage.TYPE_BYTE_INDEXED, null, null, false),
                write(BufferedImage.TYPE_USHORT_555_RGB, null, null, false),
                write(BufferedImage.TYPE_USHORT_565_RGB, null, "BI_BITFIELDS", false),
                write(BufferedImage.TYPE_3BYTE_BGR, null, null, false),
                write(BufferedImage.TYPE_INT_RGB, null, "BI_BITFIELDS", false),
                write(BufferedImage.TYPE_BYTE_INDEXED, null, "BI_RLE8", false),
                write(BufferedImage.TYPE_BYTE_BINARY, cm4, "BI_RLE4", false),
                write(BufferedImage.TYPE_3BYTE_BGR, null, null, true),
        };
        for (byte[] file : files) {
            // ImageIO's own decoding of the same bytes is the reference.
            BufferedImage expected = ImageIO.read(new ByteArrayInputStream(file));
            // Bytes 28 and 30 of the file are the low bytes of bits per pixel and compression,
            // shown in the failure message.
            assertArrayEquals(expected.getRGB(0, 0, W, H, null, 0, W), decode(file), "bits " + file[28] + ", compression " + file[30]);
        }
    }
}
