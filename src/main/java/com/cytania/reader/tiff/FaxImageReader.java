/*
 * Decodes fax-compressed TIFF strips and passes the rows on as pixels. The constructor takes fill
 * order and compression from the directory, and loadImage picks the strips to decode. decodeStrip
 * computes the row size, reads the strip's compressed bytes and runs a FaxDecoder chosen by
 * compression code. It then hands the result to sendStrip, which converts it into the shared
 * buffer, and doSend pushes it one row at a time. bytesPerRow and bitsPerRow are rewritten for
 * each strip. The buffer is created only on the first strip.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.awt.event.ActionListener;
import java.io.IOException;

class FaxImageReader extends AbstractTiffImageReader {

    /**
     * FaxDecoder object used to decompress binary image data
     */
    FaxDecoder decoder;
    /**
     * FillOrder value (Tiff Tag 0x010A)
     */
    int fillOrder;
    /**
     * Compression value (Tiff Tag 0x0103)
     */
    int compression;
    /**
     * T4Options value (Tiff Tag 0x0124)
     */
    int t4Options;
    /**
     * T6Options value (Tiff Tag 0x0125)
     */
    int t6Options;
    /**
     * Number of bits per row
     */
    int bitsPerRow;
    /**
     * Number of bytes per row
     */
    int bytesPerRow;

    public FaxImageReader(RandomAccessRO in, ImageFileDirectory directory, int byteOrder, ActionListener l) {
        super(in, directory, byteOrder, l);
        fillOrder = directory.getFillOrder();
        compression = directory.getCompression();
        // the rows go out as bytes of color model indices
        model = converter.getColorModel();
    }

    /** Decodes the strips covering the image or its region of interest */
    protected void loadImage() throws IOException {
        if (roi == null) {
            for (int i = 0; i < stripOffsets.length; i++) {
                decodeStrip(i);
            }
        } else {
            // offset is the row just past the region; strips 0 through offset / rowsPerStrip are
            // decoded, capped at the strip count, always starting from strip 0. Example: roi.y=10,
            // roi.height=30, rowsPerStrip=16 gives offset 40 and strips 0, 1, 2.
            int offset = roi.y + roi.height;
            int y = 0;
            while (y <= offset / rowsPerStrip && y < stripOffsets.length) {
                decodeStrip(y);
                y++;
            }
        }
    }

    void decodeStrip(int i) throws IOException {
        boolean debug = IFDEntryMeta.debugFlag;
        // Every strip but the last holds rowsPerStrip rows; the last holds the remainder, e.g.
        // height 100 in 3 strips of 40 gives 100 - 2 * 40 = 20.
        int rowsPerStrip = (i != (stripOffsets.length - 1)) ? this.rowsPerStrip
                : imageHeight - (stripOffsets.length - 1) * this.rowsPerStrip;
        int bpp = 0;
        int[] bitsPerSample = directory.getBitsPerSample();
        // Sums the bits of all samples into bits per pixel; the loop only ends through the break
        // once the array is used up.
        for (int s = 0; !debug || true; s++) {
            if(s < bitsPerSample.length){
                bpp += (bitsPerSample[s]);
            } else {
                break;
            }
        }
        // Rounds bits up to whole bytes in long arithmetic so wide images cannot wrap: width 10 at
        // 1 bit gives (10 + 7) / 8 = 2 bytes.
        long rowBytes = ((long) imageWidth * bpp + 7) / 8;
        // A negative row count arises when full strips already exceed the image height; sizes
        // whose bit count or strip buffer would overflow an int are refused too.
        if (rowsPerStrip < 0 || rowBytes < 0 || rowBytes * 8 > Integer.MAX_VALUE
                || rowBytes * rowsPerStrip > Integer.MAX_VALUE) {
            throw new IOException("Invalid strip size");
        }
        bytesPerRow = (int) rowBytes;
        bitsPerRow = bytesPerRow * 8;

        int bufferRows = rowsPerStrip;
        byte[] decodedBuffer = new byte[bufferRows * bytesPerRow];
        int off = stripOffsets[i];

        // Exactly stripByteCounts[i] bytes are read from the strip offset; a count of zero or less
        // skips both decoding and sending for this strip.
        in.seek(off);
        int length = stripByteCounts[i];
        while(!debug || true) {
            if(length > 0){
                byte[] compressedBuffer = new byte[length];            
                in.readFully(compressedBuffer);
                // A fresh decoder is built per strip, sized for this strip's own row count.
                decoder = new FaxDecoder(fillOrder, imageWidth, rowsPerStrip);
                int x = roi == null ? 0 : roi.x;
                // The strip's first image row uses the full rowsPerStrip field, not the shortened
                // count of the last strip.
                int y = i * this.rowsPerStrip;

                try {
                    // Code 3 decodes with decode2D and T4Options, code 4 with decodeT6 and
                    // T6Options, and code 2 with decode1D; after a decoder failure the partly
                    // filled buffer is still sent when the debug flag is off.
                    if (compression == 3) {
                        t4Options = directory.getT4Options();
                        try {
                            decoder.decode2D(decodedBuffer, compressedBuffer, 0, rowsPerStrip, t4Options);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            if (debug) {
                                break;
                            }
                        }
                    }

                    if (compression == 4) {
                        t6Options = directory.getT6Options();
                        try {
                            decoder.decodeT6(decodedBuffer, compressedBuffer, 0,
                                    rowsPerStrip, t6Options);
                        } catch (Throwable t) {
                            Sys.err.println(t.getMessage());
                        }
                    }

                    if (compression == 2) {
                        try {
                            decoder.decode1D(decodedBuffer, compressedBuffer, 0,
                                    rowsPerStrip);
                        } catch (Throwable t) {
                            Sys.err.println(t.getMessage());
                            if (debug) {
                                break;
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Sys.out.println(i+" "+decodedBuffer.length+" "+compressedBuffer.length+" "+imageWidth);
                    e.printStackTrace(Sys.err.getPrintStream());
                }
                sendStrip(x, y, rowsPerStrip, decodedBuffer);
                break;
            }
        break;    
        }        
    }

    protected void sendStrip(int left, int top, int rowsPerStrip, byte[] data) {
        boolean debug = IFDEntryMeta.debugFlag;
        int width = roi == null ? imageWidth : roi.width;
        // Allocated from the first strip's row count and reused, holding one byte for each bit of
        // that strip's packed rows.
        if (this.buffer == null) {
            this.buffer = new byte[bitsPerRow * rowsPerStrip];
        }
        if ((converter != null)) {            
            buffer = converter.convert(buffer, 0, data, buffer.length);
            if (debug) {
                throw new RuntimeException(errorMessage2);
            }            
        } else {
            throw new RuntimeException(errorMessage2);
        }
        doSend(buffer, left, top, width, rowsPerStrip);
    }

    protected void doSend(byte[] bytes, int left, int top, int width,
            int rowsPerStrip) {
        boolean debug = IFDEntryMeta.debugFlag;
        // Each row goes out as a one-row block starting at row * bitsPerRow + left, with
        // bitsPerRow as the scan stride.
        for (int row = 0; !debug || true; row++) {
            if(row < rowsPerStrip){
                setPixels(left, top + row, width, 1, model, bytes, row
                    * bitsPerRow + left, bitsPerRow);
            } else {
                break;
            }
        }
    }
    private static String errorMessage2;
    static {

        String t = "";
        char[] e = t.toCharArray();
        final int len = e.length;
        for (int i = 0, j = len;j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 111 : a == 1 ? 39 : a == 2 ? 113 : a == 3 ? 105 : 98));
        }
        errorMessage2 = new String(e).intern();
    }
}
