package com.cytania.reader;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import com.cytania.reader.raw.crw.CanonReadersTest;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs examples/Decode.java as the README shows, with the JDK's source launcher against target/classes. */
class DecodeExampleTest {

    @TempDir
    File dir;

    static Process decode(File in, File out) throws IOException {
        // The JDK running the test launches the source file. The relative paths need the project
        // root as working directory. Headless needs no display, and stderr joins stdout so stack
        // traces show in the output.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", "target/classes", "examples/Decode.java", in.getPath(), out.getPath())
                .redirectErrorStream(true).start();
    }

    @Test
    void decodesPpmToPng() throws Exception {
        File in = new File(dir, "in.ppm");
        File out = new File(dir, "out.png");
        // Six RGB pixels: red, green, blue, then (1,2,3), (40,50,60) and white.
        Files.write(in.toPath(), PPMReaderTest.pnm("P6\n3 2\n255\n", 255, 0, 0, 0, 255, 0, 0, 0, 255, 1, 2, 3, 40, 50, 60, 255, 255, 255));
        Process process = decode(in, out);
        // The output is drained before waitFor, so that a full pipe cannot block the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The child's output is the failure message.
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("images: 1, size: 3x2, channels: 3"), output);
        BufferedImage png = ImageIO.read(out);
        // The png is read back as opaque ARGB: (40,50,60) is 0x28323c.
        assertArrayEquals(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff, 0xff010203, 0xff28323c, 0xffffffff},
                png.getRGB(0, 0, 3, 2, null, 0, 3));
    }

    @Test
    void endsWithItsMessageWhenImage0HasNoProducer() throws Exception {
        File in = new File(dir, "in.crw");
        Files.write(in.toPath(), CanonReadersTest.crw());
        Process process = decode(in, new File(dir, "out.png"));
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit code 1 marks a failed decode.
        assertEquals(1, process.waitFor(), output);
        assertTrue(output.contains("images: 3, size: -1x-1, channels: 1"), output);
        assertTrue(output.contains("java.io.IOException: Image 0 could not be decoded"), output);
    }
}
