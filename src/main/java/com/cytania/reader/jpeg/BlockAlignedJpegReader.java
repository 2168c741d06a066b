/*
 * Decodes JPEG entropy data one MCU row at a time, over a region that is widened to the 8x8 block
 * grid. Every block goes through a single BitSavingDecoder, which records bits while the block
 * lies inside the region. Listeners added with addBlockListener get synchronous events when a
 * block's bits are ready and when decoding passes the region's bottom; passing the bottom also
 * ends decoding with a DecodeException. With skipDecode set, only entropy decoding and bit saving
 * run, and writeBits hands the saved bits to a BitOutputStream.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.BitOutputStream;

import java.awt.AWTEventMulticaster;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

class BlockAlignedJpegReader extends JpegImageProducer {
    public final static String
            FINISHED = "".intern(), BLOCK_READ = "".intern();
    private static String stopMessage = "".intern();
    /**
     * Chain of listeners built by AWTEventMulticaster; it is null while none are registered, which
     * dispatchBlockEvent checks.
     */
    ActionListener blockListener;
    /**
     * Set only by createDecoder and read directly by decodeStream and writeBits, so both rely on
     * createDecoder having run first.
     */
    BitSavingDecoder bitSavingDecoder;
    /**
     * When true, blocks are still entropy decoded and their bits saved, but no inverse DCT or
     * doDecode runs.
     */
    boolean skipDecode;

    public BlockAlignedJpegReader(RandomAccessRO in, JpegMetadataReader md, Rectangle roi,
                                  ActionListener listener) throws IOException {
        // The region is snapped to the block grid before the superclass sees it, and downsampling
        // is fixed at 1.
        super(in, 1, md, alignToBlocks(roi), listener);
    }

    /**
     * Returns the same instance on every call, so the decoder cast in decodeStream and the
     * bitSavingDecoder field refer to one object.
     */
    protected BlockDecoder createDecoder() {
        if (bitSavingDecoder == null) {
            bitSavingDecoder = new BitSavingDecoder();
        }
        return bitSavingDecoder;
    }

    public void addBlockListener(ActionListener l) {
        blockListener = AWTEventMulticaster.add(blockListener, l);
    }

    public void removeBlockListener(ActionListener l) {
        blockListener = AWTEventMulticaster.remove(blockListener, l);
    }

    /**
     * Listeners run synchronously on the decoding thread, and decoding continues only after they
     * return.
     */
    protected void dispatchBlockEvent(String command) {
        if (blockListener != null) {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, command);
            blockListener.actionPerformed(event);
        }
    }

    /**
     * Aligns the region to the 8x8 block grid.
     */
    static Rectangle alignToBlocks(Rectangle roi) {
        if (roi != null) {
            // Works on a copy so the caller's rectangle is not changed; a null region is returned
            // as null.
            roi = new Rectangle(roi);
            // Addition binds tighter than &, so the width becomes (offset within the block + width
            // + 7) rounded down to a multiple of 8. Example: x=10, width=5 gives 2+5+7=14, then 8;
            // x becomes 8, covering 8..16, which contains the original 10..15.
            roi.width = (roi.x & 7) + roi.width + 7 & ~7;
            roi.height = (roi.y & 7) + roi.height + 7 & ~7;
            roi.x = roi.x & ~7;
            roi.y = roi.y & ~7;
        }
        return roi;
    }

    void decodeStream(RandomAccessRO in, long mcusOffset, int streamSize) throws IOException, FrameException, FormatException, DecodeException {
        // Number of 8x8 blocks per MCU, the sum of Hi*Vi over the components.
        int blocksInMCU = 0;
        for (SOFMarker.ComponentSpecification cs : frameHeader.css) {
            blocksInMCU += cs.Hi * cs.Vi;
        }
        int mcuColStart = 0;
        int mcuColEnd = getWidth();
        if (roi != null) {
            mcuColStart = roi.x * blocksInMCU;
            mcuColEnd = (roi.x + roi.width) * blocksInMCU;
        }
        int mcusInRow = frameHeader.getMCUsInRow();
        int blockX = 0;
        // MCUs of a restart interval, which may end inside an MCU row: the row goes on in the next interval
        int left = restartMarker == null || restartMarker.getRi() <= 0 ? -1 : restartMarker.getRi();
        while (true) {
            // Without a restart interval, left stays -1, so only reaching streamSize stops the
            // loop; otherwise left counts down to 0 across rows.
            if (left == 0 || left < 0 && mcusOffset + in.getFilePointer() >= streamSize) {
                return;
            }
            // Starts at decodedBlocks.size(), so a row left partly filled by an earlier call
            // resumes at its next MCU.
            for (int mcu_x = decodedBlocks.size(); mcu_x < mcusInRow && left != 0; mcu_x++, left--) {
                Object[] block = blockPool.getFreeBlock();
                // Pixel x of the MCU's left edge; for example, mcu_x=3 with a maximum horizontal
                // factor of 2 gives 48.
                blockX = mcu_x * 8 * frameHeader.getMaxH();
                int nb = frameHeader.getNb();
                for (int i = 0; i < nb; i++) {
                    // Once past the region's bottom, listeners get FINISHED and the
                    // DecodeException aborts the rest of the stream.
                    if (roi != null && mcuRow > (roi.y + roi.height)) {
                        dispatchBlockEvent(FINISHED);
                        throw new DecodeException(stopMessage);
                    }
                    // Bits are saved only for blocks whose row is at or below the region top with
                    // its low three bits cleared, and whose x lies within the region's horizontal
                    // span, ends included.
                    if (roi != null && mcuRow >= (roi.y & 0xfff8)
                            && blockX >= roi.x
                            && blockX <= (roi.x + roi.width)) {
                        ((BitSavingDecoder) decoder).setSaveBits(true);
                    } else {
                        ((BitSavingDecoder) decoder).setSaveBits(false);
                    }
                    float[][] idctMatrix = null;
                    float[][] localBlock = decoder.decodeBlock(coefficients, frameHeader
                            .getMcuTa()[i], frameHeader.getMcuTd()[i], frameHeader
                            .getMcuTq()[i], frameHeader.getNfPtr()[i]);
                    if (bitSavingDecoder.blockReady) {
                        dispatchBlockEvent(BLOCK_READ);
                    }
                    if (!skipDecode) {
                        idctMatrix = (float[][]) this.mcuBlocks[mcu_x * nb + i];
                        // MCU rows lying wholly above the region keep their target matrix
                        // untransformed.
                        if (roi != null && mcuRow + 8 * frameHeader.getMaxV() / subsampling <= roi.y) {
                            block[i] = idctMatrix;
                        } else {
                            // Quality 0 at subsampling 8 uses the speed transform, other
                            // subsampling-8 cases use the quality-8 one, and everything else uses
                            // the general one with the subsampling factor.
                            if (quality == 0 && subsampling == 8) {
                                //fastest possible
                                block[i] = idct.idct2dSpeed(localBlock, idctMatrix, subsampling);
                                continue;
                            }
                            if (subsampling == 8) {
                                block[i] = idct.idct2dQuality8(localBlock, idctMatrix);
                                continue;
                            }
                            block[i] = idct.idct2dQuality(localBlock, idctMatrix, subsampling);
                        }
                    }
                }
                decodedBlocks.addElement(block);
            }
            // The row is incomplete because the restart interval or the stream ended, so its
            // decoded blocks stay queued for the next call.
            if (decodedBlocks.size() < mcusInRow) {
                return;
            }
            if (!skipDecode) {
                doDecode();
            }
            // After a full row is output, a new vector and freed pool blocks start the next row.
            decodedBlocks = new Vector<Object[]>();
            blockPool.freeBlocks();
        }
    }

    /**
     * Requires createDecoder to have run, since bitSavingDecoder is assigned only there.
     */
    public void writeBits(BitOutputStream out) throws IOException {
        bitSavingDecoder.writeBits(out);
    }

}
