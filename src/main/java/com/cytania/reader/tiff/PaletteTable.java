package com.cytania.reader.tiff;

/** The colors of a TIFF ColorMap: all reds, then all greens, then all blues, 16 bits each. */
public class PaletteTable {

    /** colors as 0x00rrggbb */
    int[] colors;

    byte[] reds, greens, blues;

    public PaletteTable(short[] colorMap) {
        // Entries past the last whole group of three are ignored.
        int n = colorMap.length / 3;
        colors = new int[n];
        reds = new byte[n];
        greens = new byte[n];
        blues = new byte[n];
        for (int i = 0; i < n; i++) {
            // Only the high byte of each 16-bit value is kept, so 0xFF00 and 0xFFFF both give
            // 0xFF.
            reds[i] = (byte) (colorMap[i] >> 8);
            greens[i] = (byte) (colorMap[n + i] >> 8);
            blues[i] = (byte) (colorMap[2 * n + i] >> 8);
            colors[i] = (reds[i] & 0xFF) << 16 | (greens[i] & 0xFF) << 8 | blues[i] & 0xFF;
        }
    }

    int getRGB(int index) {
        // An index past the table reads as black, 0.
        return index < colors.length ? colors[index] : 0;
    }

    /** channel 0 is blue, 1 green, 2 red, as ARGB pixels hold them */
    int getComponent(int index, int channel) {
        return getRGB(index) >> (channel * 8) & 0xFF;
    }
}
