package com.cytania.reader;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.ppm.PPMReader;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ImageProducerAdapterTest {

    /** An 8x4 P6 image: red = 30 * x, green = 60 * y, blue = x * y. */
    static PPMReader reader() throws IOException {
        // 8 x 4 pixels, 3 values each, all within 0..255: red at most 210, green 180, blue 21.
        int[] data = new int[8 * 4 * 3];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                int i = 3 * (y * 8 + x);
                data[i] = 30 * x;
                data[i + 1] = 60 * y;
                data[i + 2] = x * y;
            }
        }
        return new PPMReader(PPMReaderTest.pnm("P6\n8 4\n255\n", data));
    }

    static ArrayImageConsumer deliver(ImageProducer p) {
        ImageProducerAdapter.count = 1; // behind the production counter
        // preferRGB gives the pixels as one int per pixel.
        ArrayImageConsumer c = new ArrayImageConsumer(true);
        p.startProduction(c);
        return c;
    }

    @AfterEach
    void loadInCallingThread() {
        AbstractImageReader.setLoadInNewThread(false);
    }

    @Test
    void scalesBySizeFactorAndLongestSideInBothStrategies() throws IOException {
        PPMReader reader = reader();
        // The unscaled 8x4 source for the expected values.
        int[] src = (int[]) deliver(reader.getProducer(0)).getArray();
        // halving: each pixel is the mean of a 2x2 block
        int[] expected = new int[4 * 2];
        for (int i = 0; i < expected.length; i++) {
            // Output pixel i of 4x2 takes the 2x2 block at (2*(i%4), 2*(i/4)): i = 5 is at (2,2).
            int x = 2 * (i % 4), y = 2 * (i / 4), v = 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int sum = 0;
                for (int k = 0; k < 4; k++) {
                    // k walks the block: k / 2 is the row, k % 2 the column.
                    sum += src[(y + k / 2) * 8 + x + k % 2] >> shift & 0xff;
                }
                // Integer division truncates the mean; alpha stays 0xff.
                v |= sum / 4 << shift;
            }
            expected[i] = v;
        }
        // Three ways to ask for 4x2: by size, by factor 0.5, by a longest side of 4.
        List<Consumer<ImageProducerAdapter>> scalings = List.of(
                p -> p.setScale(new Dimension(4, 2)), p -> p.setScale(0.5f), p -> p.setScale(4));
        for (int strategy : new int[]{ImageProducerAdapter.OPTIMIZE_FOR_MULTIPLE_SCALING, ImageProducerAdapter.OPTIMIZE_SCALING_MEMORY}) {
            for (Consumer<ImageProducerAdapter> scaling : scalings) {
                // A fresh producer for each strategy and scaling.
                ImageProducerAdapter p = (ImageProducerAdapter) reader.getProducer(0);
                p.setOptimizeScalingFor(strategy);
                scaling.accept(p);
                // The second delivery must match the first, whatever state the first left behind.
                for (int delivery = 0; delivery < 2; delivery++) {
                    ArrayImageConsumer c = deliver(p);
                    assertEquals(4, c.width);
                    assertEquals(2, c.height);
                    assertArrayEquals(expected, (int[]) c.getArray(), "strategy " + strategy + ", delivery " + delivery);
                }
            }
        }
    }

    @Test
    void countsHistogramWithoutScalingAndDeliversAgain() throws IOException {
        PPMReader reader = reader();
        // This keeps only rows 2 and 3, full width.
        reader.setROI(0, new Rectangle(0, 2, 8, 2));
        ImageProducerAdapter p = (ImageProducerAdapter) reader.getProducer(0);
        p.setCreateHistogramm(true);
        int[] pixels = (int[]) deliver(p).getArray();
        // The last of 16 pixels is x = 7, y = 3: 210, 180, 21.
        assertEquals(0xff000000 | 210 << 16 | 180 << 8 | 21, pixels[15]);
        int[][] h = p.getHistogramm();
        assertEquals(2, h[0][30]); // red 30 * x: 2 pixels of each value
        // 120 is y = 2, so the 8 pixels of that row.
        assertEquals(8, h[1][120]); // green 60 * y: one row of each value
        assertEquals(2, h[2][6]); // blue x * y: 2 * 3 and 3 * 2
        // These are the smallest and largest nonzero bin counts. Red and green counts are 2 and 8
        // throughout. Blue 0, 6 and 12 occur twice, other values once.
        assertArrayEquals(new int[]{2, 8, 1}, p.getMin());
        assertArrayEquals(new int[]{2, 8, 2}, p.getMax());
        assertArrayEquals(pixels, (int[]) deliver(p).getArray()); // from the cached rows
    }

    @Test
    void reportsProgressAndLoadsInNewThread() throws Exception {
        PPMReader reader = reader();
        List<Integer> events = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // Index 0, so each event is the plain percent.
        reader.addReadProgressListener((index, percent) -> {
            events.add(index * 1000 + percent);
            threads.add(Thread.currentThread());
        }, 0);
        // This listener's failure must not end production.
        reader.addReadProgressListener((index, percent) -> {
            throw new IllegalStateException("a listener that fails stops no production");
        }, 0);
        AbstractImageReader.setLoadInNewThread(true);
        ImageProducer p = reader.getProducer(0);
        CountDownLatch done = new CountDownLatch(1);
        ArrayImageConsumer c = new ArrayImageConsumer(true, e -> done.countDown());
        ImageProducerAdapter.count = 1;
        p.startProduction(c);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(ImageConsumer.STATICIMAGEDONE, c.completionStatus);
        // 25 after each of the first three rows; -1 ends the image in place of 100.
        assertEquals(List.of(25, 50, 75, -1), events);
        assertNotSame(Thread.currentThread(), threads.get(0));
        assertEquals(8 * 4, ((int[]) c.getArray()).length);
        // within a region, progress counts from its top
        events.clear();
        AbstractImageReader.setLoadInNewThread(false);
        reader.setROI(0, new Rectangle(0, 2, 8, 2));
        deliver(reader.getProducer(0));
        // Two rows from row 2 of 4: 50 after the first, then -1.
        assertEquals(List.of(50, -1), events);
    }

    @Test
    void deliversEveryRowOfASlightEnlargementInMemory() throws IOException {
        int[] grey = new int[40 * 30];
        Arrays.fill(grey, 7);
        ImageProducerAdapter p = (ImageProducerAdapter) new PPMReader(PPMReaderTest.pnm("P5\n40 30\n255\n", grey)).getProducer(0);
        p.setOptimizeScalingFor(ImageProducerAdapter.OPTIMIZE_SCALING_MEMORY);
        // One row and one column larger, so that rounding must still give all 31 rows.
        p.setScale(new Dimension(41, 31));
        int[] pixels = (int[]) deliver(p).getArray();
        // The last pixel proves that the last row arrived.
        assertEquals(0xff070707, pixels[41 * 31 - 1]);
    }

    @Test
    void extractsChannelFromOffset() throws IOException {
        ImageProducerAdapter p = (ImageProducerAdapter) reader().getProducer(0);
        p.setChannelToRead(1);
        // extractChannel starts at index 2, so the first two stay as they are.
        int[] row = {0xff123456, 0xff123456, 0xff00ab00};
        p.extractChannel(row, 2);
        // Channel 1 is the green byte, repeated into all three.
        assertArrayEquals(new int[]{0xff123456, 0xff123456, 0xffababab}, row);
    }

    @Test
    void failedProductionEndsOnceAndKeepsNoRows() throws IOException {
        // 4x2 grey needs 8 bytes, but only 5 are given.
        PPMReader reader = new PPMReader(PPMReaderTest.pnm("P5\n4 2\n255\n", 1, 2, 3, 4, 5)); // second row cut short
        List<Integer> events = new ArrayList<>();
        reader.addReadProgressListener((index, percent) -> events.add(percent), 0);
        ImageProducerAdapter p = (ImageProducerAdapter) reader.getProducer(0);
        p.setCreateHistogramm(true); // the rows are cached
        for (int delivery = 0; delivery < 2; delivery++) {
            ArrayImageConsumer c = deliver(p);
            assertEquals(ImageConsumer.IMAGEERROR, c.completionStatus, "delivery " + delivery);
            // No pixels after an error.
            assertNull(c.getArray());
        }
        // One -1 for each failed delivery.
        assertEquals(2, Collections.frequency(events, -1));
        // a failure part way (here the consumer's) leaves no rows behind for the next productions
        p = (ImageProducerAdapter) reader().getProducer(0);
        p.setCreateHistogramm(true);
        p.startProduction(new ArrayImageConsumer(true) {
            public void setPixels(int x, int y, int w, int h, ColorModel m, int[] px, int off, int scansize) {
                // Every row fails.
                throw new IllegalStateException("row " + y);
            }
        });
        // The reference from a fresh reader's full delivery.
        int[] whole = (int[]) deliver(reader().getProducer(0)).getArray();
        assertArrayEquals(whole, (int[]) deliver(p).getArray());
        assertArrayEquals(whole, (int[]) deliver(p).getArray()); // from the cached rows
        // Eight means row 2 was counted once, not also by the failed production.
        assertEquals(8, p.getHistogramm()[1][120]);
    }

    /** a 4x2 image as two 2x2 tiles, each read from offset 1 of a source with 3 values a row */
    static Object tiles(boolean preferRGB, ColorModel model, boolean bytes) {
        ArrayImageConsumer c = new ArrayImageConsumer(preferRGB);
        c.setDimensions(4, 2);
        c.setColorModel(model);
        // Each tile is 2 rows of 3 values, with the first skipped by offset 1: tile 0 gives
        // (1,2),(5,6), tile 1 (3,4),(7,8).
        int[][] src = {{0, 1, 2, 0, 5, 6}, {0, 3, 4, 0, 7, 8}};
        for (int t = 0; t < 2; t++) {
            byte[] b = new byte[6];
            for (int i = 0; i < 6; i++) {
                b[i] = (byte) src[t][i];
            }
            if (bytes) {
                // Tile t is placed at column 2t.
                c.setPixels(2 * t, 0, 2, 2, model, b, 1, 3);
            } else {
                c.setPixels(2 * t, 0, 2, 2, model, src[t], 1, 3);
            }
        }
        c.imageComplete(ImageConsumer.STATICIMAGEDONE);
        return c.getArray();
    }

    @Test
    void collectsTilesAtTheirColumns() {
        int[] image = {1, 2, 3, 4, 5, 6, 7, 8};
        ColorModel rgb = ColorModel.getRGBdefault();
        // With bytes in and no preference for RGB, bytes come out.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, (byte[]) tiles(false, rgb, true));
        assertArrayEquals(image, (int[]) tiles(true, rgb, true));
        assertArrayEquals(image, (int[]) tiles(false, rgb, false));
        // A 24-bit model has no alpha, so the converted pixels are opaque.
        assertArrayEquals(Arrays.stream(image).map(v -> 0xff000000 | v).toArray(),
                (int[]) tiles(true, new DirectColorModel(24, 0xff0000, 0xff00, 0xff), false));
    }
}
