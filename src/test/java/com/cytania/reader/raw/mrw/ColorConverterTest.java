package com.cytania.reader.raw.mrw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import org.junit.jupiter.api.Test;

/** ColorConverter.main prints four matrices, each followed by its inverse, through Sys on System.out. */
class ColorConverterTest {

    @Test
    void mainPrintsMatricesAndTheirInverses() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            ColorConverter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Cells are parsed with the default locale's number format, so its decimal separator is
        // accepted.
        NumberFormat format = NumberFormat.getNumberInstance();
        double[][][] m = new double[4][3][3];
        int row = 0;
        for (String line : bytes.toString().split("\\R")) {
            if (line.isBlank()) continue;
            String[] cells = line.trim().split("\t");
            // Every three lines form one matrix: row / 3 picks the matrix and row % 3 its row.
            for (int j = 0; j < 3; j++) m[row / 3][row % 3][j] = format.parse(cells[j]).doubleValue();
            row++;
        }
        assertEquals(12, row);
        // The third matrix starts with the sRGB to XYZ coefficients.
        assertEquals(0.4124, m[2][0][0], 1e-4);
        assertEquals(0.3576, m[2][0][1], 1e-4);
        // Matrices 0 and 1, then 2 and 3, must multiply to the identity within 2e-3, as the
        // printed cells are rounded.
        for (int k = 0; k < 4; k += 2) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    double sum = 0;
                    for (int n = 0; n < 3; n++) sum += m[k][i][n] * m[k + 1][n][j];
                    assertEquals(i == j ? 1 : 0, sum, 2e-3, "matrix " + k + " [" + i + "][" + j + "]");
                }
            }
        }
    }
}
