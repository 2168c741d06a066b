package com.cytania.reader.eps;

import static com.cytania.reader.eps.EPSReaderTest.eps;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.jpeg.JpegDecode;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** An ASCII85-encoded JPEG in the %ImageData data (encoding 5), decoded behind the JPEG licence check. */
class EPSJpegTest {

    /**
     * Each group of 4 bytes becomes 5 base-85 digits counted from '!'. A short last group is
     * padded with zeros and keeps n + 1 digits, and '~>' ends the data.
     */
    static String ascii85(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += 4) {
            int n = Math.min(4, data.length - i);
            long v = 0;
            for (int k = 0; k < 4; k++) v = v << 8 | (k < n ? data[i + k] & 255 : 0);
            char[] group = new char[5];
            // Digits are filled from the last one, so the most significant digit comes first.
            for (int k = 4; k >= 0; k--, v /= 85) group[k] = (char) ('!' + v % 85);
            // A line break follows every 64 input bytes.
            out.append(group, 0, n + 1).append(i % 64 == 60 ? "\n" : "");
        }
        return out.append("~>\n").toString();
    }

    @Test
    void decodesAscii85Jpeg() throws Exception {
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 16; x++) image.getRaster().setSample(x, y, 0, x * 12 + y * 8);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        // JPEG is lossy, so the expected pixels come from ImageIO decoding the same JPEG.
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));

        // A 16 x 8 image. The seventh field, 5, selects the ASCII85 JPEG data.
        EPSReader reader = new EPSReader(eps("16 8 8 1 0 1 5 \"beginimage\"", ascii85(jpeg.toByteArray()).getBytes(ISO_8859_1)));
        for (int round = 0; round < 2; round++) { // a second producer, for channel 0, reads the data again
            ImageProducer producer = round == 0 ? reader.getProducer(0) : reader.getProducer(0, 0);
            int[] rgb = new int[16 * 8];
            JpegDecode.decode(producer, new PixelGrabber(producer, 0, 0, 16, 8, rgb, 0, 16));
            for (int i = 0; i < rgb.length; i++) {
                int e = expected.getRaster().getSample(i % 16, i / 16, 0) * 0x10101;
                for (int s = 0; s < 24; s += 8) {
                    // Each channel may differ by up to 8 from ImageIO's decoding.
                    assertEquals(e >> s & 255, rgb[i] >> s & 255, 8, "pixel " + i);
                }
            }
        }
    }
}
