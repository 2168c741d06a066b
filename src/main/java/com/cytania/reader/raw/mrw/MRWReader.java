/*
 * Opens a Minolta MRW file by parsing its header blocks in order, records where the raw data
 * starts and reads a red and a blue gain. Image requests return a BayerImageProducer over the
 * sensor data wrapped in a 12-bit bilinear demosaicing filter, while getBayer returns the bare
 * producer. There is one image, sized as the sensor in the PRD block, and each producer takes the
 * region set with setROI when it is created.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * Reader of Minolta MRW files.
 */
public class MRWReader extends AbstractImageReader {
    MRMBlock mrmBlock;
    PRDBlock prdBlock;
    TTWBlock ttwBlock;
    WBGBlock wbgBlock;
    RIFBlock rifBlock;
    PADBlock padBlock;
    /**
     * Offset of the first raw sample: the 8-byte MRM header plus the MRM size, which covers every
     * following header block.
     */
    long dataOffset;
    float gainRed;
    float gainBlue;
    Rectangle roi;

    public MRWReader(String s) throws IOException {
        this(new UIOStreamBuilder(s).create());
    }

    public MRWReader(File f) throws IOException {
        this(new UIOStreamBuilder(f).create());
    }

    public MRWReader(byte[] b) throws IOException {
        this(new UIOStreamBuilder(b).create());
    }

    public MRWReader(RandomAccessRO si) throws IOException {
        this.ro = si;
        si.seek(0);
        mrmBlock = new MRMBlock(si);
        prdBlock = new PRDBlock(si);
        ttwBlock = new TTWBlock(si);
        // Skips the TTW body: its start, plus the 8-byte tag and size header, plus its size.
        si.seek(ttwBlock.offset + ttwBlock.size + 8);
        wbgBlock = new WBGBlock(si);
        rifBlock = new RIFBlock(si);
        padBlock = new PADBlock(si);
        si.seek(padBlock.offset + padBlock.size + 8);

        dataOffset = mrmBlock.size + 8;
        // Offset 12 is the PRD size field, after the 8-byte MRM header and the 4-byte PRD tag.
        // After that readInt the pointer is 16, so the next seek passes the PRD body and the TTW
        // tag to land on the TTW size; the one after passes the TTW body, the WBG tag and size and
        // 4 more bytes.
        si.seek(12);
        //Seek TTW block
        si.seek(si.readInt() + 4 + si.getFilePointer());
        //Seek WBG block
        si.seek(si.readInt() + 12 + si.getFilePointer());

        // The float fields keep both divisions in floating point: shorts 500, 256, 256, 400 give
        // red 500/256 = 1.953125 and blue 400/256 = 1.5625, since blue takes the fourth value over
        // the third.
        gainRed = si.readShort();
        gainRed /= si.readShort();

        gainBlue = si.readShort();
        gainBlue = si.readShort() / gainBlue;
        Sys.out.println(strings[1] + gainRed);
        Sys.out.println(strings[0] + gainBlue);
    }

    public static boolean canRead(byte[] b) {
        return MRMBlock.canRead(b);
    }

    public int getImageCount() {
        return 1;
    }

    /**
     * The index is ignored; each call builds a new bilinear producer for image 0.
     */
    public ImageProducer getProducer(int index) {
        return createBilinearProducer(0);
    }

    public ImageProducer getProducer(int index, int channel) {
        return null;
    }

    public int getWidth(int imageIndex) {
        return prdBlock.width;
    }

    public int getHeight(int imageIndex) {
        return prdBlock.height;
    }

    /**
     * The region is read by a producer only in its constructor, so set it before asking for one.
     */
    public void setROI(int index, Rectangle roi) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        this.roi = roi;
    }

    public Rectangle getROI(int index) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return roi;
    }

    public int getChannelCount(int index) {
        return 3;
    }

    public int getCCDWidth() {
        return prdBlock.width;
    }

    public int getCCDHeight() {
        return prdBlock.height;
    }

    public ImageProducer getBayer() {
        try {
            return new BayerImageProducer(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 12 is the sample bit depth, matching the producer's 12-bit color model; on an IOException
     * the trace is printed and null returned.
     */
    ImageProducer createBilinearProducer(int index) {
        try {
            FilteredImageProducerAdapter fipa = new BilinearBayerFilter(
                    12, this.getListener(0));
            fipa.setProducer(new BayerImageProducer(this));
            return fipa;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getAvailableChannels(int imageIndex) {
        // Bits 0, 1, 2 and 23 are set, and bit 23 alone is what getOriginalChannels reports.
        return 1L | 1L << 1 | 1L << 2 | 1L << 23;
    }

    public long getOriginalChannels(int imageIndex) {
        return 1L << 23;
    }

    private static String[] strings;

    static {
        // XOR-decodes the stored strings
        String[] as = new String[2];
        char[] ac = "".toCharArray();
        int j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? '\002' : j % 5 == 1 ? '\013' : j % 5 == 2 ? 'J' : j % 5 == 3 ? '\020' : '\031';
            j++;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? '\002' : j % 5 == 1 ? '\013' : j % 5 == 2 ? 'J' : j % 5 == 3 ? '\020' : '\031';
            j++;
        }

        as[1] = (new String(ac)).intern();
        strings = as;
    }
}
