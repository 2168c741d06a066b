package com.cytania.reader.ps6;

import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.PackBitsInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

class RleLayerProducer extends RawLayerProducer {
    /**
     * Number of packed bytes for each scanline in each channel
     * Dimension[numChannels][imageHeight]
     */
    int[][] rowByteCounts;
    /**
     * File offset of each packed scanline.
     * Dimension[numChannels]
     * The element should be cast to <code>long[]</code>
     */
    Object[] rowOffsets;
    /**
     * Packed length of each scanline
     * Dimension[numChannels]
     * The element should be cast to <code>int[]</code>
     */
    Object[] rowLengths;
    /**
     * compression type for each channel.
     * Dimension[numChannels]
     */
    int[] compressionTypes;
    byte[] packedBuffer = new byte[0];

    public RleLayerProducer(PSDReader reader, int layerIndex, ActionListener listener) throws IOException {
        super(reader, layerIndex, listener);
        init();
    }

    public RleLayerProducer(PSDReader reader, int layerIndex, int channel, ActionListener listener) throws IOException {
        super(reader, layerIndex, channel, listener);
        init();
    }


    protected void init() throws IOException {
        rowByteCounts = new int[layerChannelCount][];
        rowOffsets = new Object[layerChannelCount];
        rowLengths = new Object[layerChannelCount];
        compressionTypes = new int[layerChannelCount];
        for (int i = 0, size = channelIndices.length; i < size; i++) {
            input.seek(reader.channelOffsets[layerIndex][channelIndices[i]]);
            int compression = input.readShort();
            compressionTypes[channelIndices[i]] = compression;
            // 1 = RLE (PackBits)
            if (compression == 1) {
                rowByteCounts[channelIndices[i]] = new int[imageHeight];
                for (int y = 0; y < imageHeight; y++) {
                    rowByteCounts[channelIndices[i]][y] = input.readUnsignedShort();
                }

                long off = reader.channelOffsets[layerIndex][channelIndices[i]] + imageHeight * 2 + 2L;
                int offset = 0;
                int k = 0;
                long[] rowOff = new long[imageHeight];
                int[] rowLen = new int[imageHeight];
                rowOffsets[channelIndices[i]] = rowOff;
                rowLengths[channelIndices[i]] = rowLen;
                for (int j = 0; j < rowOff.length; j++) {
                    rowOff[j] = off + offset;
                    int len = rowByteCounts[channelIndices[i]][k++];
                    rowLen[j] = len;
                    offset += len;
                }
            }
        }
    }

    /**
     * Reads a single scanline of every selected channel into the working buffers,
     * unpacking RLE channels, and converts them into the row array if one is given.
     */
    protected void readRow(int[] row, int rowIndex) throws IOException {
        for (int chi = 0; chi < channelBuffers.length; chi++) {
            byte[] buf = (byte[]) channelBuffers[chi];
            int chan = channelIndices[chi];
            if (compressionTypes[chan] == 1) {
                long off = ((long[]) rowOffsets[chan])[rowIndex];
                int rowLen = ((int[]) rowLengths[chan])[rowIndex];
                if (packedBuffer.length < rowLen) {
                    packedBuffer = null;// allow gc to collect it
                    packedBuffer = new byte[rowLen];
                }

                input.seek(off);
                input.readFully(packedBuffer, 0, rowLen);

                IOutils.readFullyOrToEnd(new PackBitsInputStream(new ByteArrayInputStream(packedBuffer, 0, rowLen)), buf);
            } else {
                long offset = reader.channelOffsets[layerIndex][channelIndices[chi]] + 2 + (long) rowBytes * rowIndex;
                input.seek(offset);
                input.readFully(buf);
            }
        }
        if (row != null) {
            pixelConverter.convert(row, 0, channelBuffers, row.length);
        }
    }
}
