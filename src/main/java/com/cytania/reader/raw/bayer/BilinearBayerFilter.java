package com.cytania.reader.raw.bayer;

import com.cytania.reader.FilteredImageProducerAdapter;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.util.Hashtable;

/**
 * Turns the rows of a Bayer color filter array, one raw sample a pixel, into RGB by bilinear
 * interpolation: each missing color is the mean of the neighbors of that color in the 3x3 window. The
 * filter pattern is RGGB unless the source gives the property {@link #CFA_PATTERN}. The rows keep the y
 * they come with; x counts from the left of the region of interest.
 */
public class BilinearBayerFilter extends FilteredImageProducerAdapter {

    /** property: int[4], the colors (0 red, 1 green, 2 blue) of the 2x2 pattern, row by row */
    public static final String CFA_PATTERN = "CFAPattern";

    int bits;

    /**
     * RGGB: even rows alternate red and green, odd rows green and blue.
     */
    int[] pattern = {0, 1, 1, 2};

    /** the rows above, at and below the one to send */
    int[][] lines = new int[3][];

    int lastY;

    public BilinearBayerFilter(int bitsPerSample, ActionListener l) {
        super(l);
        bits = bitsPerSample;
    }

    public void setDimensions(int width, int height) {
        // A new size drops the buffered rows, so rows of an earlier image are never used as
        // neighbours.
        lines = new int[3][];
        super.setDimensions(width, height);
    }

    protected void setColorModel(ColorModel model) {
        // The output is always default ARGB, whatever model the source announces.
        super.setColorModel(ColorModel.getRGBdefault());
    }

    public void setProperties(Hashtable properties) {
        if (properties != null && properties.get(CFA_PATTERN) instanceof int[]) {
            pattern = (int[]) properties.get(CFA_PATTERN);
        }
        super.setProperties(properties);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        int[] px = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int i = 0; i < w; i++) {
                // The bytes are unsigned samples from 0 to 255.
                px[r * w + i] = pixels[off + r * scansize + i] & 0xFF;
            }
        }
        setPixels(x, y, w, h, model, px, 0, w);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        for (int r = 0; r < h; r++) {
            int[] line = new int[w];
            System.arraycopy(pixels, off + r * scansize, line, 0, w);
            // lastY is the y of the newest row; push sends the row before it.
            lastY = y + r;
            push(line);
        }
    }

    public void imageComplete(int status) {
        // A null row pushes out the last buffered row, which has no row below.
        push(null);
        super.imageComplete(status);
    }

    private void push(int[] line) {
        lines[0] = lines[1];
        lines[1] = lines[2];
        lines[2] = line;
        // A row goes out one row late, once the row below it is known; the first push sends
        // nothing.
        if (lines[1] != null) {
            // After the null push, the middle row is the last real row, at lastY itself.
            send(line == null ? lastY : lastY - 1);
        }
    }

    private void send(int y) {
        int[] row = lines[1];
        int w = row.length;
        int x0 = roi == null ? 0 : roi.x;
        int[] out = new int[w];
        int[] sum = new int[3];
        int[] count = new int[3];
        for (int x = 0; x < w; x++) {
            // The pattern phase follows image columns, not ROI columns, so a ROI at an odd x keeps
            // the right colours.
            int c = color(x0 + x, y);
            for (int ch = 0; ch < 3; ch++) {
                sum[ch] = count[ch] = 0;
            }
            for (int dy = 0; dy < 3; dy++) {
                int[] l = lines[dy];
                // A missing row above or below, at the top or bottom edge, adds nothing to the
                // sums.
                for (int dx = -1; l != null && dx <= 1; dx++) {
                    int n = color(x0 + x + dx, y + dy - 1);
                    // Neighbours outside the row, and neighbours of the pixel's own colour, are
                    // skipped; the own colour comes from the centre sample alone.
                    if (x + dx >= 0 && x + dx < w && n != c) {
                        sum[n] += l[x + dx];
                        count[n]++;
                    }
                }
            }
            sum[c] = row[x];
            count[c] = 1;
            int v = 0;
            for (int ch = 0; ch < 3; ch++) {
                // The mean is scaled to 8 bits after the division: with 12-bit samples, 4095 >> 4
                // = 255.
                int s = count[ch] == 0 ? 0 : sum[ch] / count[ch] >> (bits - 8);
                // min caps means above the stated sample range at 255.
                v = v << 8 | Math.min(255, s);
            }
            out[x] = 0xFF000000 | v;
        }
        if (channelToRead != -1) {
            extractChannel(out, 0);
        }
        super.setPixels(0, y, w, 1, ColorModel.getRGBdefault(), out, 0, w);
    }

    private int color(int x, int y) {
        // Example with RGGB: x = 3, y = 2 gives index 1, which is green.
        return pattern[(y & 1) * 2 + (x & 1)];
    }
}
