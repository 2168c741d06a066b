package com.cytania.reader.eps;

import static com.cytania.reader.eps.EPSReaderTest.eps;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.ImageProducerAdapter;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** An ASCII85-encoded JPEG in the %ImageData data (encoding 5), decoded behind the JPEG licence check. */
class EPSJpegTest {

    static String ascii85(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += 4) {
            int n = Math.min(4, data.length - i);
            long v = 0;
            for (int k = 0; k < 4; k++) v = v << 8 | (k < n ? data[i + k] & 255 : 0);
            char[] group = new char[5];
            for (int k = 4; k >= 0; k--, v /= 85) group[k] = (char) ('!' + v % 85);
            out.append(group, 0, n + 1).append(i % 64 == 60 ? "\n" : "");
        }
        return out.append("~>\n").toString();
    }

    /** Collects the pixels of the decode that follows the producer's licence check, as decodeFrame runs it. */
    static int[] decodeBehindCheck(ImageProducerAdapter producer) throws Exception {
        int[] rgb = new int[producer.getWidth() * producer.getHeight()];
        producer.addConsumer(new ImageConsumer() {
            public void setDimensions(int w, int h) { }
            public void setProperties(Hashtable<?, ?> props) { }
            public void setColorModel(ColorModel model) { }
            public void setHints(int hints) { }
            public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) { fail("bytes"); }
            public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {
                for (int i = 0; i < w; i++) rgb[y * producer.getWidth() + x + i] = m.getRGB(p[off + i]);
            }
            public void imageComplete(int status) { }
        });
        producer.setDimensions(producer.getWidth(), producer.getHeight());
        Class<?> jpeg = Class.forName("com.cytania.reader.jpeg.JpegImageProducer");
        Method prepare = jpeg.getDeclaredMethod("prepareToRead");
        Method scan = jpeg.getDeclaredMethod("decodeScan", int.class);
        prepare.setAccessible(true);
        scan.setAccessible(true);
        prepare.invoke(producer);
        try {
            scan.invoke(producer, 0);
        } catch (InvocationTargetException end) {
            // the decoder ends the scan with a DecodeException at the end of the data
        }
        return rgb;
    }

    @Test
    void decodesAscii85Jpeg() throws Exception {
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 16; x++) image.getRaster().setSample(x, y, 0, x * 12 + y * 8);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));

        EPSReader reader = new EPSReader(eps("16 8 8 1 0 1 5 \"beginimage\"", ascii85(jpeg.toByteArray()).getBytes(ISO_8859_1)));
        for (int round = 0; round < 2; round++) { // a second producer reads the data again
            int[] rgb = decodeBehindCheck((ImageProducerAdapter) reader.getProducer(0));
            for (int i = 0; i < rgb.length; i++) {
                int e = expected.getRaster().getSample(i % 16, i / 16, 0) * 0x10101;
                for (int s = 0; s < 24; s += 8) {
                    assertEquals(e >> s & 255, rgb[i] >> s & 255, 8, "pixel " + i);
                }
            }
        }
    }
}
