/*
 * Entropy-decodes MCUs into a McuImage of short coefficients so they can be inverse-transformed
 * later. decodeBuffer walks a byte buffer MCU by MCU and stores each one at an advancing
 * column/row position. When the superclass's decodeMCU throws DecodeException, needsFallback is
 * set and decodeRemaining transforms the stored coefficients row by row. refresh repeats that
 * transform later.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

class McuImageJpegReader extends JpegImageProducer {
    public static final int IDTC_DECODE_NORMAL = 0, IDTC_DO_NOT_DECODE = 2;
    McuImage mcuImage;
    /**
     * Next storage position in MCU units; the column wraps to 0 and the row advances at the end of
     * each MCU row.
     */
    int mcuX, mcuY;
    /**
     * Set once decodeMCU has failed, and refresh does work only after that.
     */
    boolean needsFallback;
    /**
     * Decoding mode; IDTC_DO_NOT_DECODE disables decodeRemaining().
     */
    int decodeMode;

    public McuImageJpegReader(RandomAccessRO in, int downSampling, JpegMetadataReader md, Rectangle roi,
                              ActionListener listener) throws IOException {
        super(in, downSampling, md, roi, listener);
        // Sized from the frame header in the metadata.
        mcuImage = McuImage.createMCUImage(md.getFrameHeader());
    }

    protected void decodeBuffer(byte[] buffer) throws DecodeException, FrameException, IOException, FormatException {
        // 0x4D4D, "MM" byte order
        RandomAccessRO in = new UIOStreamBuilder(buffer)
                .setByteOrder(19789).create();

        decoder.setSource(in);
        while (true) {
            // The buffer is consumed until the read position reaches its length.
            if (in.getFilePointer() >= buffer.length) {
                return;
            }
            short[][][] mcu = new short[frameHeader.getNb()][][];
            for (int i = 0; i < frameHeader.getNb(); i++) {
                short[][] block = new short[8][8];
                mcu[i] = decoder.decodeBlock(block, frameHeader.getMcuTa()[i],
                        frameHeader.getMcuTd()[i], frameHeader.getMcuTq()[i],
                        frameHeader.getNfPtr()[i]);
                boolean inRoi = true;
                // Decoding of an MCU's blocks stops once mcuRow is more than 8 below the region's
                // bottom.
                if (roi != null && (mcuRow - 8) > (roi.y + roi.height)) {
                    inRoi = false;
                }
                if (inRoi) {
                    continue;
                }
                break;
            }

            mcuImage.setMcu(mcuX, mcuY, mcu);
            mcuX++;
            if (mcuX == frameHeader.getMCUsInRow()) {
                mcuX = 0;
                mcuY++;
            }
        }
    }

    public void refresh() {
        if (needsFallback) {
            try {
                decodeRemaining();
            } catch (DecodeException e) {
                // A DecodeException raised during refresh is printed, not rethrown.
                e.printStackTrace();
            }
        }
    }

    void decodeRemaining() throws DecodeException {
        if (decodeMode == IDTC_DO_NOT_DECODE) {
            return;
        }
        // The region's x and y are used directly as MCU column and row indices here.
        int startMcuX = roi != null ? roi.x : 0;
        int startMcuY = roi != null ? roi.y : 0;
        for (int j = startMcuY; j < frameHeader.getMCUsInColumn(); j++) {
            for (int i = startMcuX; i < frameHeader.getMCUsInRow(); i++) {
                Object[] block = blockPool.getFreeBlock();
                decodedBlocks.addElement(block);
                short[][][] mcu = mcuImage.getMcu(i, j);
                for (int k = 0; k < frameHeader.getNb(); k++) {
                    short[][] local = mcu[k];
                    float[][] localBlock = (float[][]) mcuBlocks[i * frameHeader.getNb() + k];
                    // Copies the 64 stored values into the shared coefficients matrix in row-major
                    // order; for example, n=10 goes to row 1, column 2.
                    for (int n = 0; n < 64; n++) {
                        coefficients[n >> 3][n & 7] = local[n >> 3][n & 7];
                    }
                    block[k] = idct.idct2dQuality(coefficients, localBlock, subsampling);
                }
            }
            // Each completed MCU row is output, then the vector and pool blocks are reset for the
            // next row.
            doDecode();
            decodedBlocks = new Vector<Object[]>();
            blockPool.freeBlocks();
        }
    }

    /**
     * Only a DecodeException triggers the fallback; I/O, frame and format errors propagate.
     */
    protected void decodeMCU() throws DecodeException, IOException, FrameException, FormatException {
        try {
            super.decodeMCU();
        } catch (DecodeException e2) {
            needsFallback = true;
            decodeRemaining();
        }
    }

}
