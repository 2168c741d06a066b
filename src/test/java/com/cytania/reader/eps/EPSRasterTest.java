package com.cytania.reader.eps;

import static com.cytania.reader.eps.EPSReaderTest.decode;
import static com.cytania.reader.eps.EPSReaderTest.eps;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.HexFormat;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each colour mode, interleaved and binary, and one row per channel and hex, against the colours expected. */
class EPSRasterTest {

    @ParameterizedTest
    @CsvSource({
        "1, 8, 2, 0080, ff000000 ff808080, 0",
        "1, 1, 9, 4080, ffffffff ff000000 ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ff000000, 0",
        "4, 8, 2, 00000000 40200010, ffffffff ffafcfef, 0",
        // Lab with a and b offset by 128: white, grey (L* 50: sRGB 119), and b* -128 (blue)
        "2, 8, 3, ff8080 808080 808000, ffffffff ff777777 ff008aff, 1",
        // 16 bits (big-endian): the high byte; one row per channel only
        "1, 16, 2, 12ff 8001, ff121212 ff808080, 0"})
    void decodesModes(int mode, int bits, int width, String samples, String expected, int tolerance) throws IOException {
        byte[] data = HexFormat.of().parseHex(samples.replace(" ", ""));
        // Bytes per row round up: a width of 9 at 1 bit takes 2 bytes.
        int channels = mode == 1 ? 1 : mode == 4 ? 4 : 3, size = bits / 8, rowBytes = (width * bits + 7) / 8;
        // 1-bit samples go into the hex text as they stand. Deeper samples are split into one hex
        // line per channel.
        StringBuilder planes = new StringBuilder(bits == 1 ? samples : "");
        for (int c = 0; c < channels && bits > 1; c++) {
            for (int x = 0; x < width; x++) {
                // Sample x of channel c sits at (x * channels + c) * size in the interleaved data.
                planes.append(HexFormat.of().withLowerCase().formatHex(data, (x * channels + c) * size, (x * channels + c + 1) * size));
            }
            planes.append('\n');
        }
        // The last field is 2 for hex here and 1 for binary in the second decode, which must give
        // the same pixels.
        String fields = width + " 1 " + bits + " " + mode + " 0 ";
        int[] hex = decode(new EPSReader(eps(fields + rowBytes + " 2 \"beginimage\"", planes.toString().getBytes(ISO_8859_1))), -1);
        String[] want = expected.split(" ");
        for (int x = 0; x < width; x++) {
            int e = Integer.parseUnsignedInt(want[x], 16);
            for (int s = 0; s < 32; s += 8) {
                assertEquals(e >> s & 255, hex[x] >> s & 255, tolerance, "pixel " + x);
            }
        }
        // 16-bit samples are only read one row per channel, so there is no interleaved binary run.
        if (bits != 16) {
            assertArrayEquals(hex, decode(new EPSReader(eps(fields + "1 1 \"beginimage\"", data)), -1));
        }
    }
}
