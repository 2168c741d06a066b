/*
 * Parses a PNM header from a random-access input and exposes the result as a single-image reader.
 * Every constructor ends in the RandomAccessRO one, which stores the stream and runs readHeader;
 * the header fixes format, width, height, maxValue and dataOffset, and setType picks the RowReader
 * for the format. getProducer then builds a PPMProducer that reads the package-private fields
 * directly, so these must be set before any producer loads pixels.
 */
package com.cytania.reader.ppm;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * PPM Reader.
 *
 */
public class PPMReader extends AbstractImageReader {

    /**
     * The digit after 'P', expected 1 to 6; it drives both setType and the channel masks.
     */
    private int format;

    /**
     * Chosen once by setType and shared by every producer this reader creates.
     */
    RowReader rowReader;
    /**
     * Byte position just after the header, where pixel data begins.
     */
    long dataOffset;

    /**
     * Region of interest for image 0, or null for the whole image.
     */
    Rectangle roi;

    int width;
    int height;
    /**
     * Not read for the bitmap formats 1 and 4, where it stays 0.
     */
    private int maxValue;

    // error messages (0..2) and stream mode (3), stored XOR-encoded
    private static String[] texts;

    static {
        String[] encoded = {"", "", "", ""};
        texts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            texts[n] = decode(encoded[n]);
        }
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5; the result is interned.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PPMReader(String filename) throws IOException {
        this(new UIOStreamBuilder(filename).create());
    }

    public PPMReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public PPMReader(byte[] data) throws IOException {
        // The signature is checked before the stream is built, so bytes without a PNM signature
        // fail with texts[0] instead of reaching header parsing.
        this(new UIOStreamBuilder(checkData(data)).setMode(texts[3]).create());
    }

    public PPMReader(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        readHeader();
    }

    /**
     * Checks that the data starts with a PNM signature (P1 to P6).
     *
     * @param data image data
     * @return the same data
     * @throws IOException if data is not valid PPM data
     */
    protected static byte[] checkData(byte[] data) throws IOException {
        if (canRead(data)) {
            return data;
        }
        throw new IOException(texts[0]);
    }

    /**
     * Returns true only for arrays of at least two bytes starting with 'P' followed by a character
     * whose numeric value is 1 to 6; null or shorter arrays give false.
     */
    public static boolean canRead(byte[] data) {
        if (data != null && data.length >= 2) {
            char P = (char) data[0];
            if (P != 'P') {
                return false;
            }

            char n = (char) data[1];
            switch (Character.getNumericValue(n)) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void readHeader() throws IOException {
        // The header is read from the current position of ro, signature bytes first.
        char P = (char) ro.read();
        if (P != 'P') {
            throw new IOException(texts[1]);
        }

        // Not range-checked here; a number outside 1 to 6 is rejected later by setType.
        format = Character.getNumericValue((char) ro.read());
        width = PPMTokenizer.readInt(ro);
        height = PPMTokenizer.readInt(ro);
        // Bitmaps have no maximum value field, so their pixel data follows the height directly.
        if (format != 1 && format != 4) {
            maxValue = PPMTokenizer.readInt(ro);
            if (maxValue <= 0) {
                throw new IOException("Invalid maximum value: " + maxValue);
            }
        }
        // maxValue must already be read, since the gray and RGB row readers take it in their
        // constructors.
        setType(format);
        // Taken before checkSize, which measures the remaining data from this offset.
        dataOffset = ro.getFilePointer();
        checkSize();
    }

    /**
     * Checks that the image dimensions are not negative and that the
     * remaining data can hold at least one bit per pixel.
     */
    private void checkSize() throws IOException {
        long available = getInput().length() - dataOffset;
        // The product is computed in long so large dimensions cannot overflow int; a 100x100 image
        // needs at least 1250 bytes after the header.
        if (width < 0 || height < 0 || (long) width * height > available * 8) {
            throw new IOException("Invalid image size: " + width + "x" + height);
        }
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        // Each call builds a new producer over this reader's shared state and the current roi; the
        // index is only used to look up the listener.
        ImageProducerAdapter producer = new PPMProducer(this, getListener(imageIndex));
        producer.setROI(roi);
        return producer;
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        ImageProducerAdapter producer = new PPMProducer(this, getListener(imageIndex));
        producer.setROI(roi);
        // Only the RGB row reader uses the channel; the other formats ignore it.
        producer.setChannelToRead(channel);
        return producer;
    }

    public int getWidth(int imageIndex) {
        return width;
    }

    public int getHeight(int imageIndex) {
        return height;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        // Only index 0 exists; any other index throws.
        if (imageIndex == 0) {
            this.roi = roi;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public Rectangle getROI(int imageIndex) {
        if (imageIndex == 0) {
            return roi;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public int getChannelCount(int imageIndex) {
        return 3;
    }

    /**
     * Maps the format digit to its row reader: 1 text bitmap, 4 packed bitmap, 2 and 5 gray, 3
     * RgbRowReader and 6 PPMRowReader; any other value throws with texts[2].
     */
    protected void setType(int type) throws IOException {
        switch (type) {
            case 3:
                rowReader = new RgbRowReader(maxValue);
                break;
            case 6:
                rowReader = new PPMRowReader(maxValue);
                break;
            case 1:
                rowReader = new BitRowReader();
                break;
            case 4:
                rowReader = new PackedBitRowReader();
                break;
            case 2:
                rowReader = new GrayRowReader(maxValue);
                break;
            case 5:
                rowReader = new ScaledGrayRowReader(maxValue);
                break;
            default:
                throw new IOException(texts[2]);
        }
    }

    /**
     * Returns a bit mask: the RGB formats set bits 0 to 2, the bitmap formats bit 16 and the gray
     * formats bit 18; an unknown format throws.
     */
    public long getAvailableChannels(int imageIndex) {
        switch (format) {
            case 3:
                return 1L | 1L << 1 | 1L << 2;
            case 6:
                return 1L | 1L << 1 | 1L << 2;
            case 1:
                return 65536L;
            case 4:
                return 65536L;
            case 2:
                return 262144L;
            case 5:
                return 262144L;

            default:
                throw new IllegalArgumentException(texts[2]);
        }
    }

    /**
     * Gives the same mask as getAvailableChannels for every format.
     */
    public long getOriginalChannels(int imageIndex) {
        switch (format) {
            case 3:
                return 1L | 1L << 1 | 1L << 2;
            case 6:
                return 1L | 1L << 1 | 1L << 2;
            case 1:
                return 65536L;
            case 4:
                return 65536L;
            case 2:
                return 262144L;
            case 5:
                return 262144L;

            default:
                throw new IllegalArgumentException(texts[2]);
        }
    }
}
