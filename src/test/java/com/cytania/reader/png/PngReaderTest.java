package com.cytania.reader.png;

import com.cytania.reader.ImageProducerAdapter;
import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PngReaderTest {

    /** A chunk: length, type, data and CRC. */
    static byte[] chunk(String type, byte[] data) {
        // The CRC covers type and data but not the length field, hence offset 4 and data.length +
        // 4 bytes.
        ByteBuffer b = ByteBuffer.allocate(data.length + 12);
        b.putInt(data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(data);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 4, data.length + 4);
        return b.putInt((int) crc.getValue()).array();
    }

    /** The PNG with the chunks put in right after its IHDR. */
    static byte[] withChunks(byte[] png, byte[]... chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 33 = 8 signature bytes + 25 for IHDR (length 4, type 4, data 13, CRC 4).
        out.write(png, 0, 33);
        for (byte[] c : chunks) {
            out.writeBytes(c);
        }
        out.write(png, 33, png.length - 33);
        return out.toByteArray();
    }

    static byte[] write(BufferedImage image, boolean interlaced) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            // MODE_DEFAULT lets the PNG writer use Adam7; MODE_DISABLED writes without
            // interlacing.
            param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        return out.toByteArray();
    }

    /** Gives test code access to the production counter, to start each decode below it. */
    abstract static class Productions extends ImageProducerAdapter {
        static void reset() {
            count = 1;
        }
    }

    static int[] grab(ImageProducer producer, int w, int h) throws InterruptedException {
        Productions.reset();
        int[] pixels = new int[w * h];
        // grabPixels returns true only once every pixel has arrived. Pixels come back as
        // default-RGB ARGB ints.
        assertTrue(new PixelGrabber(producer, 0, 0, w, h, pixels, 0, w).grabPixels());
        return pixels;
    }

    /** An image of the colour model filled with a pattern; 16-bit samples have equal high and low bytes. */
    static BufferedImage image(ColorModel cm, int w, int h) {
        WritableRaster r = cm.createCompatibleWritableRaster(w, h);
        int bits = cm.getComponentSize(0);
        // Samples stay below the palette size for index models, and at most 255 otherwise, even
        // for 16-bit models.
        int max = cm instanceof IndexColorModel ? ((IndexColorModel) cm).getMapSize() - 1 : 255;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int b = 0; b < r.getNumBands(); b++) {
                    int v = (x * 37 + y * 59 + b * 101) % (max + 1);
                    // v * 257 repeats the byte, so 200 becomes 0xc8c8 and the high byte equals the
                    // 8-bit sample.
                    r.setSample(x, y, b, bits == 16 ? v * 257 : v);
                }
            }
        }
        return new BufferedImage(cm, r, false, null);
    }

    /** ARGB of a pixel; grey samples are taken as stored (ImageIO's getRGB gamma-converts them). */
    static int expected(BufferedImage im, int x, int y) {
        ColorModel cm = im.getColorModel();
        if (cm instanceof IndexColorModel || cm.getColorSpace().getType() != ColorSpace.TYPE_GRAY) {
            return im.getRGB(x, y);
        }
        // A shift of 8 keeps the high byte of 16-bit samples; 8-bit samples use 0.
        int shift = cm.getComponentSize(0) - 8;
        int a = cm.hasAlpha() ? im.getRaster().getSample(x, y, 1) >> shift : 255;
        // 0x10101 copies the grey into red, green and blue, so 0x40 gives 0x404040.
        return a << 24 | 0x10101 * (im.getRaster().getSample(x, y, 0) >> shift);
    }

    static IndexColorModel palette(int bits, boolean grey) {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
        for (int i = 0; i < n; i++) {
            // An even ramp; for 2 bits it is 0, 85, 170, 255.
            r[i] = (byte) (i * 255 / (n - 1));
            g[i] = grey ? r[i] : (byte) (i * 97);
            b[i] = grey ? r[i] : (byte) (255 - i * 31);
            // Only 8-bit palettes get varying alpha. i * 5 wraps in the byte cast, so 52 gives 4.
            a[i] = (byte) (bits == 8 ? i * 5 : 255);
        }
        return bits == 8 ? new IndexColorModel(8, n, r, g, b, a) : new IndexColorModel(bits, n, r, g, b);
    }

    static ComponentColorModel components(int space, boolean alpha, int type) {
        return new ComponentColorModel(ColorSpace.getInstance(space), alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
    }

    /** Decodes the PNG and compares it with the image; pixels equal to the tRNS key (if any) are transparent. */
    static void check(BufferedImage im, byte[] png, int[] key) throws Exception {
        int w = im.getWidth(), h = im.getHeight();
        int[] pixels = grab(new PngReader(png).getProducer(0), w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = expected(im, x, y);
                // The key is compared with the raw samples, which are the palette index for index
                // models. A match keeps RGB and clears alpha.
                if (key != null && java.util.Arrays.equals(key, im.getRaster().getPixel(x, y, (int[]) null))) {
                    argb &= 0xffffff;
                }
                // Hex strings make a failure show readable colours.
                assertEquals(Integer.toHexString(argb), Integer.toHexString(pixels[y * w + x]),
                        im.getColorModel() + " at " + x + "," + y + (key != null ? " with tRNS" : ""));
            }
        }
    }

    @Test
    void decodesEveryColourTypeAndBitDepthPlainAndAdam7() throws Exception {
        ColorModel[] models = {
                palette(1, true), palette(2, true), palette(4, true),
                components(ColorSpace.CS_GRAY, false, DataBuffer.TYPE_BYTE),
                components(ColorSpace.CS_GRAY, false, DataBuffer.TYPE_USHORT),
                components(ColorSpace.CS_sRGB, false, DataBuffer.TYPE_BYTE),
                components(ColorSpace.CS_sRGB, false, DataBuffer.TYPE_USHORT),
                palette(1, false), palette(2, false), palette(4, false), palette(8, false),
                components(ColorSpace.CS_GRAY, true, DataBuffer.TYPE_BYTE),
                components(ColorSpace.CS_GRAY, true, DataBuffer.TYPE_USHORT),
                components(ColorSpace.CS_sRGB, true, DataBuffer.TYPE_BYTE),
                components(ColorSpace.CS_sRGB, true, DataBuffer.TYPE_USHORT)};
        // colour type << 8 | bit depth that ImageIO writes for each model
        int[] kinds = {0x001, 0x002, 0x004, 0x008, 0x010, 0x208, 0x210, 0x301, 0x302, 0x304, 0x308,
                0x408, 0x410, 0x608, 0x610};
        for (int i = 0; i < models.length; i++) {
            BufferedImage im = image(models[i], 13, 11);
            for (boolean interlaced : new boolean[]{false, true}) {
                byte[] png = write(im, interlaced);
                // In IHDR, byte 24 is the bit depth, 25 the colour type and 28 the interlace
                // method.
                assertEquals(kinds[i], (png[25] << 8 | png[24]) & 0xffff, "written as");
                assertEquals(interlaced ? 1 : 0, png[28]);
                check(im, png, null);
            }
        }
        // Adam7 with empty passes
        BufferedImage small = image(palette(2, false), 3, 3);
        check(small, write(small, true), null);
    }

    @Test
    void appliesTransparentColourKeyOfGreyAndRgb() throws Exception {
        BufferedImage grey2 = image(palette(2, true), 13, 5);
        // tRNS for grey is one 2-byte sample. Key 1 matches palette index 1, which is stored as
        // grey sample 1.
        check(grey2, withChunks(write(grey2, false), chunk("tRNS", new byte[]{0, 1})), new int[]{1});
        BufferedImage grey16 = image(components(ColorSpace.CS_GRAY, false, DataBuffer.TYPE_USHORT), 13, 5);
        // The 16-bit key 0x1f1f matches samples with v = 0x1f, since image() repeats the byte.
        check(grey16, withChunks(write(grey16, true), chunk("tRNS", new byte[]{0x1f, 0x1f})), new int[]{0x1f1f});
        BufferedImage rgb = image(components(ColorSpace.CS_sRGB, false, DataBuffer.TYPE_BYTE), 13, 5);
        // The key comes from an existing pixel, so at least one pixel turns transparent. Each
        // 8-bit sample goes in a 2-byte field with high byte 0.
        int[] key = rgb.getRaster().getPixel(4, 2, (int[]) null);
        check(rgb, withChunks(write(rgb, false), chunk("tRNS", new byte[]{0, (byte) key[0], 0, (byte) key[1], 0, (byte) key[2]})), key);
    }

    @Test
    void decodesRegionOfInterestAndOneChannel() throws Exception {
        BufferedImage im = image(components(ColorSpace.CS_sRGB, true, DataBuffer.TYPE_BYTE), 13, 11);
        PngReader reader = new PngReader(write(im, false));
        reader.setROI(0, new Rectangle(2, 3, 5, 4));
        int[] roi = grab(reader.getProducer(0), 5, 4);
        for (int i = 0; i < roi.length; i++) {
            // ROI pixels come row by row from (2, 3), five wide.
            assertEquals(im.getRGB(2 + i % 5, 3 + i / 5), roi[i]);
        }
        reader.setROI(0, null);
        // With 2 the result is the red sample copied into all three channels, fully opaque.
        int[] red = grab(reader.getProducer(0, 2), 13, 11);
        for (int i = 0; i < red.length; i++) {
            assertEquals(0xff000000 | 0x10101 * (im.getRGB(i % 13, i / 13) >> 16 & 0xff), red[i]);
        }
    }

    @Test
    void refusesOtherSignatures() {
        // Same layout as the PNG signature, but with the MNG first byte and letters.
        byte[] mng = {(byte) 0x8a, 'M', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
        assertFalse(PngReader.canRead(mng));
        assertThrows(IOException.class, () -> new PngReader(mng));
    }
}
