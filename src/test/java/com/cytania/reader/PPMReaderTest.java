package com.cytania.reader;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.ppm.PPMReader;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PPMReaderTest {

    /**
     * Opaque white and opaque black as packed ARGB, which is what the bitmap rasters decode to.
     */
    static final int W = 0xffffffff, B = 0xff000000;

    @TempDir
    File dir;

    @BeforeEach
    void startBehindTheProductionCounter() {
        // The counter is static and shared by all tests. Resetting it keeps these productions
        // below the limit of LicenseTest, whatever order the tests run in.
        ImageProducerAdapter.count = 1;
    }

    /**
     * The header goes in as ASCII, then each int is cut to its low byte, so raster values 0 to 255
     * can be written as ints.
     */
    static byte[] pnm(String header, int... data) {
        byte[] h = header.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[h.length + data.length];
        System.arraycopy(h, 0, all, 0, h.length);
        for (int i = 0; i < data.length; i++) {
            all[h.length + i] = (byte) data[i];
        }
        return all;
    }

    static int rgb(int r, int g, int b) {
        // For example, rgb(255, 0, 51) is 0xffff0033.
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    static int grey(int v) {
        return rgb(v, v, v);
    }

    @Test
    void decodesP1ToP6() throws IOException {
        // plain rasters with whitespace and comments, a width that is no multiple of 8, maxvals below 255
        File p1 = new File(dir, "a.pbm");
        Files.write(p1.toPath(), pnm("P1\n# bitmap\n3 2\n0 1 0\n1\n # row\n0 1\n"));
        // In a bitmap, 1 is black. Six samples, row by row, for 3 x 2.
        int[] bits = {W, B, W, B, W, B};
        assertArrayEquals(bits, (int[]) new PPMReader(p1).getAsArray(0, true));
        // P4 pads each row to whole bytes, high bit first: 0x40 is 010 and 0xa0 is 101.
        assertArrayEquals(bits, (int[]) new PPMReader(pnm("P4 3 2\n", 0x40, 0xa0)).getAsArray(0, true));

        // Maxval 15 scales to 255: 3 gives 51 and 6 gives 102.
        int[] greys = {grey(0), grey(255), grey(51), grey(102), grey(153), grey(204)};
        assertArrayEquals(greys, (int[]) new PPMReader(pnm("P2\n3 2\n15\n0 15 3\n6 9 12\n")).getAsArray(0, true));
        File p5 = new File(dir, "b.pgm");
        Files.write(p5.toPath(), pnm("P5\n3 2\n255\n", 0, 255, 51, 102, 153, 204));
        assertArrayEquals(greys, (int[]) new PPMReader(p5.getPath()).getAsArray(0, true));

        int[] colours = {rgb(255, 0, 51), rgb(0, 153, 255)};
        // Maxval 100: 20 gives 51 and 60 gives 153.
        assertArrayEquals(colours, (int[]) new PPMReader(pnm("P3\n2 1\n100\n100 0 20  0 60 100\n")).getAsArray(0, true));
        // Maxval 5: 1 gives 51 and 3 gives 153.
        assertArrayEquals(colours, (int[]) new PPMReader(pnm("P6\n2 1\n5\n", 5, 0, 1, 0, 3, 5)).getAsArray(0, true));
    }

    @Test
    void deliversRegionOfInterestAndOneChannel() throws IOException {
        // A 4 x 3 raster. Pixel i has red 10 * i, green i and blue 200.
        int[] data = new int[4 * 3 * 3];
        for (int i = 0; i < 12; i++) {
            data[3 * i] = i * 10;
            data[3 * i + 1] = i;
            data[3 * i + 2] = 200;
        }
        PPMReader reader = new PPMReader(pnm("P6\n4 3\n255\n", data));
        // Rectangle (1, 1, 2, 2) takes the pixels at index y * 4 + x: 5, 6, 9 and 10.
        reader.setROI(0, new Rectangle(1, 1, 2, 2));
        assertArrayEquals(new int[]{rgb(50, 5, 200), rgb(60, 6, 200), rgb(90, 9, 200), rgb(100, 10, 200)},
                (int[]) reader.getAsArray(0, true));
        // Channel 1 is green, delivered as grey.
        assertArrayEquals(new int[]{grey(5), grey(6), grey(9), grey(10)}, (int[]) reader.getAsArray(0, 1, true));
    }

    @Test
    void recognisesAndRefusesInput() throws IOException {
        for (int n = 1; n <= 6; n++) {
            assertTrue(PPMReader.canRead(pnm("P" + n)));
        }
        assertFalse(PPMReader.canRead(pnm("P7")));
        assertFalse(PPMReader.canRead(pnm("GIF89a")));
        assertFalse(PPMReader.canRead(pnm("P")));
        assertThrows(IOException.class, () -> new PPMReader(pnm("BM\n3 2\n")));
        // end of file inside a comment
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(IOException.class, () -> new PPMReader(pnm("P2\n3 2\n# no maxval"))));
        // a raster that is not a bitmap: the production fails, no array
        assertNull(new PPMReader(pnm("P1\n2 1\n0 2\n")).getAsArray(0, true));
    }
}
