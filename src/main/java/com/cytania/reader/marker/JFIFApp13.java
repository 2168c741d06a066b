/*
 * Holds a JPEG APP13 segment as an array of image resource blocks and lets callers query, edit and
 * re-encode it. The array comes either from readMarker, which decodes blocks through an
 * App13InputStream positioned at the marker's offset, or from the array passed to the third
 * constructor. The query methods let PSDutils match blocks by id. The remove and set methods
 * replace or patch the array, and the write methods send blocks through an App13OutputStream in
 * array order.
 */
package com.cytania.reader.marker;

import com.cytania.reader.ps6.IRBConstants;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.App13InputStream;
import com.cytania.uio.io.App13OutputStream;
import com.cytania.uio.io.RandomAccessInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class JFIFApp13 extends Marker implements JFIFConstants {
    public JFIFApp13(RandomAccessRO ro) throws IOException {
        super(ro);
    }

    public JFIFApp13(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    /**
     * Builds a segment with no file position (offset -1). The caller's array becomes the field
     * itself, so setIptcIrb, which replaces an entry in place, also changes that array; removals
     * swap in a new array instead.
     */
    public JFIFApp13(ImageResourceBlock[] irbs) {
        super(APP_13, -1);
        this.irbs = irbs;
    }


    /**
     * Seeks ro to this marker's offset and decodes blocks from a stream starting there, discarding
     * any array held before.
     */
    public void readMarker() throws IOException {
        long offset = getOffset();
        ro.seek(offset);
        irbs = PSDutils.readIRBs(new App13InputStream(new RandomAccessInputStream(ro, offset)));
    }

    public final static String NAME = "".intern();
    protected final static int HEADER_LENGTH = 18;
    protected final static byte[] IDENTIFIER = {
            'P', 'h', 'o', 't', 'o', 's', 'h', 'o', 'p', ' ', '3', '.', '0', 0
    };
    private static String errorMessage = "".intern();

    public String getName() {
        return NAME;
    }


    ImageResourceBlock irbs[];

    public int getIRBCount() {
        return irbs.length;
    }

    /**
     * Matches by reference, not by id or contents, and removes only the first match; nothing
     * changes if irb is absent.
     */
    public void removeIRB(ImageResourceBlock irb) {
        for (int i = 0; i < irbs.length; i++) {
            if (irb == irbs[i]) {
                removeIRB(i);
                return;
            }
        }
    }

    /**
     * count must be a valid index: otherwise every element is copied into an array one shorter,
     * which throws ArrayIndexOutOfBoundsException before irbs is replaced, and an empty array
     * throws NegativeArraySizeException.
     */
    public void removeIRB(int count) {
        ImageResourceBlock res[] = new ImageResourceBlock[irbs.length - 1];
        int n = 0;
        for (int i = 0; i < irbs.length; i++) {
            if (i == count) {
            } else {
                res[n++] = irbs[i];
            }
        }
        irbs = res;
    }

    public boolean hasICCProfile() {
        return (PSDutils.containsIRB(irbs, new int[]{IRBConstants.ICC_PROFILE}));
    }

    public boolean hasThumbnail() {
        return (PSDutils.containsIRB(irbs, new int[]{IRBConstants.THUMBNAIL_RESOURCE_1, IRBConstants.THUMBNAIL_RESOURCE_2}));
    }

    public int getThumbnailCount() {
        return (PSDutils.countIRBs(irbs, new int[]{IRBConstants.THUMBNAIL_RESOURCE_1, IRBConstants.THUMBNAIL_RESOURCE_2}));
    }

    public boolean hasIPTC() {
        return (PSDutils.containsIRB(irbs, new int[]{IRBConstants.IPTC_NAA_RECORD}));
    }

    public ImageResourceBlock getIRB(int i) {
        return irbs[i];
    }

    public ImageResourceBlock[] getIRBs(int id) {
        return PSDutils.getIRBs(irbs, new int[]{id});
    }

    public ImageResourceBlock[] getIRBsWithThumbnails() {
        return PSDutils.getIRBsWithThumbnails(irbs);
    }

    /**
     * Encodes the whole segment into memory first and hands it to out in a single write; ao is
     * flushed before toByteArray so the snapshot holds everything written through it.
     */
    public void writeMarker(RandomAccess out) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        App13OutputStream ao = new App13OutputStream(bo);
        for (int i = 0; i < irbs.length; i++) {
            irbs[i].writeIrb(ao);
        }
        ao.flush();
        out.write(bo.toByteArray());
    }

    /**
     * Streams blocks straight to out; nothing here closes ao or out, so the caller can keep
     * writing to out.
     */
    public void writeMarker(OutputStream out) throws IOException {
        App13OutputStream ao = new App13OutputStream(out);
        for (int i = 0; i < irbs.length; i++) {
            irbs[i].writeIrb(ao);
        }
        ao.flush();
    }

    // keepListed == true: only blocks with one of the given ids are written;
    // keepListed == false: blocks with one of the given ids are skipped
    public void writeApp13(OutputStream out, int ids[], boolean keepListed) throws IOException {
        // Selection keeps the order of irbs. Example with block ids 5, 7, 5 and ids {5}:
        // keepListed true collects both id-5 blocks, false collects only the id-7 block.
        Vector<ImageResourceBlock> blocks = new Vector<ImageResourceBlock>();
        if (keepListed) {
            for (int i = 0; i < irbs.length; i++) {
                ImageResourceBlock block = irbs[i];
                int id = block.getID();
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == id) {
                        length += block.getLength();
                        blocks.addElement(block);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < irbs.length; i++) {
                ImageResourceBlock block = irbs[i];
                int id = block.getID();
                boolean write = true;
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == id) {
                        write = false;
                        break;
                    }
                }
                if (write) {
                    length += block.getLength();
                    blocks.addElement(block);
                }
            }
        }

        // With no block selected nothing is written, not even an empty segment.
        if (blocks.size() > 0) {
            App13OutputStream ao = new App13OutputStream(out);
            for (int i = 0; i < blocks.size(); i++) {
                ImageResourceBlock irb = blocks.elementAt(i);
                irb.writeIrb(ao);
            }
            ao.flush();
        }
    }

    public void removeIPTC() {
        removeIRBs(IRBConstants.IPTC_NAA_RECORD);
    }

    /**
     * Counts the survivors first so the new array is sized exactly, then copies them in order,
     * dropping every block with this id. For ids 5, 7, 5 and id 5 the result is the single id-7
     * block; an absent id yields a new array with the same blocks.
     */
    public void removeIRBs(int id) {
        int count = 0;
        for (int i = 0; i < irbs.length; i++) {
            if (irbs[i].getID() != id) {
                count++;
            }
        }
        ImageResourceBlock[] res = new ImageResourceBlock[count];
        int j = 0;
        for (int i = 0; i < irbs.length; i++) {
            if (irbs[i].getID() != id) {
                res[j++] = irbs[i];
            }
        }
        irbs = res;
    }

    /**
     * Only an IPTC block is accepted. It replaces the first IPTC block in place and leaves any
     * later duplicates, or is appended at the end when there is none.
     */
    public void setIptcIrb(ImageResourceBlock irb) {
        if (irb.getID() != IRBConstants.IPTC_NAA_RECORD) {
            throw new IllegalArgumentException(errorMessage);
        }
        boolean found = false;
        for (int i = 0; i < irbs.length; i++) {
            if (irbs[i].getID() == IRBConstants.IPTC_NAA_RECORD) {
                irbs[i] = irb;
                found = true;
                break;
            }
        }
        if (!found) {
            ImageResourceBlock res[] = new ImageResourceBlock[irbs.length + 1];
            for (int i = 0; i < irbs.length; i++) {
                res[i] = irbs[i];
            }
            res[res.length - 1] = irb;
            irbs = res;
        }
    }

}
