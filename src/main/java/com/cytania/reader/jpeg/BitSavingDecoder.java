package com.cytania.reader.jpeg;

import com.cytania.uio.io.BitOutputStream;

import java.io.IOException;
import java.util.BitSet;

/** A block decoder that records the entropy-coded bits of the blocks it decodes while saving is on. */
class BitSavingDecoder extends BlockDecoder {
    boolean saveBits;
    /** true when the last block was decoded with saving on */
    boolean blockReady;
    final BitSet bits = new BitSet();
    int bitsSaved;

    void setSaveBits(boolean saveBits) {
        this.saveBits = saveBits;
    }

    int readBit() throws IOException {
        // The bits recorded are the ones BlockDecoder.readBit gives, after 0xFF 0x00 unstuffing.
        int bit = super.readBit();
        if (saveBits) {
            bits.set(bitsSaved++, bit != 0);
        }
        return bit;
    }

    void decodeCoefficients(int ta, int td, int tq, int comp) throws IOException, FrameException, FormatException, DecodeException {
        // Cleared first, so a block that throws leaves blockReady false.
        blockReady = false;
        super.decodeCoefficients(ta, td, tq, comp);
        blockReady = saveBits;
    }

    /** Writes the recorded bits out and forgets them. */
    void writeBits(BitOutputStream out) throws IOException {
        // Written in read order, one bit per call. Afterwards the store is empty for the next
        // block.
        for (int i = 0; i < bitsSaved; i++) {
            out.writeBits(bits.get(i) ? 1 : 0, 1);
        }
        bits.clear();
        bitsSaved = 0;
    }
}
