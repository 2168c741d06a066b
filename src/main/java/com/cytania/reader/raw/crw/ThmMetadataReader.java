/*
 * Reads a file, through ExifApp1, whose bytes after the EXIF APP1 segment hold an embedded JPEG
 * thumbnail. hasThumbnail checks for data past the segment. getThumbnailSource decodes the
 * trailing bytes, and extractThumbnail returns them patched into a standalone JPEG; both read from
 * getLength() - OFFSET to the end of the parser's stream.
 */
package com.cytania.reader.raw.crw;

import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.ExifApp1;
import com.cytania.reader.marker.JFIFConstants;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class ThmMetadataReader extends ExifApp1 {

    public ThmMetadataReader(File file) throws IOException {
        super(file);
    }

    /**
     * True when the stream holds more than getLength() + 2 bytes; an IOException is printed and
     * reported as false.
     */
    public boolean hasThumbnail() {
        try {
            return getExifParser().getIn().length() > super.getLength() + 2;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The buffer size equals the count of bytes from the seek position to the end, so readFully
     * fills it exactly; after decoding, AbstractChunk.inverted is toggled only when
     * CRWReader.inverted is set.
     */
    public ImageProducer getThumbnailSource() throws IOException {
        boolean inverted = CRWReader.inverted;
        RandomAccessRO in = getExifParser().getIn();
        byte[] data = new byte[(int) (in.length() - getLength() + OFFSET)];
        in.seek(getLength() - OFFSET);
        in.readFully(data);
        JpegReader jpegReader = new JpegReader(data);
        ImageProducer imageProducer = jpegReader.getProducer(0);
        if (inverted) {
            AbstractChunk.inverted = !AbstractChunk.inverted;
        }
        return imageProducer;
    }

    /**
     * Same read as getThumbnailSource, but the bytes are returned instead of decoded, with the
     * first two overwritten.
     */
    public byte[] extractThumbnail() throws IOException {
        RandomAccessRO in = getExifParser().getIn();
        byte[] data = new byte[(int) (in.length() - getLength() + OFFSET)];
        in.seek(getLength() - OFFSET);
        in.readFully(data);
        data[0] = (byte) JFIFConstants.MARKER; // SOI in place of the last two bytes of APP1
        data[1] = (byte) JFIFConstants.SOI;
        return data;
    }

    public String getName() {
        return name;
    }

    // strings are stored XOR-masked with a 5-byte repeating key
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 93;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Decoded once at class load and returned by getName.
     */
    private static String name = decode("");
}
