/*
 * Reads a single Targa image. Every constructor funnels into the RandomAccessRO one, which parses
 * the header, then the footer and, when present, the extension area. It then picks a pixel decoder
 * from the colour-map entry size. Size, ROI and channel queries answer from the parsed header, and
 * getProducer hands this reader to a TargaImageProducer.
 */
package com.cytania.reader.tga;

import com.cytania.reader.AbstractImageReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class TargaReader extends AbstractImageReader {
    /**
     * Stays null until setROI is called.
     */
    Rectangle roi;

    TargaHeader header;
    TargaFooter footer;
    ExtensionArea extensionArea;
    PixelDecoder pixelDecoder;

    boolean ignoreAlpha;
    public static boolean skipChecks = false;

    public TargaReader(String fileName) throws IOException {
        this(new File(fileName));
    }

    public TargaReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(true).create());
    }

    public TargaReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    /**
     * The header is parsed before the footer. The extension area is read only when the footer
     * offset is nonzero and below the stream length. A failure there is printed and skipped,
     * leaving extensionArea null.
     */
    public TargaReader(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        ro.setByteOrder(18761);
        header = new TargaHeader(ro);
        footer = new TargaFooter(ro);
        if (footer.extensionAreaOffset != 0 && footer.extensionAreaOffset < ro.length()) {
            ro.seek(footer.extensionAreaOffset);
            try {
                this.extensionArea = new ExtensionArea(ro);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (header.colorMap != null) {
            switch (header.colorMapEntrySize) {
                case 15:
                case 16:
                    // 15- and 16-bit entries take two bytes each. A 512-byte map therefore gives
                    // 256 shorts, read in the same byte order as the file.
                    short[] mapData = new short[header.colorMap.length / 2];
                    new UIOStreamBuilder(header.colorMap).setByteOrder(18761).create().readFully(mapData);
                    this.pixelDecoder = new Pixel16Decoder(mapData);
                    break;
                case 24:
                    this.pixelDecoder = new Pixel24Decoder(header.colorMap);
                    break;
                case 32:
                    this.pixelDecoder = new Pixel32Decoder(header.colorMap);
                    break;
                // Any entry size other than 15, 16, 24 or 32 fails construction with
                // IllegalArgumentException.
                default:
                    throw new IllegalArgumentException(messages[1] + header.colorMapEntrySize);
            }

        }
    }

    /**
     * Null input gives false. Otherwise the answer rests only on the footer parsed from buff, and
     * an IOException is printed and reported as false.
     */
    public static boolean canRead(byte[] buff) {
        if (buff == null) {
            return false;
        } else {
            try {
                RandomAccessRO ro = new UIOStreamBuilder(buff).create();
                TargaFooter footer = new TargaFooter(ro);
                return footer.isTarga();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        return new TargaImageProducer(this, getListener(imageIndex));
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        return null;
    }

    public int getWidth(int imageIndex) {
        return header.width;
    }

    public int getHeight(int imageIndex) {
        return header.height;
    }

    /**
     * Only index 0 is accepted. The rectangle is copied, so later changes to the caller's object
     * do not reach the reader, and a null roi throws NullPointerException.
     */
    public void setROI(int imageIndex, Rectangle roi) {
        if (imageIndex != 0) throw new ArrayIndexOutOfBoundsException();

        this.roi = new Rectangle(roi);
    }

    public Rectangle getROI(int imageIndex) {
        if (imageIndex != 0) throw new ArrayIndexOutOfBoundsException();
        return roi;
    }

    /**
     * Reports 3 whatever the pixel depth or alpha setting.
     */
    public int getChannelCount(int imageIndex) {
        return 3;
    }

    public boolean isIgnoreAlpha() {
        return ignoreAlpha;
    }

    public void setIgnoreAlpha(boolean ignoreAlpha) {
        this.ignoreAlpha = ignoreAlpha;
    }

    /**
     * Starts from the low three bits (value 7). A colour map adds 0x20000, and depth 16 or 32 adds
     * 0x1000000. For example, a 32-bit image without a map gives 7 | 0x1000000.
     */
    public long getAvailableChannels(int imageIndex) {
        long channels = 1L | 1L << 1 | 1L << 1 << 1;
        if (header.colorMap != null) {
            channels |= 0x20000L;
        }
        switch (header.pixelDepth) {
            case 16:
            case 32:
                channels |= 0x1000000L;
                break;
        }
        return channels;
    }

    /**
     * A colour map wins over pixel depth and returns the same 0x20000 bit used above. Depth 24
     * returns 7, and any depth outside 8, 16, 24 and 32 throws.
     */
    public long getOriginalChannels(int imageIndex) {
        if (header.colorMap != null) {
            return 131072L;
        } else {
            switch (header.pixelDepth) {
                case 16:
                case 32:
                    return 1L | 1L << 1 | 1L << 1 << 1 | 0x1000000L;
                case 24:
                    return 1L | 1L << 1 | 1L << 1 << 1;
                case 8:
                    return 0x40000L;
                default:
                    throw new RuntimeException(messages[0] + header.pixelDepth);

            }
        }
    }

    private static String[] messages;

    static {
        // the messages are stored XOR-encoded
        String[] encoded = {"", ""};
        // Decoded once at class load. messages[0] prefixes the unsupported pixel-depth error and
        // messages[1] the unsupported colour-map entry size.
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] decode = encoded[n].toCharArray();
            for (int i = 0; i < decode.length; i++) {
                decode[i] = (char) (decode[i] ^ ((i % 5 == 0 ? '$' : (i % 5 == 1 ? '&' : (i % 5 == 2 ? '{' : (i % 5 == 3 ? '`' : '^'))))));
            }
            messages[n] = new String(decode).intern();
        }
    }
}
