/*
 * Builds 3x3 matrices that turn linear RGB with the primaries (0.64,0.33), (0.30,0.60) and
 * (0.15,0.06) into CIE XYZ for a chosen white chromaticity, together with their inverses. The
 * constructor builds one pair for the given white point and one for 0.3127, 0.329, and main prints
 * all four.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.Sys;

import java.text.NumberFormat;

/**
 * Conversion from CIE XYZ to RGB
 */
public class ColorConverter {
    double[][] whiteInverse;
    double[][] whiteMatrix;
    double[][] primaryInverse;
    double[][] primaryMatrix;

    public ColorConverter(double x, double y) {
        primaryMatrix = primariesMatrix(x, y);
        primaryInverse = invert(primaryMatrix);
        whiteMatrix = primariesMatrix(0.3127, 0.329);
        whiteInverse = invert(whiteMatrix);
    }

    double[][] primariesMatrix(double x, double y) {
        // e and m are cross products of (x,y) minus the blue primary with the green and red edges
        // from blue; 0.2241 is the triangle's own cross product, 0.49*0.54 - 0.27*0.15, so r, o
        // and a are the barycentric weights of (x,y) on red, green and blue.
        double e = (x - 0.15) * 0.54 - (y - 0.06) * 0.15;
        double m = 0.49 * (y - 0.06) - 0.27 * (x - 0.15);
        double r = e / 0.2241;
        double o = m / 0.2241;
        double a = 1.0 - r - o;

        // Each column is a primary's (x, y, z) chromaticity times its weight over y; because the
        // weights reproduce (x,y), the middle row sums to 1 and RGB (1,1,1) maps to XYZ (x/y, 1,
        // (1-x-y)/y).
        double[][] matrix = {{r * 0.64 / y, o * 0.3 / y, a * 0.15 / y},
                {r * 0.33 / y, o * 0.6 / y, a * 0.06 / y},
                {r * 0.03 / y, o * 0.1 / y, a * 0.79 / y}};

        return matrix;
    }

    double[][] invert(double[][] matrix) {
        double a1 = matrix[0][0];
        double a2 = matrix[0][1];
        double a3 = matrix[0][2];
        double b1 = matrix[1][0];
        double b2 = matrix[1][1];
        double b3 = matrix[1][2];
        double c1 = matrix[2][0];
        double c2 = matrix[2][1];
        double c3 = matrix[2][2];

        // Cofactor expansion along the first row; each entry of ret is an adjugate entry over det.
        // With det 0 the doubles become infinite or NaN rather than throwing.
        double det = a1 * (b2 * c3 - b3 * c2) - a2 * (b1 * c3 - b3 * c1) + a3 * (b1 * c2 - b2 * c1);

        double[][] ret = {{(b2 * c3 - b3 * c2) / det, (a3 * c2 - a2 * c3) / det, (a2 * b3 - a3 * b2) / det},
                {(b3 * c1 - b1 * c3) / det, (a1 * c3 - a3 * c1) / det, (a3 * b1 - a1 * b3) / det},
                {(b1 * c2 - b2 * c1) / det, (a2 * c1 - a1 * c2) / det, (a1 * b2 - a2 * b1) / det}};

        return ret;
    }

    public void printArray(double[][] a) {
        // Fixed four decimals in the default locale, a tab after each value and a line break after
        // each row.
        NumberFormat df = NumberFormat.getNumberInstance();
        df.setMaximumFractionDigits(4);
        df.setMinimumFractionDigits(4);
        for (int i = 0; i < a.length; i++) {
            double[] r = a[i];
            for (int j = 0; j < r.length; j++) {
                Sys.out.print(df.format(r[j]));
                Sys.out.print("\t");
            }
            Sys.out.println("");
        }
    }

    public static void main(String[] args) {
        ColorConverter cc = new ColorConverter(0.4376784, 0.24357754);
        Sys.out.println(strings[1]);
        cc.printArray(cc.primaryMatrix);
        Sys.out.println(strings[0]);
        cc.printArray(cc.primaryInverse);
        Sys.out.println(strings[1]);
        cc.printArray(cc.whiteMatrix);
        Sys.out.println(strings[0]);
        cc.printArray(cc.whiteInverse);
    }

    private static String[] strings;

    static {
        // XOR-decodes the stored strings
        String[] as = new String[2];
        char[] ac = "".toCharArray();
        int j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? '\007' : j % 5 == 1 ? 'K' : j % 5 == 2 ? 't' : j % 5 == 3 ? '\035' : 'p';
            j++;
        }
        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? '\007' : j % 5 == 1 ? 'K' : j % 5 == 2 ? 't' : j % 5 == 3 ? '\035' : 'p';
            j++;
        }
        as[1] = (new String(ac)).intern();
        strings = as;
    }
}
