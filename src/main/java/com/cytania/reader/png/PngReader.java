package com.cytania.reader.png;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * PNG Reader.
 */
public class PngReader extends AbstractImageReader {
    /**
     * The 8-byte PNG signature that canRead compares against the start of the data.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /**
     * samples per pixel for each colour type
     */
    private static final int[] SAMPLES = {1, 0, 3, 1, 2, 0, 4};

    Rectangle roi;

    IHDRchunk header;
    Vector chunks = new Vector();

    public PngReader(String filename) throws IOException {
        this(new UIOStreamBuilder(filename).create());
    }

    public PngReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public PngReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public PngReader(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        byte[] signature = new byte[SIGNATURE.length];
        ro.readFully(signature);
        if (!canRead(signature)) {
            throw new IOException("Not a PNG file");
        }
        PNGchunkFactory factory = new PNGchunkFactory();
        // Chunks are collected until IEND or the end of the data. Anything after IEND is never
        // parsed.
        while (ro.getFilePointer() < ro.length()) {
            PNGchunk chunk = factory.readChunk(ro);
            chunks.addElement(chunk);
            if (chunk.getType() == PNGchunk.IEND) {
                break;
            }
        }
        // IHDR is required, because every size and format query reads from it.
        header = (IHDRchunk) getChunk(PNGchunk.IHDR, 0);
        if (header == null) {
            throw new IOException("No IHDR chunk");
        }
    }

    public static boolean canRead(byte[] data) {
        // Arrays shorter than the signature cannot match and are rejected, not compared in part.
        if (data == null || data.length < SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a chunk of the file.
     *
     * @param type  chunk type, one of the {@link PNGchunk} constants
     * @param index which chunk of that type, 0 for the first
     * @return the chunk, or null if the file has no such chunk
     */
    public PNGchunk getChunk(int type, int index) {
        for (int i = 0; i < chunks.size(); i++) {
            PNGchunk chunk = (PNGchunk) chunks.elementAt(i);
            // index counts down only on matching chunks, so index 1 finds the second chunk of that
            // type.
            if (chunk.getType() == type && index-- == 0) {
                return chunk;
            }
        }
        return null;
    }

    public int getInterlaceMethod() {
        return header.interlaceMethod;
    }

    public int getWidth() {
        return header.width;
    }

    public int getHeight() {
        return header.height;
    }

    private PixelReader createPixelReader() throws IOException {
        // Colour type goes in the high byte and bit depth in the low byte: RGB (2) at depth 16
        // gives 0x210. Any pair not listed throws.
        switch (header.colorType << 8 | header.bitDepth) {
            case 0x001:
                return new Gray1PixelReader(this);
            case 0x002:
                return new Gray2PixelReader(this);
            case 0x004:
                return new Gray4PixelReader(this);
            case 0x008:
                return new Gray8PixelReader(this);
            case 0x010:
                return new Gray16PixelReader(this);
            case 0x208:
                return new Rgb8PixelReader(this);
            case 0x210:
                return new Rgb16PixelReader(this);
            case 0x301:
                return new Palette1PixelReader(this);
            case 0x302:
                return new Palette2PixelReader(this);
            case 0x304:
                return new Palette4PixelReader(this);
            case 0x308:
                return new Palette8PixelReader(this);
            case 0x408:
                return new GrayAlpha8PixelReader(this);
            case 0x410:
                return new GrayAlpha16PixelReader(this);
            case 0x608:
                return new Rgba8PixelReader(this);
            case 0x610:
                return new Rgba16PixelReader(this);
            default:
                throw new IOException("Unsupported color type " + header.colorType + " with bit depth " + header.bitDepth);
        }
    }

    /**
     * Decodes the image and hands its rows (those in the region of interest) to the producer.
     *
     * @param channel the channel to read as grey (0 blue, 1 green, 2 red, 3 alpha), or -1 for all
     */
    void readImage(int channel, ImageProducerAdapter p) throws IOException {
        // The image data is one zlib stream split across the IDAT chunks, so all the pieces are
        // joined before inflating.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            PNGchunk chunk = (PNGchunk) chunks.elementAt(i);
            if (chunk.getType() == PNGchunk.IDAT) {
                zipped.write(((AbstractChunk) chunk).getData());
            }
        }
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(zipped.toByteArray()));
        PixelReader pixelReader = createPixelReader();
        int width = header.width;
        int height = header.height;
        // For example, 16-bit RGBA gives 16 * 4 = 64 bits, and a 4-bit palette gives 4 * 1 = 4
        // bits.
        int bitsPerPixel = header.bitDepth * SAMPLES[header.colorType];
        int[] pixels = new int[width];
        PngFilterInputStream rows = null;
        if (header.interlaceMethod == 0) {
            // Each filtered row starts with a filter-type byte, hence the + 1. Width 10 at 4 bits
            // per pixel gives (40 + 7) / 8 + 1 = 6 bytes.
            rows = new PngFilterInputStream(in, bitsPerPixel, (width * bitsPerPixel + 7) / 8 + 1);
        } else {
            // Interlaced images are decoded in full first. The buffer returned by the last pass is
            // then used as the whole image, indexed y * width + x.
            InterlacePass interlace = new InterlacePass(bitsPerPixel, width, height, SAMPLES[header.colorType]);
            for (int pass = 0; pass < 7; pass++) {
                pixels = interlace.decodePass(in, pixelReader, pass);
            }
        }
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            // Non-interlaced rows are decoded one at a time into the same row buffer, so rowStart
            // is 0.
            if (rows != null) {
                rowStart = 0;
                for (int x = 0; x < width; x++) {
                    pixels[x] = pixelReader.readPixel(rows);
                }
                // Rows start on a byte boundary, so the leftover bits of a packed row are dropped.
                pixelReader.reset();
            }
            // Rows outside the region of interest are still decoded, because the stream must be
            // read in order. They are only not sent.
            if (roi == null || y >= roi.y && y < roi.y + roi.height) {
                if (channel >= 0 && channel <= 3) {
                    for (int x = rowStart; x < rowStart + width; x++) {
                        // ARGB keeps blue in the low byte, so channel 2 shifts by 16 to take red.
                        // The value is then written back as opaque grey.
                        int v = pixels[x] >> channel * 8 & 0xff;
                        pixels[x] = 0xff000000 | v << 16 | v << 8 | v;
                    }
                }
                // With a region, the row is placed at x = 0 but read from roi.x in the buffer. The
                // scan size stays the full image width.
                p.setPixels(0, y, roi == null ? width : roi.width, 1, ColorModel.getRGBdefault(), pixels,
                        rowStart + (roi == null ? 0 : roi.x), width);
            }
        }
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        return new PngImageProducer(this, getListener(imageIndex));
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        ImageProducerAdapter producer = new PngImageProducer(this, getListener(imageIndex));
        producer.setChannelToRead(channel);
        return producer;
    }

    public int getWidth(int imageIndex) {
        return header.width;
    }

    public int getHeight(int imageIndex) {
        return header.height;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        // Only image 0 exists, and any other index throws.
        if (imageIndex != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        this.roi = roi;
    }

    public Rectangle getROI(int imageIndex) {
        if (imageIndex != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return roi;
    }

    private boolean hasAlpha() {
        // A tRNS chunk adds alpha to colour types that carry none of their own.
        return (header.colorType & PNGchunk.HAS_ALPHA) != 0 || getChunk(PNGchunk.tRNS, 0) != null;
    }

    public int getChannelCount(int imageIndex) {
        return hasAlpha() ? 4 : 3;
    }

    public long getAvailableChannels(int imageIndex) {
        // The three low bits are always set, plus whatever the original channels add.
        return 1L | 1L << 1 | 1L << 2 | getOriginalChannels(imageIndex);
    }

    public long getOriginalChannels(int imageIndex) {
        long channels = hasAlpha() ? 0x1000000L : 0;
        // Masking off the alpha bit makes types with alpha fall into the same case as the same
        // type without it.
        switch (header.colorType & ~PNGchunk.HAS_ALPHA) {
            case PNGchunk.PALETTE:
                return channels | 0x20000L;
            case PNGchunk.GRAYSCALE:
                return channels | (header.bitDepth == 1 ? 0x10000L : 0x40000L);
            default:
                return channels | 1L | 1L << 1 | 1L << 2;
        }
    }
}
