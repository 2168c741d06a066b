package com.cytania.reader.jpeg;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.uio.io.BitOutputStream;
import java.awt.Rectangle;
import java.awt.image.*;
import java.io.*;
import java.util.Arrays;
import java.util.Hashtable;
import javax.imageio.*;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Decodes JPEGs that ImageIO writes and compares the pixels with ImageIO's. Decoding starts behind the licence check. */
class JpegReaderTest {

    /** Collects the pixels that a producer delivers. */
    static class Pixels implements ImageConsumer {
        int width, status = -1;
        int[] rgb;

        public void setDimensions(int w, int h) { width = w; rgb = new int[w * h]; }
        public void setProperties(Hashtable<?, ?> props) { }
        public void setColorModel(ColorModel model) { }
        public void setHints(int hints) { }
        public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) { fail("byte pixels"); }
        public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {
            for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) rgb[(y + j) * width + x + i] = m.getRGB(p[off + j * scan + i]);
        }
        public void imageComplete(int s) { if (status < 0) status = s; }
    }

    static BufferedImage picture(int w, int h, int type) {
        BufferedImage img = new BufferedImage(w, h, type);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, x * 255 / w << 16 | y * 255 / h << 8 | (x + 2 * y) * 255 / (w + 2 * h));
        return img;
    }

    /** ImageIO's JPEG with the luma sampled h x v and a restart interval of ri MCUs (0: none) */
    static byte[] jpeg(RenderedImage img, Raster raster, int h, int v, int ri, float quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        IIOMetadata md;
        if (img != null) {
            md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
        } else {
            ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
            reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(write(writer, null, raster, null, param))));
            md = reader.getImageMetadata(0);
        }
        String format = "javax_imageio_jpeg_image_1.0";
        Element root = (Element) md.getAsTree(format);
        NodeList specs = root.getElementsByTagName("componentSpec");
        if (specs.getLength() > 0) {
            ((Element) specs.item(0)).setAttribute("HsamplingFactor", "" + h);
            ((Element) specs.item(0)).setAttribute("VsamplingFactor", "" + v);
        }
        if (ri > 0) {
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", "" + ri);
            Element seq = (Element) root.getElementsByTagName("markerSequence").item(0);
            seq.insertBefore(dri, seq.getElementsByTagName("sos").item(0));
        }
        md.setFromTree(format, root);
        return write(writer, img, raster, md, param);
    }

    static byte[] write(ImageWriter writer, RenderedImage img, Raster raster, IIOMetadata md, ImageWriteParam param) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, img != null ? new IIOImage(img, null, md) : new IIOImage(raster, null, md), param);
        }
        return bytes.toByteArray();
    }

    /** The decode that follows the producer's licence check, as decodeFrame runs it. */
    static Pixels decode(ImageProducer producer) throws Exception {
        Pixels pixels = new Pixels();
        JpegDecode.decode(producer, pixels);
        return pixels;
    }

    /** Compares pixel (x, y) with ref's pixel (x0 + x * step, y0 + y * step), or one channel of it as grey. */
    static void assertNear(BufferedImage ref, Pixels px, int x0, int y0, int step, int channel, int tolerance) {
        int height = px.rgb.length / px.width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < px.width; x++) {
                int xr = x0 + x * step, yr = y0 + y * step;
                int e = ref.getRaster().getNumBands() == 1 ? ref.getRaster().getSample(xr, yr, 0) * 0x10101 : ref.getRGB(xr, yr);
                e = channel < 0 ? e : (e >> 8 * channel & 255) * 0x10101;
                for (int s = 0; s < 24; s += 8) {
                    int d = Math.abs((e >> s & 255) - (px.rgb[y * px.width + x] >> s & 255));
                    assertTrue(d <= tolerance, "pixel " + x + "," + y + " differs by " + d);
                }
            }
        }
    }

    @ParameterizedTest
    @CsvSource({"61,45,1,1,0", "61,45,1,1,5", "61,45,1,1,3", "61,45,2,1,0", "61,45,2,2,0", "61,45,2,2,2", "64,48,2,2,0", "64,48,1,1,8"})
    void decodesLikeImageIO(int w, int h, int hs, int vs, int ri) throws Exception {
        for (int type : new int[] {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB}) {
            byte[] data = jpeg(picture(w, h, type), null, hs, vs, ri, 0.9f);
            assertNear(ImageIO.read(new ByteArrayInputStream(data)), decode(new JpegReader(data).getProducer(0)), 0, 0, 1, -1, 8);
        }
    }

    @Test
    void decodesExtendedFrameAndReadsHeader() throws Exception {
        byte[] data = jpeg(picture(61, 45, BufferedImage.TYPE_INT_RGB), null, 2, 2, 0, 0.9f);
        assertTrue(JpegReader.canRead(data));
        assertFalse(JpegReader.canRead(new byte[] {(byte) 0xff, 0x4f}));
        JpegReader reader = new JpegReader(data);
        assertEquals(0xc0, reader.getType());
        assertEquals(61, reader.getWidth(0));
        assertEquals(45, reader.getHeight(0));
        assertEquals(3, reader.getChannelCount(0));
        assertEquals(1, reader.getImageCount());
        assertEquals(1, new JpegReader(jpeg(picture(8, 8, BufferedImage.TYPE_BYTE_GRAY), null, 1, 1, 0, 0.9f)).getChannelCount(0));
        byte[] extended = data.clone();
        for (int i = 2; i < extended.length; i++) {
            if ((extended[i - 1] & 0xff) == 0xff && (extended[i] & 0xff) == 0xc0) {
                extended[i] = (byte) 0xc1;
                break;
            }
        }
        reader = new JpegReader(extended);
        assertEquals(0xc1, reader.getType());
        assertNear(ImageIO.read(new ByteArrayInputStream(data)), decode(reader.getProducer(0)), 0, 0, 1, -1, 8);
    }

    @Test
    void estimatesQualityFromTables() throws Exception {
        BufferedImage img = picture(16, 16, BufferedImage.TYPE_INT_RGB);
        int low = new JpegReader(jpeg(img, null, 2, 2, 0, 0.2f)).getJpegQuality();
        int high = new JpegReader(jpeg(img, null, 2, 2, 0, 0.95f)).getJpegQuality();
        assertTrue(low > 0 && low < high && high <= 12, low + " " + high);
    }

    @ParameterizedTest
    @CsvSource({"2,1", "2,2", "4,2", "8,1", "8,2"})
    void decodesScaled(int sub, int hs) throws Exception {
        byte[] data = jpeg(picture(64, 48, BufferedImage.TYPE_INT_RGB), null, hs, hs, 0, 0.9f);
        Pixels px = decode(new JpegReader(data, sub).getProducer(0));
        assertEquals(64 / sub, px.width);
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
        if (sub < 8) {
            // every sub-th sample
            assertNear(ref, px, 0, 0, sub, -1, hs == 1 ? 8 : 20);
        } else {
            // the mean of each block
            BufferedImage means = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            means.createGraphics().drawImage(ref.getScaledInstance(8, 6, java.awt.Image.SCALE_AREA_AVERAGING), 0, 0, null);
            assertNear(means, px, 0, 0, 1, -1, hs == 1 ? 4 : 30);
        }
    }

    @Test
    void decodesRegionsAndChannels() throws Exception {
        BufferedImage img = picture(61, 45, BufferedImage.TYPE_INT_RGB);
        for (int ri : new int[] {0, 2, 8}) {
            byte[] data = jpeg(img, null, ri == 8 ? 1 : 2, ri == 8 ? 1 : 2, ri, 0.9f);
            BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
            JpegReader reader = new JpegReader(data);
            for (Rectangle roi : new Rectangle[] {new Rectangle(5, 10, 30, 20), new Rectangle(3, 33, 10, 12)}) {
                reader.setROI(0, roi);
                assertNear(ref, decode(reader.getProducer(0)), roi.x, roi.y, 1, -1, 8);
                assertNear(ref, decode(reader.getProducer(0, 1)), roi.x, roi.y, 1, 1, 8);
            }
            reader.setROI(0, null);
            for (int channel = 0; channel < 3; channel++) {
                assertNear(ref, decode(reader.getProducer(0, channel)), 0, 0, 1, channel, 8);
            }
        }
        // the block grid covers the whole region
        assertEquals(new Rectangle(0, 8, 16, 16), BlockAlignedJpegReader.alignToBlocks(new Rectangle(5, 9, 4, 10)));
    }

    @Test
    void decodesTheRowsThatATruncatedFileHolds() throws Exception {
        for (int ri : new int[] {0, 4}) {
            byte[] data = jpeg(picture(64, 48, BufferedImage.TYPE_INT_RGB), null, 2, 2, ri, 0.9f);
            BufferedImage top = ImageIO.read(new ByteArrayInputStream(data)).getSubimage(0, 0, 64, 16);
            JpegReader reader = new JpegReader(Arrays.copyOf(data, data.length * 3 / 4));
            for (ImageProducer producer : new ImageProducer[] {reader.getProducer(0), reader.getExtendedReader(e -> { })}) {
                Pixels px = decode(producer);
                px.rgb = Arrays.copyOf(px.rgb, 64 * 16);
                assertNear(top, px, 0, 0, 1, -1, 8);
            }
            // a region below the cut ends
            reader.setROI(0, new Rectangle(0, 40, 64, 8));
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> decode(reader.getProducer(0)));
        }
    }

    @Test
    void clampsRingingBeforeConvertingColours() throws Exception {
        BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, (x / 3 + y / 3) % 2 == 0 ? 0xff0000 : 0x00ffff);
        byte[] data = jpeg(img, null, 1, 1, 0, 0.25f);
        assertNear(ImageIO.read(new ByteArrayInputStream(data)), decode(new JpegReader(data).getProducer(0)), 0, 0, 1, -1, 8);
    }

    @Test
    void skipsShortRestartIntervalsAboveTheRegion() throws Exception {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_BYTE_GRAY);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 48; x++) img.getRaster().setSample(x, y, 0, y < 16 ? random.nextInt(256) : 100);
        byte[] data = jpeg(img, null, 1, 1, 6, 0.9f);
        JpegReader reader = new JpegReader(data);
        reader.setROI(0, new Rectangle(0, 40, 20, 10));
        assertNear(ImageIO.read(new ByteArrayInputStream(data)), decode(reader.getProducer(0)), 0, 40, 1, -1, 8);
    }

    @Test
    void keepsTheScanBitsOfTheWholeImage() throws Exception {
        for (int type : new int[] {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB}) {
            byte[] data = jpeg(picture(61, 45, type), null, 2, 2, 0, 0.9f);
            JpegReader reader = new JpegReader(data);
            reader.setROI(0, new Rectangle(0, 0, 61, 45));
            BlockAlignedJpegReader producer = (BlockAlignedJpegReader) reader.getProducer(0, 0);
            decode(producer);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BitOutputStream bits = new BitOutputStream(out);
            producer.writeBits(bits);
            bits.flush();
            int sos = 2;
            while ((data[sos] & 255) != 0xff || (data[sos + 1] & 255) != 0xda) sos++;
            assertArrayEquals(Arrays.copyOfRange(data, sos + 2 + (data[sos + 2] << 8 | data[sos + 3] & 255), data.length - 2), out.toByteArray());
        }
    }

    @Test
    void clampsYcckBeforeInvertingAgainstBlack() throws Exception {
        // Adobe YCCK: the YCbCr of the inks c, m, y and 255 - k; black (k = 255) over checkered inks on the left, one colour on the right
        WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 64, 48, 4, null);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                boolean odd = (x / 4 + y / 4) % 2 == 1, black = x < 32;
                int c = black ? (odd ? 255 : 0) : 40, m = black ? (odd ? 0 : 255) : 230, ye = black ? (odd ? 255 : 0) : 20, k = black ? 255 : 10;
                raster.setPixel(x, y, new int[] {(int) Math.round(0.299 * c + 0.587 * m + 0.114 * ye),
                    (int) Math.round(128 - 0.16874 * c - 0.33126 * m + 0.5 * ye), (int) Math.round(128 + 0.5 * c - 0.41869 * m - 0.08131 * ye), 255 - k});
            }
        }
        Pixels px = decode(new JpegReader(jpeg(null, raster, 2, 2, 0, 0.4f)).getProducer(0));
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 32; x++) {
                for (int s = 0; s < 24; s += 8) {
                    assertTrue((px.rgb[y * 64 + x] >> s & 255) <= 4, "pixel " + x + "," + y);
                }
            }
        }
        int[] expected = {255 - 40 - 10, 255 - 230 - 10, 255 - 20 - 10};
        for (int s = 0; s < 3; s++) {
            assertEquals(expected[s], px.rgb[24 * 64 + 48] >> 16 - 8 * s & 255, 4);
        }
    }

    @Test
    void keepsChromaOrderOfSubsampledFourComponents() throws Exception {
        WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 40, 24, 4, null);
        for (int y = 0; y < 24; y++) for (int x = 0; x < 40; x++) raster.setPixel(x, y, new int[] {100 + x, 60 + 2 * y, 200 - 3 * x, 50});
        Pixels full = decode(new JpegReader(jpeg(null, raster, 1, 1, 0, 0.9f)).getProducer(0));
        Pixels subsampled = decode(new JpegReader(jpeg(null, raster, 2, 2, 0, 0.9f)).getProducer(0));
        for (int i = 0; i < full.rgb.length; i++) {
            for (int s = 0; s < 24; s += 8) {
                assertEquals(full.rgb[i] >> s & 255, subsampled.rgb[i] >> s & 255, 12);
            }
        }
    }

    @Test
    void decodesMcuImageAndMirrorsIt() throws Exception {
        byte[] data = jpeg(picture(64, 48, BufferedImage.TYPE_INT_RGB), null, 2, 2, 2, 0.9f);
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
        assertNear(ref, decode(new JpegReader(data).getExtendedReader(e -> { })), 0, 0, 1, -1, 8);
        McuImageJpegReader reader = new JpegReader(data).getExtendedReader(e -> { });
        reader.decodeMode = McuImageJpegReader.IDTC_DO_NOT_DECODE;
        Pixels mirrored = decode(reader);
        reader.mcuImage.horizontaMirror();
        reader.decodeMode = McuImageJpegReader.IDTC_DECODE_NORMAL;
        reader.refresh();
        BufferedImage flipped = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        flipped.createGraphics().drawImage(ref, 64, 0, -64, 48, null);
        assertNear(flipped, mirrored, 0, 0, 1, -1, 10);
    }

    @Test
    void refusesThroughThePublicPath() throws Exception {
        Pixels px = new Pixels();
        new JpegReader(jpeg(picture(16, 16, BufferedImage.TYPE_INT_RGB), null, 2, 2, 0, 0.9f)).getProducer(0).startProduction(px);
        assertEquals(ImageConsumer.IMAGEERROR, px.status);
        for (int p : px.rgb) {
            assertEquals(0, p);
        }
    }
}
