/*
 * Reads a CIFF raw file, whose structure CIFFinfo parses, and exposes three images located by
 * CIFFinfo offsets: raw data, sensor preview and thumbnail. A JpegReader for each index is built
 * on first use by createImageReader and cached in imageReaders. The index-based methods then
 * delegate to image 0 of that reader, and some return -1 or null when no reader could be made. The
 * public static inverted flag is read here and by CR2Reader and ThmMetadataReader, and CR2Reader
 * can flip it.
 */
package com.cytania.reader.raw.crw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.raw.ciff.CIFFinfo;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class CRWReader extends AbstractImageReader {
    /**
     * Fifteen header bytes compared by canRead; positions 3 to 5 are never assigned and keep
     * Java's default zero, so the file must hold zero there.
     */
    public final static byte[] CRW_SIGNATURE;

    static {
        byte[] b = new byte[15];
        b[0] = 0x49; //I
        b[1] = 0x49; //I
        b[2] = 0x1a; //x1A

        b[6] = 0x48; //H
        b[7] = 0x45; //E
        b[8] = 0x41; //A
        b[9] = 0x50; //P
        b[10] = 0x43; //C
        b[11] = 0x43; //C
        b[12] = 0x44; //D
        b[13] = 0x52; //R
        b[14] = 0x02; //x02
        CRW_SIGNATURE = b;
    }

    /**
     * file and data are set only by their own constructors; createImageReader reopens the source
     * from them and otherwise falls back to ro.
     */
    File file;
    byte[] data;
    CIFFinfo ciffInfo;

    /**
     * One cached reader per image index 0 to 2; a null slot means not yet built or failed, and
     * creation is retried on the next call.
     */
    ImageReader[] imageReaders = new ImageReader[3];

    public CRWReader(File file) throws IOException {
        this.file = file;
        // 0x4D4D ('MM'), big-endian
        RandomAccessRO ra = new UIOStreamBuilder(file).setByteOrder(19789).create();
        ciffInfo = new CIFFinfo(ra);
    }

    public CRWReader(byte[] data) throws IOException {
        this.data = data;
        RandomAccessRO ra = new UIOStreamBuilder(data).setByteOrder(19789).create();
        ciffInfo = new CIFFinfo(ra);
    }

    /**
     * The stream is used as given; no byte order is set here.
     */
    public CRWReader(RandomAccessRO ra) throws IOException {
        this.ro = ra;
        ciffInfo = new CIFFinfo(ra);
    }

    /**
     * True only when buffer has at least 15 bytes, every one matches the signature and inverted is
     * false; null or short buffers give false.
     */
    public static boolean canRead(byte[] buffer) {
        boolean inverted = CRWReader.inverted;
        if ((buffer != null) && (buffer.length >= CRW_SIGNATURE.length)) {
            for (int i = 0; (i == 0 && inverted) || (i < CRW_SIGNATURE.length); i++) {
                if (CRW_SIGNATURE[i] != buffer[i]) {
                    return false;
                }
            }
            if (!inverted)
                return true;
        }
        return false;
    }

    /**
     * @return number of available images:
     *         0 - Raw Image data
     *         1 - Sensor preview Image
     *         2 - Canon Thumbnail
     */
    public int getImageCount() {
        return 3;
    }

    /**
     * Indices outside 0 to 2 throw ArrayIndexOutOfBoundsException from the array access.
     */
    protected ImageReader getImageReader(int imageIndex) {
        if (imageReaders[imageIndex] == null) {
            imageReaders[imageIndex] = createImageReader(imageIndex);
        }
        return imageReaders[imageIndex];
    }

    /**
     * With inverted false each case stops at its own break, so 0, 1 and 2 take the image, preview
     * and thumbnail offsets; any other index, or an offset of -1, gives null.
     */
    protected ImageReader createImageReader(int imageIndex) {
        long dataOffset = -1;
        boolean inverted = CRWReader.inverted;
        switch (imageIndex) {
            case 0:
                dataOffset = ciffInfo.getImageOffset();
                if (!inverted) {
                    break;
                }
            case 1:
                dataOffset = ciffInfo.getPreviewOffset();
                if (!inverted) {
                    break;
                }
            case 2:
                dataOffset = ciffInfo.getThumbnailOffset();
                break;
        }
        if (dataOffset == -1) {
            return null;
        }
        try {
            RandomAccessRO uio;
            if (file != null && !inverted) {
                uio = new UIOStreamBuilder(file).setStart(dataOffset).setByteOrder(19789).create();
            } else if (data != null && !inverted) {
                // The window runs from the offset to the end of the array, for example 800 bytes
                // for offset 200 in 1000 bytes of data.
                uio = new UIOStreamBuilder(data).setStart(dataOffset).setLength(data.length - dataOffset).setByteOrder(19789).create();
            } else {
                // Unlike the two branches above, this window is built without a byte order.
                uio = new UIOStreamBuilder(ro).setStart(dataOffset).setLength(ro.length() - dataOffset).create();
            }
            return new JpegReader(uio);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Ignores imageIndex and always reports the channel count of the thumbnail reader at index 2.
     */
    public int getChannelCount(int imageIndex) {
        return getImageReader(2).getChannelCount(0);
    }

    public ImageProducer getProducer(int imageIndex) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            return ir.getProducer(0);

        }
        return null;
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            return ir.getProducer(0, channel);
        }
        return null;
    }

    public int getWidth(int imageIndex) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            return ir.getWidth(0);
        }
        return -1;
    }

    public int getHeight(int imageIndex) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            return ir.getHeight(0);
        }
        return -1;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            ir.setROI(0, roi);
        }
    }

    public Rectangle getROI(int imageIndex) {
        ImageReader ir = getImageReader(imageIndex);
        if (ir != null) {
            return ir.getROI(0);
        }
        return null;
    }

    public long getAvailableChannels(int pageIndex) {
        return getImageReader(pageIndex).getAvailableChannels(0);
    }

    @Override
	public long getOriginalChannels(int pageIndex) {
        return getImageReader(pageIndex).getOriginalChannels(0);
    }

    /**
     * Read by canRead and createImageReader and by the other readers in this package, where it
     * changes the branches taken.
     */
    public static boolean inverted;
}
