package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

/**
 * Reads the image of an EPS file that describes its raster in a %ImageData comment, as Photoshop writes it.
 * A DOS EPS file starts with a binary header that gives the offset of its PostScript part.
 */
public class EPSReader extends EPSImageReader {

    /** switches LabPixelConverter to the other formulas for dark colours */
    static boolean alternateMode = false;

    /**
     * Matched at the start of a line only, case-sensitive.
     */
    static final TextSequence BOUNDING_BOX = new StringTextSequence("%%BoundingBox:");
    static final TextSequence IMAGE_DATA = new StringTextSequence("%ImageData:");

    /** the first %%BoundingBox that holds four numbers, or null */
    EpsBoundingBox boundingBox;

    public EPSReader(File f) throws IOException {
        this(new UIOStreamBuilder(f).create());
    }

    public EPSReader(byte[] bytes) throws IOException {
        this(new UIOStreamBuilder(bytes).create());
    }

    public EPSReader(RandomAccessRO ro) throws IOException {
        // The offset is found before super() is called, as the header is read in that call.
        this(ro, psOffset(ro));
    }

    /**
     * Reads the PostScript part that starts at psOffset
     */
    EPSReader(RandomAccessRO ro, long psOffset) throws IOException {
        // The one-element array carries the bounding box out of readImageHeader, which runs before
        // fields can be set.
        this(ro, psOffset, new EpsBoundingBox[1]);
    }

    private EPSReader(RandomAccessRO ro, long psOffset, EpsBoundingBox[] box) throws IOException {
        super(readImageHeader(ro, psOffset, box));
        boundingBox = box[0];
    }

    /**
     * @return true for the start of a plain EPS ("%!PS-Adobe") or of a DOS EPS (C5 D0 D3 C6)
     */
    public static boolean canRead(byte[] hdr) {
        // Plain EPS is recognised only at byte 0.
        return isDosEps(hdr) || startsWith(new ByteTextSequence(hdr), new StringTextSequence("%!PS-Adobe"));
    }

    static boolean startsWith(TextSequence text, TextSequence prefix) {
        return text.length() >= prefix.length() && prefix.equals(text.subSequence(0, prefix.length()));
    }

    static boolean isDosEps(byte[] hdr) {
        return hdr.length >= 4 && (hdr[0] & 0xff) == 0xC5 && (hdr[1] & 0xff) == 0xD0 && (hdr[2] & 0xff) == 0xD3
                && (hdr[3] & 0xff) == 0xC6;
    }

    /**
     * @return the offset of the PostScript part: 0, or the one the header of a DOS EPS gives
     */
    static long psOffset(RandomAccessRO ro) throws IOException {
        byte[] magic = new byte[4];
        ro.seek(0);
        ro.readFully(magic);
        // Rewound so EPSHeader reads from the start.
        ro.seek(0);
        return isDosEps(magic) ? new EPSHeader(ro).getPsOffset() : 0;
    }

    /**
     * Reads the lines from start on up to the %ImageData comment; box[0] gets the bounding box
     */
    static EpsImageHeader readImageHeader(RandomAccessRO ro, long start, EpsBoundingBox[] box) throws IOException {
        ro.seek(start);
        byte[] line;
        // Reading stops at the first %ImageData line, leaving ro just after it for EpsImageHeader.
        while ((line = ro.readByteLine()) != null) {
            ByteTextSequence text = new ByteTextSequence(line);
            if (startsWith(text, IMAGE_DATA)) {
                return new EpsImageHeader(text.subSequence(IMAGE_DATA.length(), text.length()), ro);
            }
            // Only the first box that parses is kept; a failing one leaves box[0] null, so a later
            // one is tried.
            if (box[0] == null && startsWith(text, BOUNDING_BOX)) {
                try {
                    box[0] = new EpsBoundingBox(text.subSequence(BOUNDING_BOX.length(), text.length()), ro);
                } catch (RuntimeException notFourNumbers) {
                    // e.g. "(atend)": the box follows in the trailer
                }
            }
        }
        // Reached at the end of the data.
        throw new IOException("No %ImageData comment in the EPS data");
    }
}
