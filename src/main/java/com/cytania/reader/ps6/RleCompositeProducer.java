/*
 * Decodes a PackBits-compressed composite image row by row on top of RawCompositeProducer. init
 * reads the table of compressed row sizes and turns it into a file offset and byte count for each
 * row of each channel. readRow uses these to seek, decompress each requested channel into its
 * channel buffer, and pass all channels to the pixel converter.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.PackBitsInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

// PSD composite image data compressed with PackBits, with per-row byte count tables
class RleCompositeProducer extends RawCompositeProducer {

    /**
     * Byte counts of the compressed rows, for all channels
     */
    int[] packedRowSizes;

    /**
     * Per-channel arrays: rowOffsets holds long[] and rowByteCounts holds int[], each imageHeight
     * long.
     */
    Object[] rowOffsets;
    Object[] rowByteCounts;

    /**
     * Scratch space for compressed bytes; it only ever grows.
     */
    byte[] buffer = new byte[0];

    public RleCompositeProducer(PSDReader reader, ActionListener progressListener) throws IOException {
        super(reader, progressListener);
        init();
    }

    public RleCompositeProducer(PSDReader reader, int channel, ActionListener progressListener) throws IOException {
        super(reader, channel, progressListener);
        init();
    }

    protected void init() throws IOException {
        // The two bytes skipped come before the table of unsigned 16-bit row sizes, which lists
        // all rows of channel 0 first.
        input.seek(reader.dataOffset + 2L);
        packedRowSizes = new int[imageChannels * imageHeight];
        for (int i = 0; i < packedRowSizes.length; i++) {
            packedRowSizes[i] = input.readUnsignedShort();
        }
        // Moves past the size table and its 2-byte prefix: 2 channels by 3 rows gives 6 entries,
        // 12 bytes, so an advance of 14.
        dataOffset += packedRowSizes.length * 2 + 2;
        rowOffsets = new Object[imageChannels];
        rowByteCounts = new Object[imageChannels];

        long offset = dataOffset;
        // startIndex is not reset per channel, because channels follow one another. With channel 0
        // counts 10, 12, 8, its rows sit at offset+0, +10, +22, and channel 1 starts at +30.
        int startIndex = 0;
        int sizeIndex = 0;
        for (int i = 0; i < rowOffsets.length; i++) {
            long[] rowOffset = new long[imageHeight];
            int[] rowByteCount = new int[imageHeight];
            rowOffsets[i] = rowOffset;
            rowByteCounts[i] = rowByteCount;
            for (int j = 0; j < rowOffset.length; j++) {
                rowOffset[j] = offset + startIndex;
                final int bc = packedRowSizes[sizeIndex++];
                rowByteCount[j] = bc;
                startIndex += bc;
            }
        }
    }

    protected void readRow(int[] data, int y) throws IOException {
        for (int chan = 0; chan < channelBuffers.length; chan++) {
            byte[] b = (byte[]) channelBuffers[chan];
            // channelIndices maps each requested buffer to its channel in the file, so a subset of
            // channels can be decoded.
            int channelInx = channelIndices[chan];
            int rowByteCount = ((int[]) rowByteCounts[channelInx])[y];
            if (buffer.length < rowByteCount) {
                buffer = new byte[rowByteCount];
            }

            long rowOffset = ((long[]) rowOffsets[channelInx])[y];
            input.seek(rowOffset);
            input.readFully(buffer, 0, rowByteCount);
            // The decompressed row must fill b exactly, its length being the expected row size.
            IOutils.readFully(new PackBitsInputStream(new ByteArrayInputStream(buffer, 0, rowByteCount)), b);
        }
        pixelConverter.convert(data, 0, channelBuffers, data.length);
    }
}
