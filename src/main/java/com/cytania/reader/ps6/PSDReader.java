/*
 * Parses a Photoshop document from a file, a byte array or an already open big-endian stream, and
 * exposes each layer plus the flattened composite as a numbered image. The constructor reads the
 * header, color mode data, image resources and layer and mask sections strictly in file order, and
 * records where composite data starts and which compression it uses. Indices below layerCount are
 * layers; index layerCount, the last one, is the composite and falls back to header values.
 * Producer and array methods choose a raw or RLE class from the compression code, and the
 * channel-mask methods build bit sets from the header color mode and each layer's channel IDs.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageChannel;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * Photoshop (PSD) image reader.
 */
public class PSDReader extends AbstractImageReader {

    /**
     * Section objects, each built by reading from the shared stream where the previous one
     * stopped.
     */
    PSDFileHeader header;
    ColorModeData colorModeData;
    ImageResources imageResources;
    LayerMaskInfo layerMaskInfo;
    /**
     * Stream position just after the layer and mask section, taken before the compression short is
     * read, so it points at the start of the composite image data.
     */
    long dataOffset;

    /**
     * Image compression: 0: raw, 1: RLE
     */
    int compression;

    /**
     * Layer records taken from the layer info; the constructor checks that this array holds at
     * least layerCount entries.
     */
    Layer[] layers;

    int layerCount;

    /**
     * One optional region of interest per image, composite included, set and read by index through
     * setROI and getROI; entries stay null until set.
     */
    Rectangle[] regionsOfInterest;

    /**
     * Start position of every channel's data, per layer; the composite row is never filled and
     * stays null.
     */
    long[][] channelOffsets;

    // strings are stored XOR-encoded
    private static final String[] strings = {decode(""), decode("")};

    /**
     * XORs each char with a key that repeats every five positions, so applying it twice gives back
     * the input; the result is interned.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 11;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public ColorModeData getColorModeData() {
        return colorModeData;
    }

    public ImageResources getResources() {
        return imageResources;
    }

    public LayerMaskInfo getInfo() {
        return layerMaskInfo;
    }

    public int getCompression() {
        return compression;
    }

    // 19789 = 'MM' (big-endian)
    public PSDReader(File f) throws IOException {
        this(new UIOStreamBuilder(f).setByteOrder(19789).create());
    }

    public PSDReader(byte[] bytes) throws IOException {
        // In-memory input goes through the same builder and byte order as the file constructor,
        // plus a mode taken from the encoded string table.
        this(new UIOStreamBuilder(bytes).setMode(strings[0]).setByteOrder(19789).create());
    }

    /**
     * The reads below must keep this order, because each section parser starts at the stream's
     * current position.
     */
    public PSDReader(RandomAccessRO ro) throws IOException {
        this.ro = ro;
        header = new PSDFileHeader(ro);
        colorModeData = new ColorModeData(ro);
        imageResources = new ImageResources(ro);
        layerMaskInfo = new LayerMaskInfo(ro);
        this.dataOffset = ro.getFilePointer();
        compression = ro.readShort();
        layerCount = this.layerMaskInfo.layerInfo.layerRecords.count;
        layers = this.layerMaskInfo.layerInfo.layerRecords.layers;
        // A null layers array counts as zero available entries, so a positive layerCount with no
        // records is rejected rather than failing later.
        int available = layers != null ? layers.length : 0;
        if (layerCount < 0 || layerCount > available) {
            throw new IOException("Invalid layer count: " + layerCount);
        }
        // Sized from getImageCount, so it depends on layerCount being set above.
        regionsOfInterest = new Rectangle[getImageCount()];

        channelOffsets = new long[getImageCount()][];
        long off = this.layerMaskInfo.layerInfo.layerRecords.channelDataOffset;
        // Stops before the last index, so only real layers get offsets. Offsets accumulate across
        // layers in record order: with channelDataOffset 1000 and layer 0 channels of length 200
        // and 300, they are 1000 and 1200, and layer 1 starts at 1500.
        for (int i = 0, max = channelOffsets.length - 1; i < max; i++) {
            Layer l = this.layerMaskInfo.layerInfo.layerRecords.layers[i];
            if (l.channelCount < 0) {
                throw new IOException("Invalid channel count: " + l.channelCount);
            }
            channelOffsets[i] = new long[l.channelCount];
            for (int c = 0; c < l.channelCount; c++) {
                channelOffsets[i][c] = off;
                off += l.getChannelLength(c);
            }
        }
    }

    public static boolean canRead(byte[] hdr) {
        return PSDFileHeader.isValid(hdr, 0);
    }

    /**
     * Layers plus one composite; a file with no layers still yields one image.
     */
    public int getImageCount() {
        return layerCount + 1;
    }

    /**
     * Any index not below layerCount, including the composite, yields an empty name.
     */
    public String getImageName(int i) {
        if (i < layerCount) {
            return layers[i].name;
        }
        return "";
    }

    public int getChannelCount(int i) {
        if (i < layerCount)
            return layers[i].channelCount;
        // The composite reports the header's channel count instead of a layer record's.
        return header.getChannels();
    }

    public int getImageTop(int i) {
        if (i < layerCount)
            return layers[i].top;
        return 0;
    }

    public int getImageLeft(int i) {
        if (i < layerCount)
            return layers[i].left;
        return 0;
    }

    /**
     * For layers, bottom and right are absolute edges; the composite spans from 0 to the header
     * height and width.
     */
    public int getImageBottom(int i) {
        if (i < layerCount)
            return layers[i].bottom;
        else
            return header.getHeight();
    }

    public int getImageRight(int i) {
        if (i < layerCount)
            return layers[i].right;
        else
            return header.getWidth();
    }

    /**
     * The composite index picks a composite producer, any other index a layer producer. A
     * compression code other than 0 or 1, or an IOException, returns null, and the exception is
     * only printed.
     */
    public ImageProducer getProducer(int idx) {
        if (idx == (getImageCount() - 1)) {
            try {
                if (compression == 0) {
                    return new RawCompositeProducer(this, getListener(idx));
                } else if (compression == 1) {
                    return new RleCompositeProducer(this, getListener(idx));
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            if (compression == 0) {
                return new RawLayerProducer(this, idx, getListener(idx));
            } else if (compression == 1) {
                return new RleLayerProducer(this, idx, getListener(idx));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same dispatch as the single-argument form, but passes a channel selector on to the producer.
     */
    public ImageProducer getProducer(int idx, int channel) {
        if (idx == (getImageCount() - 1)) {
            try {
                if (compression == 0) {
                    return new RawCompositeProducer(this, channel, getListener(idx));
                } else if (compression == 1) {
                    return new RleCompositeProducer(this, channel, getListener(idx));
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            if (compression == 0) {
                return new RawLayerProducer(this, idx, channel, getListener(idx));
            } else if (compression == 1) {
                return new RleLayerProducer(this, idx, channel, getListener(idx));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getWidth(int idx) {
        int w = header.getWidth();
        if (idx == (getImageCount() - 1))
            return w;
        // Layer size comes from its edges, for example left 10 and right 110 give width 100; an
        // index past the composite would throw from the array access.
        Layer l = layerMaskInfo.layerInfo.layerRecords.layers[idx];
        return (l.right - l.left);
    }

    public int getHeight(int idx) {
        int h = header.getHeight();
        if (idx == (getImageCount() - 1))
            return h;
        Layer l = layerMaskInfo.layerInfo.layerRecords.layers[idx];
        return (l.bottom - l.top);
    }

    public void setROI(int idx, Rectangle rect) {
        regionsOfInterest[idx] = rect;
    }

    public Rectangle getROI(int idx) {
        return regionsOfInterest[idx];
    }

    /**
     * Only a non-stream request for a layer is decoded here; the composite and stream requests go
     * to the superclass.
     */
    @Override
    public Object getAsArray(int idx, boolean asStream) {
        if (!asStream && idx != (getImageCount() - 1)) {
            try {
                RawLayerProducer p = null;
                if (compression == 0) {
                    // Channel -1 is passed to the producer, the same value the channel-array path
                    // below uses.
                    p = new RawLayerProducer(this, idx, -1, getListener(idx));
                } else if (compression == 1) {
                    // The RLE producer is stored in a RawLayerProducer variable, so it must be a
                    // subclass of it.
                    p = new RleLayerProducer(this, idx, -1, getListener(idx));
                }
                if (p != null) {
                    // Image delivery is switched off before loading, so loadImage only fills
                    // channel data for getChannelData.
                    p.deliverImage = false;
                    p.loadImage();
                    return p.getChannelData();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return super.getAsArray(idx, asStream);
        }
    }

    @Override
    public ImageChannel[] getChannels(int idx) {
        // Works for layers only; the composite, an unknown compression code or a read failure all
        // return null.
        if (idx != (getImageCount() - 1)) {
            try {
                RawLayerProducer p = null;
                if (compression == 0) {
                    p = new RawLayerProducer(this, idx, -1, getListener(idx));
                } else if (compression == 1) {
                    p = new RleLayerProducer(this, idx, -1, getListener(idx));
                }
                if (p != null) {
                    p.deliverImage = false;
                    p.loadImage();
                    byte[][] data = p.getChannelData();
                    ImageChannel[] channels = new ImageChannel[data.length];
                    for (int c = 0; c < channels.length; c++) {
                        // Each channel is wrapped with depth 8 and the producer's mask at the same
                        // index, so channelMasks must be at least as long as the data array.
                        channels[c] = new ImageChannel(8, data[c], p.channelMasks[c]);
                    }
                    return channels;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getAvailableChannels(int idx) {
        long availableChannels = 0;

        // Base mask chosen from the header color mode; for code 2 it is 0x7 | 0x20000 | 0xE000 =
        // 0x2E007. Any code not listed throws.
        switch (header.colorMode) {
            case 0:
                availableChannels = 0x50000L;
                break;
            case 1:
                availableChannels = 0x40000L;
                break;
            case 2:
                availableChannels = 0x7L | 0x20000L | 0xE000L;
                break;
            case 3:
                availableChannels = 0x7L | 0xE000L;
                break;
            case 4:
                availableChannels = 0x7L | 0x78L | 0xE000L;
                break;
            case 7:
            case 8:
                availableChannels = 0x40000L;
                break;
            case 9:
                availableChannels = 0x7L | 0x380L | 0xE000L;
                break;
            default:
                throw new IllegalArgumentException(strings[1]);
        }
        // The composite gets only the color-mode bits; layers may add more below.
        if (idx == getImageCount() - 1) {
            return availableChannels;
        }

        Layer l = layers[idx];
        int channels = l.getChannelCount();
        // Channel ID -2 sets bit 0x2000000 and -1 sets 0x1000000; all other IDs leave the mask
        // unchanged, and repeated IDs set the same bit again.
        for (int i = 0; i < channels; i++) {
            int chanID = l.getChannelID(i);
            switch (chanID) {
                case -2:
                    availableChannels |= 0x2000000L;
                    break;
                case -1:
                    availableChannels |= 0x1000000L;
                    break;
            }
        }

        return availableChannels;
    }

    /**
     * Built like getAvailableChannels with the same layer-ID bits, but from a separate per-mode
     * base mask, for example 0x78 instead of 0xE07F for code 4.
     */
    public long getOriginalChannels(int idx) {
        long originalChannels = 0;

        switch (header.colorMode) {
            case 0:
                originalChannels = 0x10000L;
                break;
            case 1:
                originalChannels = 0x40000L;
                break;
            case 2:
                originalChannels = 0x20000L;
                break;
            case 3:
                originalChannels = 0x7L;
                break;
            case 4:
                originalChannels = 0x78L;
                break;
            case 7:
            case 8:
                originalChannels = 0x40000L;
                break;
            case 9:
                originalChannels = 0x380L;
                break;
            default:
                throw new IllegalArgumentException(strings[1]);
        }
        if (idx == getImageCount() - 1) {
            return originalChannels;
        }

        Layer l = layers[idx];
        int channels = l.getChannelCount();
        for (int i = 0; i < channels; i++) {
            int chanID = l.getChannelID(i);
            switch (chanID) {
                case -2:
                    originalChannels |= 0x2000000L;
                    break;
                case -1:
                    originalChannels |= 0x1000000L;
                    break;
            }
        }

        return originalChannels;
    }

}
