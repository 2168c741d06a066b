/*
 * Reads a single JPEG image. The constructors parse the markers once through JpegMetadataReader
 * and cache the frame header and the first DQT and DHT markers, which the size, type, channel and
 * quality queries then read. Producers for pixel data are built on demand from the same stream and
 * metadata, but only after the frame type is checked to be SOF0, SOF1 or SOF2. The ROI and
 * subsampling set on the reader are applied to each new producer, and the exif editor is created
 * lazily and cached.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.MetadataUtils;
import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.tiff.IFDEditor;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * ImageReader for Jpeg images.
 */
public class JpegReader extends AbstractImageReader implements JpegConstants {

    /**
     * Region of interest passed to each producer from getProducer; null until setROI is called,
     * and passed on as is.
     */
    Rectangle roi;
    int subsampling = 1;

    Vector tables = new Vector();
    JpegMetadataReader metadataReader;
    SOFMarker frameHeader;
    DQTMarker quantMarker;
    DHTMarker huffmanMarker;
    protected IFDEditor exifEditor;

    /**
     * Read by QuantizationTable.writeQT, which writes table entries only while this is zero.
     */
    public static int flag;
    /**
     * Texts decoded once at class load and read by index: 0 prefixes the unsupported-type message,
     * 1 is the stream mode in createReader, and 2 is the exif error message.
     */
    private static String[] strings;

    static {
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // strings are stored XOR-encoded with a five-value key
    private static String decode(String s) {
        // Each char is XORed with a key picked by its index modulo 5, so the char at index 7 uses
        // 7 % 5 = 2, key 33; applying decode twice restores the input, and the result is interned.
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }

    static RandomAccessRO openFile(File file) throws IOException {
        // Buffered stream over the file, shared by the File constructors.
        return new UIOStreamBuilder(file).setBuffered(true).create();
    }

    public JpegReader(File file) throws IOException {
        this(file, 1);
    }

    public JpegReader(File file, int subsampling) throws IOException {
        this(openFile(file), subsampling);
    }

    public JpegReader(byte[] bytes) throws IOException {
        this(bytes, 1);
    }

    public JpegReader(byte[] bytes, int subsampling) throws IOException {
        // Byte arrays get an explicit byte order on their stream, while openFile sets none.
        this(new UIOStreamBuilder(bytes).setByteOrder(19789).create(), subsampling);
    }

    public JpegReader(RandomAccessRO ro) throws IOException {
        this(ro, 1);
    }

    public JpegReader(RandomAccessRO ro, int subsampling) throws IOException {
        // Takes the current file pointer as the start of the JPEG data, so ro must already be
        // positioned there.
        this(ro, ro.getFilePointer(), subsampling);
    }

    public JpegReader(RandomAccessRO ro, long offsetToJpeg, int subsampling) throws IOException {
        // Markers are parsed here, so a malformed stream fails in the constructor; only index 0 of
        // DQT and DHT is cached, while getJpegQuality walks every DQT marker.
        this.subsampling = subsampling;
        this.ro = ro;
        metadataReader = new JpegMetadataReader(ro, offsetToJpeg);
        frameHeader = metadataReader.getFrameHeader();
        quantMarker = (DQTMarker) metadataReader.getMarker(DQT, 0);
        huffmanMarker = (DHTMarker) metadataReader.getMarker(DHT, 0);
    }

    public JpegMetadataReader getJpegMetadataReader() {
        return metadataReader;
    }

    public static boolean canRead(byte[] header) {
        if (header == null || header.length < 2) {
            return false;
        }
        // JPEG data starts with the SOI marker FF D8; the masks turn the signed bytes into 0–255
        // before comparing.
        if (((header[0] & 0xff) == 0xff) && ((header[1] & 0xff) == 0xd8)) {
            return true;
        }
        return false;
    }

    /**
     * Constructs ImageProducer.
     *
     * @param bytes - jpeg image as byte array
     * @return ImageProducer
     */
    public static ImageProducer createReader(byte[] bytes, ActionListener l) throws IOException {
        return createReader(bytes, null, l);
    }

    /**
     * Constructs ImageProducer.
     *
     * @param bytes - jpeg image as byte array
     * @return ImageProducer
     */
    public static ImageProducer createReader(byte[] bytes, Rectangle roi, ActionListener l) throws IOException {
        // The reader is built only to parse the metadata, which the producer then shares with the
        // same stream; subsampling is fixed at 1.
        RandomAccess ra = (RandomAccess) new UIOStreamBuilder(bytes).setMode(strings[1]).setByteOrder(19789).create();
        JpegReader reader = new JpegReader(ra);
        return new JpegImageProducer(ra, 1, reader.metadataReader, roi, l);
    }

    public void setSubsampling(int subsampling) {
        this.subsampling = subsampling;
    }

    /**
     * Returns type of jpeg.
     */
    public int getType() {
        // Low byte of the frame header's marker code, which createProducer compares with
        // SOF0–SOF2.
        return frameHeader.getTag() & 0xff;
    }

    JpegImageProducer createProducer() throws IOException {
        // Only baseline, extended sequential and progressive frames (SOF0–SOF2) get a producer;
        // any other type throws with the type number appended to strings[0].
        switch (getType()) {
            case SOF0:
            case SOF1:
            case SOF2: {
                // Rewinds ro to position 0 before handing it over; the producer and the metadata
                // reader share this one stream.
                ro.seek(0);
                return new JpegImageProducer(ro, subsampling, metadataReader, roi, getListener(0));
            }
            default: {
                throw new IOException(new StringBuffer(strings[0]).append(getType()).toString());
            }
        }
    }

    BlockAlignedJpegReader createRegionProducer(Rectangle roi) throws IOException {
        // Same type check as createProducer, but it returns a block-aligned reader limited to roi,
        // which is used for reading one channel.
        switch (getType()) {
            case SOF0:
            case SOF1:
            case SOF2: {
                ro.seek(0);
                return new BlockAlignedJpegReader(ro, metadataReader, roi, getListener(0));
            }
            default: {
                throw new IOException(new StringBuffer(strings[0]).append(getType()).toString());
            }
        }
    }

    public int getHeight(int imageIndex) {
        return frameHeader.getY();
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        // Each call builds a fresh producer with the current roi and subsampling; a checked
        // IOException is printed and rethrown unchecked with only its message, because this method
        // declares none.
        try {
            ImageProducerAdapter p = createProducer();
            p.setROI(roi);
            ((JpegImageProducer) p).setSubsampling(subsampling);
            return p;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw new RuntimeException(ioex.getMessage());
        }
    }

    /**
     * Returns ImageProducer for specified channel.
     *
     * @param imageIndex
     * @param channel
     * @return Image producer for specified channel
     */
    public ImageProducer getProducer(int imageIndex, int channel) {
        try {
            ImageProducerAdapter p = createRegionProducer(roi);
            p.setROI(roi);
            ((BlockAlignedJpegReader) p).setSubsampling(subsampling);
            // Restricts the producer to one channel; the cast above holds because
            // createRegionProducer returns only a BlockAlignedJpegReader or throws.
            p.setChannelToRead(channel);
            return p;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw new RuntimeException(ioex.getMessage());
        }
    }

    public McuImageJpegReader getExtendedReader(ActionListener l) throws IOException {
        // Ignores the reader's roi and subsampling, always using subsampling 1 and no roi.
        return new McuImageJpegReader(ro, 1, metadataReader, null, l);
    }

    public int getJpegQuality() {
        // Estimates a level in 0–12 from every table of every DQT marker: each table gives a
        // weighted average of its entries, the tables are averaged with weights falling by one per
        // table, and qualityFromScale maps the result.
        Vector tables = new Vector(4);
        Vector tablesVec = new Vector();
        int markerCount = metadataReader.getMarkerCount(DQT);
        for (int k = 0; k < markerCount; k++) {
            DQTMarker marker = (DQTMarker) metadataReader.getMarker(DQT, k);
            int tableCount = marker.getTableCount();
            for (int j = 0; j < tableCount; j++) {
                tablesVec.addElement(marker.getTable(j));
            }
        }
        for (int j = 0; j < tablesVec.size(); j++) {
            QuantizationTable table = (QuantizationTable) tablesVec.elementAt(j);
            int[] qnt = table.qnt;
            int sum = 0;
            int count = 0;
            // weighted sum of the entries up to the first zero entry
            while (count < qnt.length && qnt[count] != 0) {
                sum += qnt[count] * (64 - count);
                count++;
            }
            // Example: entries 16, 11, 0 give sum 16*64 + 11*63 = 1717 over count 2, so value 858
            // and quality 53; a table whose first entry is 0 adds nothing.
            if (count != 0) {
                int value = sum / count;
                int quality = value / 16;
                tables.addElement(new Integer(quality));
            }
        }
        int sum1 = 0;
        int sum2 = 0;
        for (int j = 0; j < tables.size(); j++) {
            Integer q = (Integer) tables.elementAt(j);
            // The first table weighs most: with two tables w is 3 then 2, so qualities 53 and 40
            // give (159 + 80) / 5 = 47, which maps to 2.
            int w = tables.size() + 1 - j;
            sum1 += q.intValue() * w;
            sum2 += w;
        }
        // If no table contributed, sum2 stays 0 and this division throws ArithmeticException.
        return qualityFromScale(sum1 / sum2);
    }

    private static int qualityFromScale(int scale) {
        // Larger scales, from coarser quantization, give lower levels; thresholds are checked from
        // the top so the first match wins, and scales below 2 give 0.
        if (scale >= 56)
            return 1;
        if (scale >= 43)
            return 2;
        if (scale >= 41)
            return 3;
        if (scale >= 37)
            return 4;
        if (scale >= 33)
            return 5;
        if (scale >= 32)
            return 6;
        if (scale >= 27)
            return 7;
        if (scale >= 26)
            return 8;
        if (scale >= 21)
            return 9;
        if (scale >= 16)
            return 10;
        if (scale >= 8)
            return 11;
        if (scale >= 2)
            return 12;
        return 0;
    }

    public int getWidth(int imageIndex) {
        return frameHeader.getX();
    }

    public int getChannelCount(int imageIndex) {
        return frameHeader.getNf();
    }

    public void setROI(int imageIndex, Rectangle roi) {
        this.roi = roi;
    }

    public Rectangle getROI(int imageIndex) {
        return roi;
    }

    public long getAvailableChannels(int imageIndex) {
        // Both channel masks depend only on the component count, and counts other than 1, 3 or 4
        // throw.
        switch (frameHeader.getNf()) {
            case 1:
                return 262144L;
            case 3:
                // For 3 and 4 components the available mask is the matching getOriginalChannels
                // mask plus bits 0–2; for 1 component the two masks are equal.
                return 1L | (1L << 1) | (1L << 2) | (1024L | (1024L << 1) | (1024L << 2));
            case 4:
                return 1L | (1L << 1) | (1L << 2) | (8L | (8L << 1) | (8L << 2) | (8L << 3));
            default:
                throw new IllegalArgumentException();
        }
    }

    public long getOriginalChannels(int imageIndex) {
        switch (frameHeader.getNf()) {
            case 1:
                return 262144L;
            case 3:
                return 1024L | (1024L << 1) | (1024L << 2);
            case 4:
                return 8L | (8L << 1) | (8L << 2) | (8L << 3);
            default:
                throw new IllegalArgumentException();
        }
    }

    public IFDEditor getExifEditor() throws IOException {
        // Exif editing needs a RandomAccess stream; the editor is built once and reused, and any
        // other stream type gets an IOException with strings[2].
        if (ro instanceof RandomAccess) {
            if (exifEditor == null) {
                exifEditor = new IFDEditor(MetadataUtils.getExif(this));
            }
            return exifEditor;
        }
        throw new IOException(strings[2]);
    }
}
