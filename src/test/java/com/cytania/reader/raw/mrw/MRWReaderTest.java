package com.cytania.reader.raw.mrw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

/** Minolta MRW files built block by block: MRM{PRD, TTW, WBG, RIF, PAD}, then 16-bit sensor data (RGGB). */
class MRWReaderTest {

    static final int W = 8, H = 6;
    static final int[] LEVEL = {0xFA0, 0x7D0, 0x3E0}; // red, green, blue; each sample adds x + y

    /** the ARGB pixels of a w x h image that producer sends */
    static int[] grab(ImageProducer producer, int w, int h) throws InterruptedException {
        int[] argb = new int[w * h];
        assertTrue(new PixelGrabber(producer, 0, 0, w, h, argb, 0, w).grabPixels());
        return argb;
    }

    static byte[] block(String tag, byte[] payload) {
        // A zero byte, a 3-char tag and a big-endian length of the payload alone.
        return ByteBuffer.allocate(8 + payload.length).put((byte) 0).put(tag.getBytes()).putInt(payload.length).put(payload).array();
    }

    static int sample(int x, int y) {
        // 0 at even x and y (red), 1 on the greens, 2 at odd x and y (blue); e.g. sample(1, 1) is
        // 0x3E0 + 2.
        return LEVEL[(y & 1) + (x & 1)] + x + y;
    }

    static byte[] mrw() throws IOException {
        ByteBuffer prd = ByteBuffer.allocate(24).put("21810002".getBytes()).putShort((short) H).putShort((short) W)
                .putShort((short) H).putShort((short) W).put(new byte[]{12, 12, 0x52, 0}).putShort((short) 0).putShort((short) 1);
        ByteBuffer ttw = ByteBuffer.allocate(26).put("MM".getBytes()).putShort((short) 42).putInt(8)
                .putShort((short) 1).putShort((short) 256).putShort((short) 4).putInt(1).putInt(W).putInt(0);
        // Gains 300, 200, 200, 100 give red 300 / 200 = 1.5 and blue 100 / 200 = 0.5.
        ByteBuffer wbg = ByteBuffer.allocate(12).put(new byte[]{2, 2, 2, 2}).putShort((short) 300).putShort((short) 200)
                .putShort((short) 200).putShort((short) 100);
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        inner.write(block("PRD", prd.array()));
        inner.write(block("TTW", ttw.array()));
        inner.write(block("WBG", wbg.array()));
        inner.write(block("RIF", new byte[8]));
        inner.write(block("PAD", new byte[16]));
        // Big-endian 16-bit samples, row by row.
        ByteBuffer data = ByteBuffer.allocate(2 * W * H);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) data.putShort((short) sample(x, y));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The MRM length covers only the inner blocks; the sensor data follows it.
        out.write(block("MRM", inner.toByteArray()));
        out.write(data.array());
        return out.toByteArray();
    }

    @Test
    void demosaicsTheSensorData() throws Exception {
        byte[] file = mrw();
        assertTrue(MRWReader.canRead(file));
        MRWReader reader = new MRWReader(file);
        assertEquals(W, reader.getWidth(0));
        assertEquals(H, reader.getHeight(0));
        assertEquals(1.5f, reader.gainRed);
        assertEquals(0.5f, reader.gainBlue);
        assertEquals(W, reader.ttwBlock.tiffReader.getIFD(0).getImageWidth());
        int[] rgb = grab(reader.getProducer(0), W, H);
        // The border pixels are skipped.
        for (int y = 1; y < H - 1; y++) {
            for (int x = 1; x < W - 1; x++) {
                int p = rgb[y * W + x];
                for (int c = 0; c < 3; c++) {
                    int v = p >> 16 - 8 * c & 0xFF;
                    // 12-bit levels shifted down to 8 bits, e.g. red at least 0xFA0 >> 4 = 0xFA
                    // and at most the sample plus 2, shifted.
                    assertTrue(v >= LEVEL[c] >> 4 && v <= LEVEL[c] + x + y + 2 >> 4, x + "," + y + ": " + Integer.toHexString(p));
                }
            }
        }
        reader.setROI(0, new Rectangle(1, 1, 4, 3)); // an odd corner: the filter sees the pattern from there
        int[] region = grab(reader.getProducer(0), 4, 3);
        // Region pixel (1, 1) is image pixel (2, 2), and the region is 4 wide.
        assertEquals(rgb[2 * W + 2], region[4 + 1]);
    }

    @Test
    void bayerIsTheRawMosaicInGrey() throws Exception {
        int[] bayer = grab(new MRWReader(mrw()).getBayer(), W, H);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // E.g. a red sample of 4000 gives sqrt(64000) = 252 in each colour byte.
                assertEquals(0xFF000000 | (int) Math.sqrt(16 * sample(x, y)) * 0x010101, bayer[y * W + x]);
            }
        }
    }

    @Test
    void refusesWhatIsNotMrw() throws Exception {
        byte[] file = mrw();
        // Byte 1 is the first letter of the MRM tag.
        file[1] = 'X';
        assertFalse(MRWReader.canRead(file));
        assertThrows(IOException.class, () -> new MRWReader(file));
    }
}
