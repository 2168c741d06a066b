package com.cytania.reader.eps;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ps6.PlanarPixelConverter;
import com.cytania.reader.tiff.PixelConverter;
import com.cytania.uio.io.HexInputStream;
import com.cytania.uio.io.RandomAccessInputStream;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Produces the %ImageData raster of an EPS file: binary or hex (encoding 2), interleaved (block 1)
 * or one row per channel, rows from top to bottom. Pad channels are skipped.
 */
class EPSImageProducer extends ImageProducerAdapter {
    EPSImageReader reader;

    protected int imageWidth;
    protected int imageHeight;
    int bits;
    int channels;
    int padChannels;
    boolean interleaved;
    /** bytes of one row of one channel */
    int rowBytes;
    /** the one channel to show as gray, or -1 */
    int channel = -1;

    /** converts interleaved rows */
    PixelConverter pixelConverter;
    /** converts one row per channel */
    PlanarPixelConverter planarConverter;

    public EPSImageProducer(EPSImageReader reader, ActionListener listener) {
        this(reader, -1, listener);
    }

    /**
     * @param hint a channel index to show that channel as gray, or 0x78 for CMYK planes as A, R, G, B
     */
    public EPSImageProducer(EPSImageReader reader, int hint, ActionListener listener) {
        setListener(listener);
        this.reader = reader;
        EpsImageHeader header = reader.header;
        imageWidth = header.width;
        imageHeight = header.height;
        bits = header.bitsPerSample;
        channels = reader.getChannelCount(0);
        padChannels = header.padChannels;
        interleaved = header.blockSize == 1;
        // Rounded up to whole bytes: width 10 at 1 bit is 2 bytes.
        rowBytes = (imageWidth * bits + 7) / 8;
        roi = reader.roi;
        if (hint == 0x78) {
            // A static flag the factory reads; it is set only for the factory calls below and
            // cleared at the end of the constructor.
            PlanarPixelConverterFactory.useAltConverter = true;
        } else {
            channel = hint;
        }
        if (channel >= 0) {
            // A single channel is shown as gray: a bitmap converter at 1 bit, grayscale otherwise.
            planarConverter = PlanarPixelConverterFactory.createPixelConverter(bits == 1 ? 0 : 1, bits, null);
        } else if (interleaved && hint != 0x78) {
            // 19789: 16-bit samples are big-endian ("MM")
            pixelConverter = PixelConverterFactory.createPixelConverter(EPSImageReader.colorCode(reader), 19789,
                    bits * channels, bits, (short[]) null);
        } else {
            planarConverter = PlanarPixelConverterFactory.createPixelConverter(EPSImageReader.sampleCode(reader), bits, null);
        }
        // Cleared on every path, so later converters get the usual CMYK converter.
        PlanarPixelConverterFactory.useAltConverter = false;
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    protected void loadImage() throws IOException {
        InputStream in = new RandomAccessInputStream(reader.getInput(), reader.findDataOffset());
        // Hex data is decoded on the fly into the same byte stream.
        if (reader.header.encoding == 2) {
            in = new HexInputStream(in);
        }
        DataInputStream data = new DataInputStream(in);
        int samples = channels + padChannels;
        // 0 for 1-bit samples, which the interleaved branch below handles.
        int sampleBytes = bits / 8;
        // Example: an interleaved row of width 10 at 8 bits with 4 channels and 1 pad holds 50
        // bytes.
        byte[] row = new byte[interleaved ? (imageWidth * bits * samples + 7) / 8 : rowBytes];
        // One plane when a single channel is shown.
        Object[] planes = new Object[channel >= 0 ? 1 : channels];
        for (int i = 0; i < planes.length; i++) {
            planes[i] = new byte[rowBytes];
        }
        int[] pixels = new int[imageWidth];
        int top = (roi == null) ? 0 : roi.y;
        int bottom = (roi == null) ? imageHeight : roi.y + roi.height;

        // Rows above the ROI are still read, as the stream is only read forward; rows below it are
        // never read.
        for (int y = 0; y < bottom; y++) {
            if (interleaved) {
                data.readFully(row);
            } else {
                for (int c = 0; c < samples; c++) {
                    boolean wanted = c < channels && (channel < 0 || c == channel);
                    // Unwanted channels, pads included, are read into row as scratch and dropped.
                    data.readFully(wanted ? (byte[]) planes[channel < 0 ? c : 0] : row, 0, rowBytes);
                }
            }
            if (y < top) {
                continue;
            }
            if (pixelConverter != null) {
                // Pads are squeezed out in place, left to right; each pixel moves left, so no
                // unread bytes are overwritten. With 3 channels and 1 pad at 8 bits, pixel 1 moves
                // from byte 4 to 3.
                for (int i = 0; padChannels > 0 && i < imageWidth; i++) {
                    System.arraycopy(row, i * samples * sampleBytes, row, i * channels * sampleBytes, channels * sampleBytes);
                }
                pixelConverter.convert(pixels, 0, row, imageWidth);
            } else {
                if (interleaved && sampleBytes == 0) {
                    // a 1-bit image has one channel: the row is its plane
                    planes[0] = row;
                } else if (interleaved) {
                    for (int c = 0; c < planes.length; c++) {
                        int src = channel < 0 ? c : channel;
                        for (int i = 0; i < imageWidth; i++) {
                            // Splits the interleaved row into one plane a channel, or just the
                            // shown channel.
                            System.arraycopy(row, (i * samples + src) * sampleBytes, planes[c], i * sampleBytes, sampleBytes);
                        }
                    }
                }
                planarConverter.convert(pixels, 0, planes, imageWidth);
            }
            // The ROI's left edge lands at x 0; y stays the image row.
            int x = (roi == null) ? 0 : roi.x;
            int width = (roi == null) ? imageWidth : roi.width;
            setPixels(0, y, width, 1, ColorModel.getRGBdefault(), pixels, x, imageWidth);
        }
    }
}
