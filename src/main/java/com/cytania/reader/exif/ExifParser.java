/*
 * Reads a TIFF-structured Exif block by parsing the header at position 0 of the input and then
 * following the chain of image file directories, collecting each directory together with its Exif,
 * GPS and interoperability sub-directories. A depth-first flat list built from those directories
 * backs the index-based getIfdCount and getIFD access. The first directory that reports a non-zero
 * JPEG start offset supplies the thumbnail location, which the thumbnail methods later read back
 * from the same input. All parsing happens in the constructor, so the getters only read its
 * results.
 */
package com.cytania.reader.exif;

import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.JFIFConstants;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffImageFileHeader;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessBuffer;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ExifParser implements JFIFConstants {
    private TiffImageFileHeader header;
    // head directories
    private Vector directories = new Vector();
    // all directories in structure tree
    Vector flatDirectories = new Vector();
    /**
     * Offset and length of the embedded JPEG thumbnail within input; an offset of 0 means none was
     * found.
     */
    private int thumbnailOffset;
    private int thumbnailLength;
    private RandomAccessRO input;

    public ExifParser(RandomAccessRO in) throws IOException {
        this.input = in;
        parseDirectories();
    }

    /**
     * Wraps the input in a view that starts at start and runs to the end, so position 0 and every
     * directory offset are counted from start; the two branches differ only in which builder
     * constructor is chosen.
     */
    public ExifParser(RandomAccessRO in, long start) throws IOException {
        if (in instanceof RandomAccess) {
            RandomAccess ra = (RandomAccess) in;
            this.input = new UIOStreamBuilder(ra).setStart(start).setLength(in.length() - start).create();
            parseDirectories();
            return;
        }

        this.input = new UIOStreamBuilder(in).setStart(start).setLength(in.length() - start).create();
        parseDirectories();
    }

    private void parseDirectories() throws IOException {

        input.seek(0);
        header = new TiffImageFileHeader(input);
        long nextDirectory = header.getOffset();
        // Offsets already followed; a chain that points back to an earlier directory ends the loop
        // instead of running forever.
        Hashtable visited = new Hashtable();
        while (nextDirectory != 0) {
            Long key = Long.valueOf(nextDirectory);
            if (visited.containsKey(key)) {
                break;
            }
            visited.put(key, key);
            input.seek(nextDirectory);
            ImageFileDirectory ifd = new ImageFileDirectory(input, header.getByteOrder());
            ImageFileDirectory exifIFD = ifd.getExifIFD();
            if (exifIFD != null) {
                directories.addElement(exifIFD);
            }
            ImageFileDirectory gpsIFD = ifd.getGPSIFD();
            if (gpsIFD != null) {
                directories.addElement(gpsIFD);
            }
            ImageFileDirectory interopIFD = ifd.getInteroperabilityIFD();
            if (interopIFD != null) {
                directories.addElement(interopIFD);
            }
            // Only the first directory with a non-zero JPEG offset sets the thumbnail; later
            // directories cannot replace it.
            if (thumbnailOffset == 0) {
                thumbnailOffset = ifd.getJpegSOI();
                thumbnailLength = ifd.getJpegDataLength();
            }
            // Sub-directories are stored ahead of the directory that holds them.
            directories.addElement(ifd);
            nextDirectory = ifd.getNextIFDoffset();

        }
        createFlatStruct();
    }


    /**
     * make flat structure tree for easy access to IFDs
     */
    protected void createFlatStruct() {
        int count = directories.size();
        for (int i = 0; i < count; i++) {
            {
                ImageFileDirectory ifd = (ImageFileDirectory) directories.elementAt(i);
                addChildren(flatDirectories, ifd);
            }
        }
    }

    /**
     * add all children to flat structure
     */
    protected void addChildren(Vector v, ImageFileDirectory ifd) {
        int subIFDs = ifd.getIFDCount();
        // Pre-order: the directory is added before its children, recursing through getIFDAt to any
        // depth.
        v.addElement(ifd);
        for (int i = 0; i < subIFDs; i++) {
            addChildren(v, ifd.getIFDAt(i));
        }
    }

    protected static int readByte(byte[] data, int pos) {
        return 0xff & data[pos];
    }

    public void debug() {
        int count = directories.size();
        for (int i = 0; i < count; i++) {
            {
                ImageFileDirectory ifd = (ImageFileDirectory) directories.elementAt(i);
                ifd.debug();
            }
        }
    }

    public boolean hasThumbnail() {
        return thumbnailOffset != 0;
    }

    private void checkThumbnailBounds() throws IOException {
        // The sum is taken as long so it cannot wrap: 2000000000 + 500000000 would turn negative
        // as an int and slip past the check.
        if (thumbnailOffset < 0 || thumbnailLength < 0
                || (long) thumbnailOffset + thumbnailLength > input.length()) {
            throw new IOException("Thumbnail data out of bounds");
        }
    }

    /**
     * Reads the same bytes as extractThumbnail and decodes them as the first image of a JPEG.
     */
    public ImageProducer getThumbnailSource() throws IOException {
        checkThumbnailBounds();
        byte[] tmp = new byte[thumbnailLength];
        input.seek(thumbnailOffset);
        input.readFully(tmp);
        return new JpegReader(tmp).getProducer(0);
    }

    public byte[] extractThumbnail() throws IOException {
        checkThumbnailBounds();
        byte[] tmp = new byte[thumbnailLength];
        input.seek(thumbnailOffset);
        input.readFully(tmp);
        return tmp;
    }

    public int getIfdCount() {
        return flatDirectories.size();
    }

    /**
     * The index runs over the flattened list, matching getIfdCount, not over the head directories.
     */
    public ImageFileDirectory getIFD(int index) {
        return (ImageFileDirectory) flatDirectories.elementAt(index);
    }

    public RandomAccessRO getIn() {
        return this.input;
    }

    /**
     * Only a RandomAccessBuffer input is flushed; other inputs are left alone.
     */
    public void flush() throws IOException {
        RandomAccessRO in = getIn();
        if (in instanceof RandomAccessBuffer)
            ((RandomAccessBuffer) in).flush();
    }

    protected void finalize() throws Throwable {
        IOutils.closeStream(input);
    }

}
