/*
 * Reads a TIFF-structured raw file through TiffReader, and accepts it only when directory 0 holds
 * a named string entry whose lowercase value has the expected prefix. Images and the thumbnail are
 * served as JPEG data. A directory with no strip offsets is read through its JPEG start and
 * length; otherwise the first strip is sniffed for a JPEG header and then decoded or copied. Reads
 * go through windows over the shared ro stream, and size, region and channel queries pass straight
 * to TiffReader.
 */
package com.cytania.reader.raw.crw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.JFIFConstants;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CR2Reader extends AbstractImageReader {
    /**
     * Parsed structure of ro, built once by the RandomAccessRO constructor (which the other
     * constructors delegate to) and used by the image methods.
     */
    TiffReader tiffReader;

    static {
        // Filled at class load: index 0 is the constructor's error message, index 1 the entry name
        // looked up in directory 0, and index 2 the required value prefix.
        String[] x = new String[]{
                decode(""), decode(""), decode("")
        };
        strings = x;
    }

    // strings are stored XOR-masked with a 5-byte repeating key
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 69;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public CR2Reader(String file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public CR2Reader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public CR2Reader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    /**
     * The entry must exist, and its value, cast to String and lowercased, must start with
     * strings[2]; otherwise construction fails with an IOException carrying strings[0].
     */
    public CR2Reader(RandomAccessRO ra) throws IOException {
        boolean inverted = CRWReader.inverted;
        ro = ra;
        tiffReader = new TiffReader(ra);
        IFDEntry entry = tiffReader.getIFD(0).getEntryByName(strings[1]);
        if (entry == null) {
            throw new IOException(strings[0]);
        }
        if (!((String) entry.getValue()).toLowerCase().startsWith(strings[2])) {
            throw new IOException(strings[0]);
        }
        // CRWReader.inverted is set to the opposite of the value read on entry only when
        // AbstractChunk.inverted is set.
        if (AbstractChunk.inverted) {
            CRWReader.inverted = !inverted;
        }
    }

    /**
     * Checks only for a TIFF header, so a file passing here can still be rejected by the
     * constructor's entry check.
     */
    public static boolean canRead(byte[] data) {
        return TiffReader.canRead(data);
    }

    private static String[] strings;

    /**
     * Scans directories from index 0 and uses the first one without strip offsets; that directory
     * alone decides the result, so a zero JPEG start there gives null without trying later
     * directories.
     */
    @Override
	public ImageProducer getThumbnail() throws IOException {
        int ifdCount = tiffReader.getIFDCount();
        boolean inverted = CRWReader.inverted;
        for (int i = 0; (i == 0 && inverted)
                || (i < ifdCount); i++) {
            ImageFileDirectory ifd = tiffReader.getIFD(i);
            int[] stripOffsets = ifd.getStripOffsets();
            if (stripOffsets == null) {
                return createJpegProducer(ifd, -1);
            }
        }
        return null;
    }

    /**
     * Rejects negative values and ranges ending past ro.length(); for example, offset 100 with
     * length 50 in a 120-byte file ends at 150 and throws.
     */
    private void checkDataRange(long offset, long len) throws IOException {
        if (offset < 0 || len < 0 || offset + len > ro.length()) {
            throw new IOException("Image data range exceeds file size");
        }
    }

    /**
     * A JPEG start of 0 is taken as no JPEG data and gives null; otherwise exactly len bytes are
     * copied out of a window over ro, and image 0 is decoded with the given channel (-1 from
     * getThumbnail).
     */
    private ImageProducer createJpegProducer(ImageFileDirectory ifd, int channel) throws IOException {
        int offset = ifd.getJpegSOI();
        int len = ifd.getJpegDataLength();
        if (offset != 0) {
            checkDataRange(offset, len);
            byte[] data = new byte[len];
            UIOStreamBuilder sb = new UIOStreamBuilder(ro);
            sb.setStart(offset);
            sb.setLength(len);
            RandomAccessRO uio = sb.create();
            uio.readFully(data);
            return new JpegReader(data).getProducer(0, channel);
        }
        return null;
    }

    /**
     * Strip-less directories go to saveJpeg; otherwise only the first strip counts, and its bytes
     * are written unchanged (true) when its first 50 bytes look like JPEG, or nothing is written
     * (false).
     */
    @Override
	public boolean saveImage(int imageIndex, String fileName) throws IOException {
        ImageFileDirectory ifd = tiffReader.getImageIFD(imageIndex);
        int[] stripOffsets = ifd.getStripOffsets();
        if (stripOffsets == null) {
            return saveJpeg(ifd, fileName);
        }
        long start = stripOffsets[0];
        int[] stripByteCounts = ifd.getStripByteCount();
        int length = stripByteCounts[0];


        RandomAccessRO uio = new UIOStreamBuilder(ro).setStart(start).setLength(length).create();
        byte[] b = new byte[50];
        uio.readFully(b);
        if (JpegReader.canRead(b)) {
            checkDataRange(start, length);
            byte[] jpegData = new byte[length];
            // The header read advanced the window, so it is rewound to copy the strip from its
            // first byte.
            uio.seek(0);
            uio.readFully(jpegData);
            FileOutputStream out = new FileOutputStream(new File(fileName));
            out.write(jpegData);
            out.close();
            return true;
        }
        return false;
    }

    /**
     * Same scan as getThumbnail, but writes the raw JPEG bytes; false when no strip-less directory
     * is found or the first one has a zero JPEG start.
     */
    @Override
	public boolean saveThumbnail(String fileName) throws IOException {
        int ifdCount = tiffReader.getIFDCount();
        boolean inverted = CRWReader.inverted;
        for (int i = 0; (i == 0 && inverted) || (i < ifdCount); i++) {
            ImageFileDirectory ifd = tiffReader.getIFD(i);
            int[] stripOffsets = ifd.getStripOffsets();
            if (stripOffsets == null) {
                return saveJpeg(ifd, fileName);
            }
        }
        return false;
    }

    @Override
	public int getImageCount() {
        return tiffReader.getImageCount();
    }

    /**
     * Counterpart of createJpegProducer that writes the len bytes to fileName, overwriting any
     * existing file, instead of decoding them.
     */
    private boolean saveJpeg(ImageFileDirectory ifd, String fileName) throws IOException {
        int offset = ifd.getJpegSOI();
        int len = ifd.getJpegDataLength();
        if (offset != 0) {
            checkDataRange(offset, len);
            byte[] data = new byte[len];
            UIOStreamBuilder sb = new UIOStreamBuilder(ro);
            sb.setStart(offset);
            sb.setLength(len);
            RandomAccessRO uio = sb.create();
            uio.readFully(data);
            FileOutputStream out = new FileOutputStream(new File(fileName));
            out.write(data);
            out.close();
            return true;
        }
        return false;
    }

    @Override
	public ImageProducer getProducer(int imageIndex) {
        return getProducer(imageIndex, -1);
    }

    /**
     * IOExceptions are printed and turned into null. Null also covers a first strip that does not
     * look like JPEG; the strip path decodes straight from the window rather than from a copied
     * array.
     */
    @Override
	public ImageProducer getProducer(int imageIndex, int channel) {
        ImageFileDirectory ifd = tiffReader.getImageIFD(imageIndex);
        int[] stripOffsets = ifd.getStripOffsets();
        if (stripOffsets == null) {
            try {
                return createJpegProducer(ifd, channel);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }


        }

        try {
            long start = stripOffsets[0];
            int[] stripByteCounts = ifd.getStripByteCount();
            int length = stripByteCounts[0];


            RandomAccessRO uio = new UIOStreamBuilder(ro).setStart(start).setLength(length).create();
            byte[] b = new byte[50];
            uio.readFully(b);
            if (JpegReader.canRead(b)) {
                // Rewinds past the 50 sniffed bytes so JpegReader parses from the strip's start.
                uio.seek(0);
                JpegReader jpegReader = new JpegReader(uio);
                // 0xC3 (SOF3) and above are not supported
                if (jpegReader.getType() >= JFIFConstants.SOF3)
                    return null;
                return jpegReader.getProducer(0, channel);

            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
	public int getWidth(int imageIndex) {
        return tiffReader.getWidth(imageIndex);
    }

    @Override
	public int getHeight(int imageIndex) {
        return tiffReader.getHeight(imageIndex);
    }

    @Override
	public void setROI(int imageIndex, Rectangle roi) {
        tiffReader.setROI(imageIndex, roi);
    }

    @Override
	public Rectangle getROI(int imageIndex) {
        return tiffReader.getROI(imageIndex);
    }

    /**
     * Fixed at 3 for every index, without asking TiffReader.
     */
    @Override
	public int getChannelCount(int imageIndex) {
        return 3;
    }

    @Override
	public long getAvailableChannels(int pageIndex) {
        return tiffReader.getAvailableChannels(pageIndex);
    }

    @Override
	public long getOriginalChannels(int pageIndex) {
        return tiffReader.getOriginalChannels(pageIndex);
    }
}
