package com.cytania.reader.tiff;

import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.jpeg.JpegDecode;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccessRO;
import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.zip.Deflater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Decodes TIFFs that ImageIO writes (or that are written here byte by byte) and compares the pixels with
 * ImageIO's. TiffReader.buildProducer refuses after its integrity check, so {@link #producer} builds the
 * producer as buildProducer does after that check; JPEG data goes through the decode that follows the JPEG
 * producer's licence check.
 */
class TiffDecodeTest {

    static final ActionListener NO_LISTENER = e -> { };

    /** puts the production counter back, from a subclass of ImageProducerAdapter */
    static class Counter extends ImageProducerAdapter {
        static void reset() {
            count = 1;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }

        protected void loadImage() {
        }
    }

    static BufferedImage rgb16() {
        ColorModel cm = new java.awt.image.ComponentColorModel(java.awt.color.ColorSpace.getInstance(
                java.awt.color.ColorSpace.CS_sRGB), false, false, ColorModel.OPAQUE, java.awt.image.DataBuffer.TYPE_USHORT);
        BufferedImage img = new BufferedImage(cm, cm.createCompatibleWritableRaster(37, 23), false, null);
        img.setRGB(0, 0, 37, 23, image(BufferedImage.TYPE_INT_RGB, null).getRGB(0, 0, 37, 23, null, 0, 37), 0, 37);
        return img;
    }

    @Test
    void uncompressedStripsAndTiles() throws Exception {
        BufferedImage rgb = image(BufferedImage.TYPE_3BYTE_BGR, null);
        check(write(false, null, rgb), 0, null, -1, 0);
        check(write(true, null, 8, new BufferedImage[]{rgb}), 0, null, -1, 0);
        check(write(true, null, rgb16()), 0, null, -1, 1);
        check(write(true, null, image(BufferedImage.TYPE_4BYTE_ABGR, null)), 0, null, -1, 0);
        // 16-bit RGBA and gray with alpha: the alpha sample follows the color samples
        assertEquals(0x44112233, grab(producer(new TiffReader(tiff(false, new byte[]{0, 0x11, 0, 0x22, 0, 0x33, 0, 0x44}, 1, 1,
                2, new int[]{16, 16, 16, 16}, new int[]{338, 3, 2})), null, -1, 0), 1, 1)[0]);
        assertEquals(0x66555555, grab(producer(new TiffReader(tiff(true, new byte[]{0x55, 0, 0x66, 0}, 1, 1, 1,
                new int[]{16, 16}, new int[]{338, 3, 2})), null, -1, 0), 1, 1)[0]);
        byte[] gray = write(true, null, image(BufferedImage.TYPE_BYTE_GRAY, null));
        check(gray, 0, null, -1, 0);
        // scaling caches the rows sent, which are ARGB ints whatever the converter's color model
        ImageProducerAdapter half = (ImageProducerAdapter) producer(new TiffReader(gray), null, -1, 0);
        half.setScale(0.5f);
        grab(half, 18, 11);
        check(write(true, null, image(BufferedImage.TYPE_USHORT_GRAY, null)), 0, null, -1, 1);
        check(write(false, null, image(BufferedImage.TYPE_USHORT_GRAY, null)), 0, null, -1, 1);
        check(write(false, null, image(BufferedImage.TYPE_BYTE_BINARY, palette(4, true))), 0, null, -1, 0);
        check(write(true, null, image(BufferedImage.TYPE_BYTE_BINARY, null)), 0, null, -1, 0);
        check(write(false, null, image(BufferedImage.TYPE_BYTE_BINARY, palette(4, false))), 0, null, -1, 0);
        check(write(true, null, image(BufferedImage.TYPE_BYTE_INDEXED, palette(8, false))), 0, null, -1, 0);
        // 16-bit palette indices, the high byte telling the entries apart
        byte[][] c = new byte[3][65536];
        for (int i = 0; i < 65536; i++) {
            c[0][i] = (byte) (i >> 8);
            c[1][i] = (byte) i;
        }
        IndexColorModel cm = new IndexColorModel(16, 65536, c[0], c[1], c[2]);
        BufferedImage indexed = new BufferedImage(cm, cm.createCompatibleWritableRaster(37, 23), false, null);
        for (int i = 0; i < 37 * 23; i++) {
            indexed.getRaster().setSample(i % 37, i / 37, 0, i * 71);
        }
        check(write(false, null, indexed), 0, null, -1, 0);
        check(write(true, null, indexed), 0, null, -1, 0);
    }

    @Test
    void indexedConverterKeepsToTheRowAndTakesWholeSixteenBitIndices() {
        IndexedPixelConverter four = new IndexedPixelConverter(4, new PaletteTable(new short[48]));
        four.convert(new byte[3], 0, new byte[2], 3);
        four.getChannel(new byte[3], 0, new byte[2], 3, 0);
        four.getChannel(new short[3], 0, new byte[2], 3, 0);
        short[] map = new short[3 * 258];
        map[2 * 258 + 257] = 0x7F00; // the blue of entry 257
        IndexedPixelConverter sixteen = new IndexedPixelConverter(16, new PaletteTable(map));
        byte[] index257 = {1, 1};
        assertEquals(0x7F, sixteen.convert(new byte[1], 0, index257, 1)[0]);
        assertEquals(0x7F, sixteen.getChannel(new byte[1], 0, index257, 1, 0)[0]);
        assertEquals(0x7F, sixteen.getChannel(new short[1], 0, index257, 1, 0)[0]);
    }

    @Test
    void regionOfInterestAndOneChannel() throws Exception {
        byte[] strips = write(false, null, image(BufferedImage.TYPE_3BYTE_BGR, null));
        byte[] tiles = write(true, null, 16, new BufferedImage[]{image(BufferedImage.TYPE_3BYTE_BGR, null)});
        byte[] bits = write(true, null, image(BufferedImage.TYPE_BYTE_BINARY, null));
        Rectangle roi = new Rectangle(5, 3, 20, 17);
        check(strips, 0, roi, -1, 0);
        check(tiles, 0, roi, -1, 0);
        check(bits, 0, roi, -1, 0);
        check(strips, 0, null, 1, 0);
    }

    @Test
    void anyMakeTakesTheStretchingPath() throws Exception {
        // the maker's name looked for is blank, so every Make counts: TiffRowReader stretches 0..max to 0..255
        TiffReader reader = new TiffReader(tiff(true, new byte[]{10, 20, 100, (byte) 200, 0, 50}, 2, 1, 2,
                new int[]{8, 8, 8}, new int[]{271, 2, 'X'}));
        assertTrue(reader.specialMake);
        int[] argb = grab(producer(reader, null, -1, 0), 2, 1);
        assertEquals(0xFF0C197F, argb[0]);
        assertEquals(0xFFFF003F, argb[1]);
        // 16-bit RGBA: the top bin (8191, the alpha counts too) stretches the colours; alpha is its sample's high byte
        reader = new TiffReader(tiff(false, new byte[]{(byte) 0xE8, 3, (byte) 0xF4, 1, (byte) 0xFA, 0, 0, 0x44}, 1, 1, 2,
                new int[]{16, 16, 16, 16}, new int[]{338, 3, 2}, new int[]{271, 2, 'X'}));
        assertEquals(0x441F0F07, grab(producer(reader, null, -1, 0), 1, 1)[0]);
    }

    @Test
    void cmykAndLab() throws Exception {
        Random r = new Random(3);
        byte[] cmyk = new byte[36 * 4];
        byte[] cmyk16 = new byte[36 * 8];
        // ImageMagick's conversion, (1 - c) (1 - k); ImageIO's is not sRGB
        BufferedImage ref = new BufferedImage(9, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 36; i++) {
            // ink where there is no black, so that the code's 1 - (c + k) agrees
            int k = i % 3 == 0 ? r.nextInt(256) : 0;
            int rgb = 0;
            for (int c = 0; c < 4; c++) {
                int v = c == 3 ? k : k == 0 ? r.nextInt(256) : 0;
                cmyk[4 * i + c] = cmyk16[8 * i + 2 * c] = (byte) v;
                cmyk16[8 * i + 2 * c + 1] = (byte) r.nextInt(256);
                rgb = c == 3 ? rgb : rgb << 8 | (255 - v) * (255 - k) / 255;
            }
            ref.setRGB(i % 9, i / 9, rgb);
        }
        check(tiff(false, cmyk, 9, 4, 5, new int[]{8, 8, 8, 8}), ref, 0, null, -1, 1);
        check(tiff(true, cmyk16, 9, 4, 5, new int[]{16, 16, 16, 16}), ref, 0, null, -1, 1);
        // L, a, b and ImageMagick's sRGB of them
        int[] lab = {136, 0, 0, 0x7F7F7F, 148, -1, 14, 0x958A73, 105, 26, -13, 0x815175, 187, 20, -8, 0xD3A7C1,
                200, 10, 20, 0xE1BA9D, 60, -10, 30, 0x373A04, 30, 5, -25, 0x041E40};
        byte[] data = new byte[21];
        ref = new BufferedImage(7, 1, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 7; i++) {
            for (int c = 0; c < 3; c++) {
                data[3 * i + c] = (byte) lab[4 * i + c];
            }
            ref.setRGB(i, 0, lab[4 * i + 3]);
        }
        check(tiff(false, data, 7, 1, 8, new int[]{8, 8, 8}), ref, 0, null, -1, 3);
    }

    @Test
    void lzwDeflateAndPackBits() throws Exception {
        BufferedImage rgb = image(BufferedImage.TYPE_3BYTE_BGR, null);
        check(write(true, "LZW", rgb), 0, null, -1, 0);
        check(write(false, "LZW", rgb, 317, 2, 278, 5), 0, null, -1, 0);
        check(write(true, "LZW", image(BufferedImage.TYPE_BYTE_BINARY, palette(4, true))), 0, null, -1, 0);
        check(write(false, "ZLib", rgb, 278, 7), 0, new Rectangle(3, 9, 30, 10), -1, 0);
        check(write(true, "ZLib", 16, new BufferedImage[]{rgb}, 317, 2), 0, null, -1, 0);
        check(write(true, "PackBits", image(BufferedImage.TYPE_BYTE_INDEXED, palette(8, false))), 0, null, -1, 0);
        // 16-bit samples, MM, predictor 2: each sample is stored less the one of the pixel before
        ByteBuffer raw = ByteBuffer.allocate(5 * 3 * 3 * 2);
        for (int y = 0; y < 3; y++) {
            for (int i = 0; i < 15; i++) {
                raw.putShort((short) (i < 3 ? 0xCF0 * (i + 1) + 0x100 * y : 0xCF0 * 3));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.array());
        deflater.finish();
        byte[] data = new byte[200];
        data = java.util.Arrays.copyOf(data, deflater.deflate(data));
        int[] argb = grab(producer(new TiffReader(tiff(true, data, 5, 3, 2, new int[]{16, 16, 16}, new int[]{259, 3, 8},
                new int[]{317, 3, 2})), null, -1, 0), 5, 3);
        for (int i = 0; i < 15; i++) {
            int y = i / 5;
            int p = 0xFF;
            for (int c = 0; c < 3; c++) {
                p = p << 8 | (0xCF0 * (3 * (i % 5) + c + 1) + 0x100 * y) >> 8;
            }
            assertEquals(Integer.toHexString(p), Integer.toHexString(argb[i]), "pixel " + i);
        }
    }

    static BufferedImage bilevel() {
        BufferedImage img = new BufferedImage(300, 40, BufferedImage.TYPE_BYTE_BINARY);
        Random r = new Random(7);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 300; x++) {
                boolean black = ((x - 150) * (x - 150) + 40 * (y - 20) * (y - 20) < 9000) ^ (x % 97 < 3) ^ (r.nextInt(30) == 0);
                img.setRGB(x, y, black ? 0 : -1);
            }
        }
        return img;
    }

    @Test
    void ccitt() throws Exception {
        BufferedImage bw = bilevel();
        check(write(false, "CCITT RLE", bw), 0, null, -1, 0);
        check(write(true, "CCITT T.4", bw, 278, 16), 0, null, -1, 0);
        check(write(false, "CCITT T.4", bw, 292, 4, 266, 2), 0, null, -1, 0);
        check(write(true, "CCITT T.6", bw), 0, new Rectangle(20, 5, 200, 30), -1, 0);
    }

    @Test
    void jpegStripsTilesAndInterchangeFormat() throws Exception {
        BufferedImage rgb = image(BufferedImage.TYPE_3BYTE_BGR, null);
        byte[] strips = write(false, "JPEG", rgb, 278, 8);
        byte[] tiles = write(true, "JPEG", 16, new BufferedImage[]{rgb});
        check(strips, 0, null, -1, 20);
        check(tiles, 0, null, -1, 20);
        check(strips, 0, new Rectangle(3, 9, 30, 10), -1, 20);
        check(tiles, 0, new Rectangle(19, 3, 17, 17), -1, 20);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpeg", jpeg);
        byte[] data = jpeg.toByteArray();
        check(tiff(false, data, 37, 23, 6, new int[]{8, 8, 8}, new int[]{259, 3, 6}, new int[]{273}, new int[]{279},
                new int[]{513, 4, 1024}, new int[]{514, 4, data.length}), 0, null, -1, 20);
    }

    @Test
    void pagesAndThumbnail() throws Exception {
        BufferedImage small = new BufferedImage(9, 7, BufferedImage.TYPE_3BYTE_BGR);
        small.setRGB(4, 3, 0xFF8040);
        byte[] tiff = write(true, "LZW", 0, new BufferedImage[]{image(BufferedImage.TYPE_BYTE_GRAY, null),
                image(BufferedImage.TYPE_3BYTE_BGR, null), small}, 254, 1);
        TiffReader reader = new TiffReader(tiff);
        assertEquals(2, reader.getImageCount());
        assertEquals(1, reader.getThumbnailCount());
        check(tiff, 1, null, -1, 0);
        check(tiff, -1, null, -1, 0);
    }

    @Test
    void cfaRawAndBilinear() throws Exception {
        int[] pattern = {1, 0, 2, 1}; // G R / B G
        int[] level = {0xFA00, 0x7D00, 0x3E00};
        ByteBuffer data = ByteBuffer.allocate(10 * 6 * 2);
        byte[] packed = new byte[10 * 6 * 12 / 8];
        for (int i = 0; i < 60; i++) {
            int v = level[pattern[(i / 10 & 1) * 2 + (i & 1)]] + 16 * i;
            data.putShort((short) v);
            int bit = i * 12;
            packed[bit / 8] |= (byte) ((v >> 4) >> (4 + bit % 8));
            packed[bit / 8 + 1] |= (byte) ((v >> 4) << (4 - bit % 8));
        }
        int[] cfa = {33421, 3, 2, 2};
        int[] cfaPattern = {33422, 1, 1, 0, 2, 1};
        TiffReader reader = new TiffReader(tiff(true, data.array(), 10, 6, 32803, new int[]{16}, cfa, cfaPattern));
        TiffReader reader12 = new TiffReader(tiff(false, packed, 10, 6, 32803, new int[]{12}, cfa, cfaPattern));
        ImageFileDirectory ifd = reader.getImageIFD(0);
        int[] raw = grab(producer(reader, ifd, null, -1, 0), 10, 6);
        int[] raw12 = grab(producer(reader12, reader12.getImageIFD(0), null, -1, 0), 10, 6);
        for (int i = 0; i < 60; i++) {
            int v = (data.getShort(2 * i) & 0xFFFF) >> 8;
            assertEquals(0xFF000000 | v * 0x010101, raw[i]);
            assertEquals(raw[i], raw12[i]);
        }
        int[] rgb = grab(producer(reader, ifd, null, -1, 1), 10, 6);
        int[] region = grab(producer(reader, ifd, new Rectangle(3, 1, 5, 4), -1, 1), 5, 4);
        for (int i = 0; i < 80; i++) {
            int p = i < 60 ? rgb[i] : region[i - 60];
            assertTrue((p >> 16 & 0xFF) >= 0xFA && (p >> 8 & 0xFF) >= 0x7D && (p & 0xFF) >= 0x3E
                    && (p >> 16 & 0xFF) <= 0xFE && (p >> 8 & 0xFF) <= 0x81 && (p & 0xFF) <= 0x42, Integer.toHexString(p));
        }
    }

    static ImageProducer producer(TiffReader reader, ImageFileDirectory ifd, Rectangle roi, int channel, int rawType)
            throws IOException {
        RandomAccessRO ro = reader.getInput();
        int compression = ifd.getCompression();
        ImageProducerAdapter ret;
        if (compression == 6 && ifd.getStripOffsets() == null) {
            byte[] b = new byte[ifd.getJpegDataLength()];
            ro.seek(ifd.getJpegSOI());
            ro.readFully(b);
            return JpegDecode.producer(b);
        } else if (compression == 6 || compression == 7) {
            ret = new TiffJpegProducer(ro, ifd, reader.byteOrder, ifd.getJPEGTables(), NO_LISTENER) {
                void decode(byte[] data) throws IOException {
                    try {
                        JpegDecode.decode(data, this);
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            };
        } else if (compression == 1 && reader.specialMake) {
            ret = new TiffRowReader(ro, ifd, reader.byteOrder, NO_LISTENER);
        } else if (compression == 1 && ifd.getPhotometricInterpretation() == 32803) {
            FilteredImageProducerAdapter adapter = rawType == 0 ? new FilteredImageProducerAdapter(NO_LISTENER)
                    : new BilinearBayerFilter(12, NO_LISTENER);
            adapter.setProducer(new RawBayerProducer(ro, ifd, reader.byteOrder, roi, reader.getIFD(0).getModel()));
            ret = adapter;
        } else if (compression == 1) {
            ret = new TiffRasterProducer(ro, ifd, reader.byteOrder, NO_LISTENER);
        } else if (compression >= 2 && compression <= 4) {
            ret = new FaxImageReader(ro, ifd, reader.byteOrder, NO_LISTENER);
        } else if (compression == 5) {
            ret = new StripTiffReader(ro, ifd, reader.byteOrder, NO_LISTENER);
        } else {
            ret = new CompressedImageReader(ro, ifd, reader.byteOrder, NO_LISTENER);
        }
        ret.setROI(roi);
        if (channel != -1) {
            ret.setChannelToRead(channel);
        }
        return ret;
    }

    static ImageProducer producer(TiffReader reader, Rectangle roi, int channel, int rawType) throws IOException {
        return producer(reader, reader.getImageIFD(0), roi, channel, rawType);
    }

    static int[] grab(ImageProducer p, int w, int h) throws InterruptedException {
        Counter.reset();
        PixelGrabber pg = new PixelGrabber(java.awt.Toolkit.getDefaultToolkit().createImage(p), 0, 0, w, h, true);
        assertTrue(pg.grabPixels(5000), "decoded");
        assertTrue((pg.getStatus() & ImageObserver.ALLBITS) != 0, "complete");
        return (int[]) pg.getPixels();
    }

    /** ImageIO's pixel; gray samples are taken as they are, since ImageIO's gray is linear */
    static int expected(BufferedImage ref, int x, int y) {
        ColorModel cm = ref.getColorModel();
        if (cm instanceof IndexColorModel || cm.getNumColorComponents() == 3) {
            return ref.getRGB(x, y);
        }
        int v = ref.getRaster().getSample(x, y, 0) * 255 / ((1 << cm.getComponentSize(0)) - 1);
        return 0xFF000000 | v * 0x010101;
    }

    /** decodes image (or thumbnail when index < 0) and compares it with ImageIO's decode of the same file */
    static void check(byte[] tiff, int index, Rectangle roi, int channel, int tolerance) throws Exception {
        ImageReader ir = ImageIO.getImageReadersByFormatName("tiff").next();
        ir.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
        check(tiff, ir.read(index < 0 ? new TiffReader(tiff).getImageCount() : index), index, roi, channel, tolerance);
    }

    static void check(byte[] tiff, BufferedImage ref, int index, Rectangle roi, int channel, int tolerance) throws Exception {
        TiffReader reader = new TiffReader(tiff);
        ImageFileDirectory ifd = index < 0 ? reader.getThumbnailIFD(0) : reader.getImageIFD(index);
        Rectangle area = roi != null ? roi : new Rectangle(ref.getWidth(), ref.getHeight());
        int[] argb = grab(producer(reader, ifd, roi, channel, 0), area.width, area.height);
        for (int y = 0; y < area.height; y++) {
            for (int x = 0; x < area.width; x++) {
                int e = expected(ref, area.x + x, area.y + y);
                if (channel != -1) {
                    e = 0xFF000000 | (e >> channel * 8 & 0xFF) * 0x010101;
                }
                int a = argb[y * area.width + x];
                for (int s = 0; s < 32; s += 8) {
                    if (Math.abs((e >> s & 0xFF) - (a >> s & 0xFF)) > tolerance) {
                        assertEquals(Integer.toHexString(e), Integer.toHexString(a), "pixel " + x + "," + y);
                    }
                }
            }
        }
    }

    static BufferedImage image(int type, IndexColorModel cm) {
        BufferedImage img = cm == null ? new BufferedImage(37, 23, type) : new BufferedImage(37, 23, type, cm);
        Random r = new Random(5);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, (x * 7 + r.nextInt(9)) << 24 | (x * 6) << 16 | (y * 11) << 8 | (x + y) * 4 + r.nextInt(20));
            }
        }
        return img;
    }

    static IndexColorModel palette(int bits, boolean gray) {
        int n = 1 << bits;
        byte[][] c = new byte[3][n];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 3; k++) {
                c[k][i] = (byte) (gray ? i * 255 / (n - 1) : i * (37 + 50 * k));
            }
        }
        return new IndexColorModel(bits, n, c[0], c[1], c[2]);
    }

    /**
     * @param fields tag, value pairs for the image metadata
     */
    static byte[] write(boolean mm, String compression, int tile, BufferedImage[] images, int... fields) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (compression != null) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression);
        }
        if (tile > 0) {
            param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            param.setTiling(tile, tile, 0, 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(out)) {
            os.setByteOrder(mm ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writer.setOutput(os);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < images.length; i++) {
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(images[i]), param);
                TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
                for (int f = 0; f < fields.length; f += 2) {
                    if (fields[f] != 254 || i == images.length - 1) {
                        TIFFTag tag = BaselineTIFFTagSet.getInstance().getTag(fields[f]);
                        dir.addTIFFField(tag.isDataTypeOK(TIFFTag.TIFF_SHORT) ? new TIFFField(tag, fields[f + 1])
                                : new TIFFField(tag, TIFFTag.TIFF_LONG, 1, new long[]{fields[f + 1]}));
                    }
                }
                writer.writeToSequence(new IIOImage(images[i], null, dir.getAsMetadata()), param);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    static byte[] write(boolean mm, String compression, BufferedImage image, int... fields) throws IOException {
        return write(mm, compression, 0, new BufferedImage[]{image}, fields);
    }

    /**
     * A one-strip TIFF: the IFD at 8, the data at 1024.
     *
     * @param extra entries that replace or join the usual ones: tag, type (1, 3 or 4), values; a lone tag
     *              removes its entry
     */
    static byte[] tiff(boolean mm, byte[] data, int w, int h, int photometric, int[] bits, int[]... extra) {
        int[] bps = new int[bits.length + 2];
        bps[0] = 258;
        bps[1] = 3;
        System.arraycopy(bits, 0, bps, 2, bits.length);
        java.util.List<int[]> entries = new java.util.ArrayList<>(java.util.List.of(new int[]{256, 4, w},
                new int[]{257, 4, h}, bps, new int[]{259, 3, 1}, new int[]{262, 3, photometric}, new int[]{273, 4, 1024},
                new int[]{277, 3, bits.length}, new int[]{278, 4, h}, new int[]{279, 4, data.length}));
        for (int[] e : extra) {
            entries.removeIf(x -> x[0] == e[0]);
            if (e.length > 1) {
                entries.add(e);
            }
        }
        entries.sort(java.util.Comparator.comparingInt(e -> e[0]));
        java.util.List<Object> triples = new java.util.ArrayList<>();
        for (int[] e : entries) {
            int[] v = java.util.Arrays.copyOfRange(e, 2, e.length);
            short[] sv = new short[v.length];
            byte[] bv = new byte[v.length];
            for (int i = 0; i < v.length; i++) {
                bv[i] = (byte) (sv[i] = (short) v[i]);
            }
            triples.addAll(java.util.List.of(e[0], e[1], e[1] == 4 ? v : e[1] == 3 ? sv : e[1] == 2 ? new String(bv) : bv));
        }
        return new TiffBytes(mm ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).ifd(8, 0, triples.toArray())
                .put(1024, data).bytes();
    }
}
