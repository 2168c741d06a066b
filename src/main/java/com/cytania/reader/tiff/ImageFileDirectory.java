package com.cytania.reader.tiff;

import com.cytania.reader.ps6.IRBConstants;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Vector;

/**
 * An image file directory: its entries, its SubIFDs and the Exif, GPS and Interoperability IFDs it points to.
 */
public class ImageFileDirectory {
    RandomAccessRO ro;
    int byteOrder;
    long offset;
    long nextIFDoffset;
    Vector entries = new Vector();
    Vector subIFDs = new Vector();
    ImageFileDirectory exifIFD;
    ImageFileDirectory gpsIFD;
    ImageFileDirectory interoperabilityIFD;
    Vector irbs;

    /**
     * The metadata of the values that the getters give; they are read when the directory is read.
     */
    static final IFDEntryMeta[] READ_AT_ONCE = {IFDEntryMeta.NEW_SUBFILE_TYPE, IFDEntryMeta.SUBFILE_TYPE,
            IFDEntryMeta.IMAGE_WIDTH, IFDEntryMeta.IMAGE_LENGTH, IFDEntryMeta.BITS_PER_SAMPLE, IFDEntryMeta.COMPRESSION,
            IFDEntryMeta.PHOTOMETRIC_INTERPRETATION, IFDEntryMeta.FILL_ORDER, IFDEntryMeta.MAKE, IFDEntryMeta.MODEL,
            IFDEntryMeta.STRIP_OFFSETS, IFDEntryMeta.SAMPLES_PER_PIXEL, IFDEntryMeta.ROWS_PER_STRIP,
            IFDEntryMeta.STRIP_BYTE_COUNT, IFDEntryMeta.T4Options, IFDEntryMeta.T6Options, IFDEntryMeta.PREDICTOR,
            IFDEntryMeta.COLOR_MAP, IFDEntryMeta.TILE_WIDTH, IFDEntryMeta.TILE_LENGTH, IFDEntryMeta.TILE_OFFSETS,
            IFDEntryMeta.TILE_BYTE_COUNTS, IFDEntryMeta.EXTRA_SAMPLES, IFDEntryMeta.JPEGTables, IFDEntryMeta.JPEG_SOI,
            IFDEntryMeta.JPEG_DATA_LENGTH};

    /**
     * Reads the directory at the current position of the source.
     *
     * @param byteOrder 18761 ("II") or 19789 ("MM")
     */
    public ImageFileDirectory(RandomAccessRO ro, int byteOrder) throws IOException {
        this.ro = ro;
        this.byteOrder = byteOrder;
        offset = ro.getFilePointer();
        int n = TiffIOutils.readShort(ro, byteOrder) & 0xFFFF;
        for (int i = 0; i < n; i++) {
            // Entries lie 12 bytes apart after the 2-byte count; seeking to each keeps that layout
            // whatever moved the pointer.
            ro.seek(offset + 2 + 12L * i);
            IFDEntry entry = new IFDEntry(ro, byteOrder);
            // Entries of an unknown type are left out.
            if (TiffIOutils.checkType(entry.type)) {
                entries.addElement(entry);
            }
        }
        // The next-IFD offset follows all n entries, counting the dropped ones too.
        ro.seek(offset + 2 + 12L * n);
        // Read as unsigned 32 bits.
        nextIFDoffset = TiffIOutils.readInt(ro, byteOrder) & 0xFFFFFFFFL;
        for (int i = 0; i < READ_AT_ONCE.length; i++) {
            // Decoded now so that the getters use the values cached in the entries; a value that
            // fails to read gives null.
            getValue(READ_AT_ONCE[i]);
        }
        int[] sub = getInts(IFDEntryMeta.SUB_IFDS);
        for (int i = 0; sub != null && i < sub.length; i++) {
            // Unsigned offset; SubIFDs that cannot be read are skipped.
            ImageFileDirectory ifd = readIFD(sub[i] & 0xFFFFFFFFL);
            if (ifd != null) {
                subIFDs.addElement(ifd);
            }
        }
        // An absent pointer gives 0, and readIFD() returns null for it.
        exifIFD = readIFD(getInt(IFDEntryMeta.EXIF_POINTER, 0) & 0xFFFFFFFFL);
        gpsIFD = readIFD(getInt(IFDEntryMeta.GPSInfo_IFD_POINTER, 0) & 0xFFFFFFFFL);
        interoperabilityIFD = readIFD(getInt(IFDEntryMeta.INTEROPERABILITY_IFD_POINTER, 0) & 0xFFFFFFFFL);
    }

    private ImageFileDirectory readIFD(long off) {
        try {
            // Offset 0, a negative offset or one beyond the file means there is no directory; a
            // read failure also gives null.
            if (off <= 0 || off >= ro.length()) {
                return null;
            }
            ro.seek(off);
            return new ImageFileDirectory(ro, byteOrder);
        } catch (IOException e) {
            return null;
        }
    }

    private Object getValue(IFDEntryMeta meta) {
        IFDEntry entry = getEntry(meta);
        try {
            return entry == null ? null : entry.getValue();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the values of a BYTE, SHORT or LONG entry as int, or null if the entry is absent
     */
    int[] getInts(IFDEntryMeta meta) {
        Object v = getValue(meta);
        int[] ret = null;
        if (v instanceof int[]) {
            ret = (int[]) v;
        } else if (v instanceof short[]) {
            short[] s = (short[]) v;
            ret = new int[s.length];
            for (int i = 0; i < s.length; i++) {
                // SHORT values are read as unsigned.
                ret[i] = s[i] & 0xFFFF;
            }
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            ret = new int[b.length];
            for (int i = 0; i < b.length; i++) {
                ret[i] = b[i] & 0xFF;
            }
        }
        // An empty value counts as absent, so getInt() can always take v[0].
        return ret == null || ret.length == 0 ? null : ret;
    }

    int getInt(IFDEntryMeta meta, int defaultValue) {
        int[] v = getInts(meta);
        return v == null ? defaultValue : v[0];
    }

    public long getNextIFDoffset() {
        return nextIFDoffset;
    }

    /**
     * @return the number of SubIFDs
     */
    public int getIFDCount() {
        return subIFDs.size();
    }

    public ImageFileDirectory getIFDAt(int index) {
        return (ImageFileDirectory) subIFDs.elementAt(index);
    }

    public ImageFileDirectory getExifIFD() {
        return exifIFD;
    }

    public ImageFileDirectory getGPSIFD() {
        return gpsIFD;
    }

    /**
     * @return the Interoperability IFD of this directory or of its Exif IFD
     */
    public ImageFileDirectory getInteroperabilityIFD() {
        // Falls back to the Exif IFD's pointer.
        if (interoperabilityIFD == null && exifIFD != null) {
            return exifIFD.getInteroperabilityIFD();
        }
        return interoperabilityIFD;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public IFDEntry getEntryAt(int index) {
        return (IFDEntry) entries.elementAt(index);
    }

    public IFDEntry getEntry(IFDEntryMeta meta) {
        for (int i = 0; i < entries.size(); i++) {
            IFDEntry e = (IFDEntry) entries.elementAt(i);
            // The first entry with the tag wins.
            if (e.getTag() == meta.getTag()) {
                return e;
            }
        }
        return null;
    }

    public IFDEntry getEntryByName(String name) {
        for (int i = 0; i < entries.size(); i++) {
            IFDEntry e = (IFDEntry) entries.elementAt(i);
            if (e.getEntryMeta().getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * A reduced-resolution image: NewSubfileType bit 0, or SubfileType 2.
     */
    public boolean isThumbnail() {
        return (getInt(IFDEntryMeta.NEW_SUBFILE_TYPE, 0) & 1) != 0 || getInt(IFDEntryMeta.SUBFILE_TYPE, 0) == 2;
    }

    /**
     * One page of a multi-page image: NewSubfileType bit 1, or SubfileType 3.
     */
    public boolean isPage() {
        return (getInt(IFDEntryMeta.NEW_SUBFILE_TYPE, 0) & 2) != 0 || getInt(IFDEntryMeta.SUBFILE_TYPE, 0) == 3;
    }

    /**
     * A full-resolution image: it has pixel data and is no thumbnail.
     */
    public boolean isImage() {
        return !isThumbnail() && (getStripOffsets() != null || getTileOffsets() != null || getJpegSOI() > 0);
    }

    public int getImageWidth() {
        return getInt(IFDEntryMeta.IMAGE_WIDTH, 0);
    }

    public int getImageHeight() {
        return getInt(IFDEntryMeta.IMAGE_LENGTH, 0);
    }

    public int[] getBitsPerSample() {
        int[] v = getInts(IFDEntryMeta.BITS_PER_SAMPLE);
        // Defaults to one bit per sample.
        return v == null ? new int[]{1} : v;
    }

    public int getSamplesPerPixel() {
        return getInt(IFDEntryMeta.SAMPLES_PER_PIXEL, IFDEntryMeta.SAMPLES_PER_PIXEL.getDefaultValue());
    }

    public int getPhotometricInterpretation() {
        return getInt(IFDEntryMeta.PHOTOMETRIC_INTERPRETATION, IFDEntryMeta.PHOTOMETRIC_INTERPRETATION.getDefaultValue());
    }

    public int getCompression() {
        return getInt(IFDEntryMeta.COMPRESSION, IFDEntryMeta.COMPRESSION.getDefaultValue());
    }

    public int getPredictor() {
        return getInt(IFDEntryMeta.PREDICTOR, IFDEntryMeta.PREDICTOR.getDefaultValue());
    }

    public int getFillOrder() {
        return getInt(IFDEntryMeta.FILL_ORDER, IFDEntryMeta.FILL_ORDER.getDefaultValue());
    }

    public int getT4Options() {
        return getInt(IFDEntryMeta.T4Options, 0);
    }

    public int getT6Options() {
        return getInt(IFDEntryMeta.T6Options, 0);
    }

    /**
     * @return RowsPerStrip, at most the image height (also when absent)
     */
    public int getRowsPerStrip() {
        int h = getImageHeight();
        int rows = getInt(IFDEntryMeta.ROWS_PER_STRIP, h);
        // A LONG of 0xFFFFFFFF reads as -1 and, like any value above the height, gives the height.
        return rows < 0 || rows > h ? h : rows;
    }

    public int[] getStripOffsets() {
        return getInts(IFDEntryMeta.STRIP_OFFSETS);
    }

    public int[] getStripByteCount() {
        return getInts(IFDEntryMeta.STRIP_BYTE_COUNT);
    }

    public int getTileWidth() {
        return getInt(IFDEntryMeta.TILE_WIDTH, 0);
    }

    public int getTileHeight() {
        return getInt(IFDEntryMeta.TILE_LENGTH, 0);
    }

    public int[] getTileOffsets() {
        return getInts(IFDEntryMeta.TILE_OFFSETS);
    }

    public int[] getTileByteCounts() {
        return getInts(IFDEntryMeta.TILE_BYTE_COUNTS);
    }

    public short[] getColorMap() {
        Object v = getValue(IFDEntryMeta.COLOR_MAP);
        return v instanceof short[] ? (short[]) v : null;
    }

    public byte[] getJPEGTables() {
        Object v = getValue(IFDEntryMeta.JPEGTables);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    public int getJpegSOI() {
        return getInt(IFDEntryMeta.JPEG_SOI, 0);
    }

    public int getJpegDataLength() {
        return getInt(IFDEntryMeta.JPEG_DATA_LENGTH, 0);
    }

    public String getMake() {
        Object v = getValue(IFDEntryMeta.MAKE);
        return v instanceof String ? (String) v : null;
    }

    public String getModel() {
        Object v = getValue(IFDEntryMeta.MODEL);
        return v instanceof String ? (String) v : null;
    }

    /**
     * @return the Photoshop image resource blocks of tag 34377, an empty Vector if there are none
     */
    public Vector getIRBs() {
        if (irbs == null) {
            // Set before reading, so a failed read is not retried and null is never returned.
            irbs = new Vector();
            IFDEntry entry = getEntry(IFDEntryMeta.APP13);
            if (entry != null) {
                try {
                    // Image resource blocks are big-endian whatever the TIFF's byte order.
                    RandomAccessRO in = new UIOStreamBuilder(entry.getRawValue()).setByteOrder(19789).create();
                    PSDutils.readIRBs(in, irbs);
                } catch (IOException e) {
                    // A read failure is only printed; the Vector is returned as it stands.
                    Sys.err.println(e.toString());
                }
            }
        }
        return irbs;
    }

    /**
     * @return the number of thumbnails among the image resource blocks
     */
    public int getThumbnailCount() {
        return PSDutils.countIRBs(getIRBs(), new int[]{IRBConstants.THUMBNAIL_RESOURCE_1, IRBConstants.THUMBNAIL_RESOURCE_2});
    }

    public ImageProducer getThumbnail(int index) throws IOException {
        return PSDutils.getThumbnailSource(getIRBs(), index);
    }

    public void debug() {
        Sys.out.println("IFD at " + offset + ", " + entries.size() + " entries, next IFD at " + nextIFDoffset);
        for (int i = 0; i < entries.size(); i++) {
            IFDEntry e = (IFDEntry) entries.elementAt(i);
            Sys.out.println(e.getTag() + " " + e.getTypeAsString() + " " + e.getCount() + ": " + e);
        }
        for (int i = 0; i < subIFDs.size(); i++) {
            getIFDAt(i).debug();
        }
    }
}
