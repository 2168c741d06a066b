package com.cytania.reader.jpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DctTest {
    @Test
    void mainPrintsTheRoundTrip() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Dct.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("33.0\n33.0\n", printed.toString().replace("\r", ""));
    }

    @Test
    void scaledInversesKeepEveryNthSampleOfTheFullInverse() {
        Dct dct = new Dct();
        float[][] in = new float[8][8];
        short[][] s = new short[8][8];
        int[][] n = new int[8][8];
        for (int k = 0; k < 64; k++) {
            int c = k == 0 ? 300 : (k * 37 % 41 - 20) * 64 / (k + 8);
            in[k >> 3][k & 7] = n[k >> 3][k & 7] = s[k >> 3][k & 7] = (short) c;
        }
        float[][] full = dct.idct2dQuality(in, new float[8][8], 1);
        for (int bs = 2; bs <= 4; bs += 2) {
            int m = 8 / bs;
            short[][] speedShort = dct.idct2dSpeed(s, new short[m][m], bs), qualityShort = dct.idct2dQuality(s, new short[m][m], bs);
            int[][] speedInt = dct.idct2dSpeed(n, new int[m][m], bs);
            float[][] speedFloat = dct.idct2dSpeed(in, new float[m][m], bs);
            for (int x = 0; x < m; x++) {
                for (int y = 0; y < m; y++) {
                    float e = full[x * bs][y * bs];
                    String at = bs + ": " + x + "," + y;
                    assertEquals(e, speedShort[x][y], 1, "speed short " + at);
                    assertEquals(e, speedInt[x][y], 1, "speed int " + at);
                    assertEquals(e, speedFloat[x][y], 1, "speed float " + at);
                    assertEquals(e, qualityShort[x][y], 1, "quality short " + at);
                }
            }
        }
    }
}
