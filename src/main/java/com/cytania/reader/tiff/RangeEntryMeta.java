package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * Metadata of a tag whose rational values are pairs of low and high limits, as ReferenceBlackWhite.
 */
class RangeEntryMeta extends IFDEntryMeta {
    RangeEntryMeta(String name, int tag, int type, int count) {
        super(name, tag, type, count);
    }

    public String toString(IFDEntry e) {
        try {
            int[] v = (int[]) e.getValue();
            StringBuffer sb = new StringBuffer();
            // Four ints make one range, two rationals of numerator and denominator; a trailing
            // incomplete group is dropped.
            for (int i = 0; i + 3 < v.length; i += 4) {
                sb.append(sb.length() > 0 ? ", " : "").append(rational(v, i)).append('-').append(rational(v, i + 2));
            }
            return sb.toString();
        } catch (IOException ex) {
            return ex.getMessage();
        }
    }

    static String rational(int[] v, int i) {
        // A denominator of 1 prints as a whole number: {255, 1} gives "255", {1, 2} gives "1/2".
        return v[i + 1] == 1 ? Integer.toString(v[i]) : v[i] + "/" + v[i + 1];
    }
}
