package com.cytania.reader.tiff;

/** Creates the PixelStats that fills a histogram with the samples of 8- or 16-bit pixels. */
class PixelStatsFactory {

    /**
     * @param histogram   the bins; values past its end count in the last bin
     * @param photometric PhotometricInterpretation
     * @param byteOrder   0x4949 (II) or 0x4D4D (MM)
     * @param bipp        bits per pixel
     * @param bips        bits per sample
     */
    static PixelStats createPixelStats(final int[] histogram, int photometric, final int byteOrder, final int bipp, final int bips) {
        // Samples a pixel, as 48 bits of 16 give 3; other sample sizes give 0, so nothing is
        // counted.
        final int samples = bips == 8 || bips == 16 ? bipp / bips : 0;
        return new PixelStats() {
            public void count(int off, byte[] row, int width) {
                // The count is also capped by what the row holds past off: 10 bytes left at 16
                // bits allow 5 samples.
                int n = Math.min(width * samples, (row.length - off) * 8 / bips);
                for (int i = 0; i < n; i++) {
                    int v;
                    if (bips == 8) {
                        v = row[off + i] & 0xFF;
                    } else {
                        int p = off + 2 * i;
                        // MM puts the high byte first, II the low byte.
                        v = byteOrder == 0x4D4D ? (row[p] & 0xFF) << 8 | row[p + 1] & 0xFF
                                : (row[p + 1] & 0xFF) << 8 | row[p] & 0xFF;
                    }
                    histogram[Math.min(v, histogram.length - 1)]++;
                }
            }
        };
    }
}
