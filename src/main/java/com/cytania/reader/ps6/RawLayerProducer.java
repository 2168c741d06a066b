/*
 * Reads one layer's channel data from a PSD file, either as converted pixel rows for AWT image
 * consumers or, with deliverImage off, as raw per-channel bytes for getChannelData. The
 * constructors take the layer's bounds and depth, map the channel ids the colour mode needs to
 * positions in the layer's channel list, build a PlanarPixelConverter and allocate one row buffer
 * per selected channel. readRow seeks each selected channel's row from that channel's own offset
 * in reader.channelOffsets, and loadImage drives readRow over the region of interest. The static
 * inverted flag of PixelConverterFactory must be set before a converter is created and cleared
 * after it.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

class RawLayerProducer extends ImageProducerAdapter {
    int[] pixelRow;
    Object[] channelBuffers;
    int outputChannels;
    int rowBytes;
    int planeSize;

    RandomAccessRO input;
    long dataOffset;
    int layerChannelCount;
    int[] channelIndices;
    /**
     * Filled by selectLayout alongside channelIndices, one value per selected channel in the same
     * order.
     */
    long[] channelMasks;
    int layerIndex;
    Layer layer;
    PSDReader reader;
    PlanarPixelConverter pixelConverter;

    protected int imageWidth;
    protected int imageHeight;
    protected int depth;
    protected int mode;

    /**
     * When false, loadImage stores raw bytes in imageData instead of calling setPixels.
     */
    boolean deliverImage = true;
    /**
     * One array per selected channel, each w * h bytes in row-major order; stays null until
     * loadImage runs with deliverImage off.
     */
    private byte[][] imageData;

    public RawLayerProducer(PSDReader reader, int layerIndex, ActionListener listener) {
        setListener(listener);
        this.layerIndex = layerIndex;
        this.reader = reader;
        this.layer = reader.layerMaskInfo.layerInfo.layerRecords.layers[layerIndex];
        this.layerChannelCount = layer.channelCount;
        this.roi = reader.regionsOfInterest[layerIndex];
        imageWidth = reader.header.getWidth();
        imageHeight = reader.header.getHeight();
        // Rows and columns are counted inside the layer's bounds, so left 10 and right 110 give a
        // width of 100.
        imageWidth = layer.right - layer.left;
        imageHeight = layer.bottom - layer.top;
        depth = reader.header.getDepth();
        mode = reader.header.getMode();

        input = reader.getInput();
        // Offset of the layer's first channel entry; readRow uses the per-channel offsets instead.
        dataOffset = reader.channelOffsets[layerIndex][0];

        this.pixelConverter = PixelConverterFactory.createPixelConverter(mode, depth, reader.colorModeData.colors);

        // Sets channelIndices, whose length sizes channelBuffers below, so it must come first.
        selectLayout();
        pixelRow = new int[imageWidth];

        // Sized by the selected channels rather than outputChannels, because an alpha channel can
        // add one buffer.
        channelBuffers = new Object[channelIndices.length];
        rowBytes = (imageWidth * depth + 7) / 8;
        for (int i = 0; i < channelBuffers.length; i++) {
            channelBuffers[i] = new byte[rowBytes];
        }
        planeSize = rowBytes * imageHeight;
    }

    private void selectLayout() {
        // Each mode asks for its colour channel ids, 0 up to 0 to 3, and for layers with extra
        // channels tries id -1 first; findChannelIndex throws when an id is absent, and the catch
        // falls back to the colour ids alone.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
                outputChannels = 1;
                // A one-channel layer skips the search for id -1.
                if (layerChannelCount == 1) {
                    channelMasks = new long[]{
                            (1L << 18)
                    };
                    channelIndices = new int[]{
                            findChannelIndex(0)
                    };
                    break;
                } else {
                    // If id -1 or id 0 is missing, the exception lands in the catch below, which
                    // retries with id 0 alone; a missing id 0 there propagates out of the
                    // constructor.
                    try {
                        channelMasks = new long[]{
                                (1L << 24),
                                (1L << 18)
                        };

                        channelIndices = new int[]{
                                findChannelIndex(-1),
                                findChannelIndex(0)
                        };
                    } catch (RuntimeException t) {
                        channelMasks = new long[]{
                                (1L << 18)
                        };
                        channelIndices = new int[]{
                                findChannelIndex(0)
                        };
                        break;
                    }
                }
                break;
            case 3:
            case 9:
                outputChannels = 3;
                // A three-channel layer is taken to hold exactly ids 0 to 2.
                if (layerChannelCount == 3) {
                    channelMasks = new long[]{0 | 0x01, 0x01 << 1, (0x01) << 1 << 1};
                    channelIndices = new int[]{
                            findChannelIndex(0),
                            findChannelIndex(1),
                            findChannelIndex(2),
                    };
                    break;
                } else {
                    // A layer with four or more channels first tries id -1 followed by ids 0 to 2,
                    // giving four buffers.
                    try {
                        channelMasks = new long[]{(1L << 24), 0x01, 0x01 << 1, (0x01) << 1 << 1};

                        channelIndices = new int[]{
                                findChannelIndex(-1),
                                findChannelIndex(0),
                                findChannelIndex(1),
                                findChannelIndex(2),
                        };
                    } catch (RuntimeException t) {
                        channelMasks = new long[]{0 | 0x01, 0x01 << 1, (0x01) << 1 << 1};
                        channelIndices = new int[]{
                                findChannelIndex(0),
                                findChannelIndex(1),
                                findChannelIndex(2),
                        };
                    }
                }
                break;
            case 4:
                outputChannels = 4;
                // In mode 4 a layer with exactly four channels skips the id -1 search; otherwise
                // five entries are tried and the catch falls back to four.
                if (layerChannelCount == 4) {
                    channelMasks = new long[]{0x01 << 3, 0x01 << 3 << 1, (0x01 << 3) << 1 << 1, ((0x01 << 3) << 1 << 1) << 1};
                    channelIndices = new int[]{
                            findChannelIndex(0),
                            findChannelIndex(1),
                            findChannelIndex(2),
                            findChannelIndex(3),
                    };
                    break;
                } else {
                    try {
                        channelMasks = new long[]{(1L << 24), 0x01 << 3, 0x01 << 3 << 1, (0x01 << 3) << 1 << 1, ((0x01 << 3) << 1 << 1) << 1};

                        channelIndices = new int[]{
                                findChannelIndex(-1),
                                findChannelIndex(0),
                                findChannelIndex(1),
                                findChannelIndex(2),
                                findChannelIndex(3),
                        };
                    } catch (RuntimeException t) {
                        channelMasks = new long[]{0x01 << 3, 0x01 << 3 << 1, (0x01 << 3) << 1 << 1, ((0x01 << 3) << 1 << 1) << 1};
                        channelIndices = new int[]{
                                findChannelIndex(0),
                                findChannelIndex(1),
                                findChannelIndex(2),
                                findChannelIndex(3),
                        };
                    }
                }
                break;
        }
    }

    public RawLayerProducer(PSDReader reader, int layerIndex, int channel, ActionListener listener) {
        setListener(listener);
        this.layerIndex = layerIndex;
        this.reader = reader;
        this.layer = reader.layerMaskInfo.layerInfo.layerRecords.layers[layerIndex];
        this.layerChannelCount = layer.channelCount;
        this.roi = reader.regionsOfInterest[layerIndex];
        imageWidth = reader.header.getWidth();
        imageHeight = reader.header.getHeight();
        imageWidth = layer.right - layer.left;
        imageHeight = layer.bottom - layer.top;
        depth = reader.header.getDepth();
        mode = reader.header.getMode();

        input = reader.getInput();
        dataOffset = reader.channelOffsets[layerIndex][0];
        // Stays 1, a single-channel converter, unless the special channel value below selects the
        // header mode.
        int converterMode = 1;
        // Evaluates to 120, the same value RawCompositeProducer checks.
        if (channel == ((1L << 3) | ((0x01 << 3) | (0x01 << 3) << 1) | (((0x01 << 3) << 1) << 1) | ((((0x01 << 3) << 1) << 1) << 1))) {
            PixelConverterFactory.inverted = true;
            selectLayout();
            if (channelIndices.length > 4) { // alpha first: the C, M, Y and K planes alone are shown
                channelIndices = new int[]{channelIndices[1], channelIndices[2], channelIndices[3], channelIndices[4]};
            }
            converterMode = mode;
        } else if (channel == -1) { // all channels of the layout, for getAsArray and getChannels
            selectLayout();
        }

        // Created after the branches so that inverted is already set when channel is 120.
        pixelConverter = PixelConverterFactory.createPixelConverter(converterMode, depth, reader.colorModeData.colors);
        PixelConverterFactory.inverted = false;

        if (channelIndices == null) {
            outputChannels = 1;
            // Here channel is used directly as a position in the layer's channel list and is not
            // looked up by id.
            channelIndices = new int[]{channel};
        }

        pixelRow = new int[imageWidth];
        channelBuffers = new Object[channelIndices.length];

        rowBytes = (imageWidth * depth + 7) / 8;
        for (int i = 0, size = channelBuffers.length; i < size; i++) {
            channelBuffers[i] = new byte[rowBytes];
        }
        planeSize = rowBytes * imageHeight;
    }

    public void setChannelToRead(int channel) {
        super.setChannelToRead(channel);
        // Changes only the index list; channelBuffers keeps the length chosen in the constructor.
        channelIndices = new int[]{channel};
    }

    int findChannelIndex(int id) {
        // Linear search that returns the position of the first channel with a matching id.
        for (int i = 0, size = layer.channels.length; i < size; i++) {
            if (layer.channels[i].id == id) {
                return i;
            }
        }
        // Unchecked, so selectLayout can catch it; element 1 goes before the id and element 0
        // after it.
        throw new RuntimeException(errorMessages[1] + id + errorMessages[0]);
    }


    /**
     * Built once at class load by unmasking the stored texts with decode.
     */
    private static String errorMessages[] = {
            decode("").intern(),
            decode("").intern(),
    };

    // message texts are stored XOR-masked
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Cycles through five keys by position, so the sixth character reuses the first key.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 73;
                    break;
            }
            // XOR with the same key undoes itself, so one routine both masks and unmasks.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    protected void readRow(int[] row, int rowIndex) throws IOException {
        for (int chi = 0; chi < channelBuffers.length; chi++) {
            // calculate offset
            long offset = reader.channelOffsets[layerIndex][channelIndices[chi]] + 2 + (long) rowBytes * rowIndex;
            input.seek(offset);
            byte[] buf = (byte[]) channelBuffers[chi];
            input.readFully(buf);
        }
        // A null row fills only the channel buffers, which is how loadImage gets raw bytes.
        if (row != null) {
            pixelConverter.convert(row, 0, channelBuffers, row.length);
        }
    }

    private void writeRows(int[] rows, int off) {
        for (int rowIdx = 0, size = 1; rowIdx < size; rowIdx++) {
            int width = roi == null ? imageWidth : roi.width;
            int x = roi == null ? 0 : roi.x;
            // Delivers one row with the region's left edge at column 0 and the layer row as y.
            setPixels(0, off + rowIdx, width, 1, ColorModel.getRGBdefault(), rows, rowIdx * imageWidth + x, imageWidth);
        }
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    protected void loadImage() throws IOException {
        int top = (roi == null) ? 0 : roi.y;
        int bottom = (roi == null) ? imageHeight : roi.y + roi.height;
        int left = (roi == null) ? 0 : roi.x;
        int right = (roi == null) ? imageWidth : roi.x + roi.width;

        // Only one of the two paths runs per call, so getChannelData returns null after a
        // loadImage that delivered pixels.
        if (this.deliverImage) {
            for (int y = top; y < bottom; y++) {
                readRow(pixelRow, y);
                writeRows(pixelRow, y);
            }
        } else {
            int h = bottom - top;
            int w = right - left;
            // One row-major byte array per selected channel, sized to the region: a 20 by 10
            // region gives 200 bytes each.
            imageData = new byte[channelBuffers.length][w * h];
            int dstOffset = 0;
            for (int y = top; y < bottom; y++) {
                readRow(null, y);
                for (int ch = 0; ch < channelBuffers.length; ch++) {
                    for (int x = 0; x < w; x++) { // one byte a sample: the high byte of a 16-bit one
                        // At depth 16, left 2 and x 0 give index (2 + 0) * 16 / 8 = 4; at depth 1,
                        // several columns share the byte that holds their bits.
                        imageData[ch][dstOffset + x] = ((byte[]) channelBuffers[ch])[(left + x) * depth / 8];
                    }
                }
                // Advances by the region width so each row follows the previous one.
                dstOffset += w;
            }
        }
    }

    byte[][] getChannelData() {
        // Returns the arrays from the last raw-mode loadImage, or null before one has run.
        return imageData;
    }
}
