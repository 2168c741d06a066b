/*
 * Converts between RGB and a float luma/chroma triple whose chroma is centred on zero, with no 128
 * offset. Forward methods take separate channels or packed 0xRRGGBB ints and either allocate the
 * result or fill a caller array. Reverse methods truncate to int and clamp each channel to 0..255,
 * then return an array, pack opaque ARGB or fill a four-slot array; the diff variants first
 * subtract the channels from a reference value.
 */
package com.cytania.reader.jpeg;

final class ColorConverter {

    /**
     * The luma weights sum to 1.0, so grey inputs give a Y equal to the grey level.
     */
    public final static float C_RED = 0.2989f;
    public final static float C_GREEN = 0.5866f;
    public final static float C_BLUE = 0.1145f;

    public static float[] rgb2ycc(int r, int g, int b) {
        float dY = C_RED * r + C_GREEN * g + C_BLUE * b;
        // Example: pure red (255,0,0) gives Y≈76.2 and Cr≈(255-76.2)/1.4022≈127.5; ycc2rgb inverts
        // this with the same 1.4022 factor.
        float dCr = (r - dY) / 1.4022f;
        float dCb = (b - dY) / 1.7710f;
        // The order is Y, Cr, Cb, matching the y, cr, cb parameters of ycc2rgb.
        return new float[]{dY, dCr, dCb};
    }

    public static float[] rgb2ycc(int c) {
        // Alpha bits 24..31 are ignored.
        int r = (c >> 16) & 0xff;
        int g = (c >> 8) & 0xff;
        int b = (c) & 0xff;

        float dY = C_RED * r + C_GREEN * g + C_BLUE * b;
        float dCr = (r - dY) / 1.4022f;
        float dCb = (b - dY) / 1.7710f;
        return new float[]{dY, dCr, dCb};
    }

    public static float rgb2y(int r, int g, int b) {
        return C_RED * r + C_GREEN * g + C_BLUE * b;
    }

    public static float rgb2y(int c) {
        int r = (c >> 16) & 0xff;
        int g = (c >> 8) & 0xff;
        int b = (c) & 0xff;
        return C_RED * r + C_GREEN * g + C_BLUE * b;
    }

    /**
     * Writes into result, which needs at least three slots, and returns it, avoiding an allocation
     * per pixel.
     */
    public static float[] rgb2ycc(float[] result, int r, int g, int b) {
        float dY = C_RED * r + C_GREEN * g + C_BLUE * b;
        float dCr = (r - dY) / 1.4022f;
        float dCb = (b - dY) / 1.7710f;
        result[0] = dY;
        result[1] = dCr;
        result[2] = dCb;
        return result;
    }

    public static float[] rgb2ycc(float[] result, int c) {
        int r = (c >> 16) & 0xff;
        int g = (c >> 8) & 0xff;
        int b = (c) & 0xff;

        float dY = C_RED * r + C_GREEN * g + C_BLUE * b;
        float dCr = (r - dY) / 1.4022f;
        float dCb = (b - dY) / 1.7710f;
        result[0] = dY;
        result[1] = dCr;
        result[2] = dCb;
        return result;
    }

    public static int[] ycc2rgb(float y, float cr, float cb) {
        // Casts truncate toward zero before clamping.
        int r = (int) (y + 1.4022f * cr);
        int b = (int) (y + 1.772f * cb);
        int g = (int) (y - 0.34414 * cb - 0.71414 * cr);

        if (r > 255) r = 255;
        else if (r < 0) r = 0;

        if (g > 255) g = 255;
        else if (g < 0) g = 0;

        if (b > 255) b = 255;
        else if (b < 0) b = 0;
        return new int[]{r, g, b};
    }


    public static int ycc2rgbInt(float y, float cr, float cb) {
        // Inputs are clamped first, y to 0..255 and chroma to -128..127; for example, y=300 with
        // zero chroma yields 0xFFFFFFFF.
        y = y > 255 ? 255 : y < 0 ? 0 : y;
        cr = cr > 127 ? 127 : cr < -128 ? -128 : cr;
        cb = cb > 127 ? 127 : cb < -128 ? -128 : cb;
        int r = (int) (y + 1.4022f * cr);
        int b = (int) (y + 1.772f * cb);
        int g = (int) (y - 0.34414 * cb - 0.71414 * cr);

        if (r > 255) r = 255;
        else if (r < 0) r = 0;

        if (g > 255) g = 255;
        else if (g < 0) g = 0;

        if (b > 255) b = 255;
        else if (b < 0) b = 0;

        return 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }

    /**
     * Converts YCbCr to ARGB, inverting each channel against diff.
     */
    static int ycc2rgbDiff(float y, float cb, float cr, int diff) {
        // Takes cb before cr, unlike the other methods. All inputs and each channel are clamped to
        // -128..127 and subtracted from diff, then clamped to 0..255; for example, diff=127 with
        // y, cb and cr all 0 gives grey 127.
        y = y > 127 ? 127 : y < -128 ? -128 : y;
        cb = cb > 127 ? 127 : cb < -128 ? -128 : cb;
        cr = cr > 127 ? 127 : cr < -128 ? -128 : cr;
        diff = diff > 127 ? 127 : diff < -128 ? -128 : diff;
        int r = (int) (y + 1.4022f * cr);
        int b = (int) (y + 1.772f * cb);
        int g = (int) (y - 0.34414 * cb - 0.71414 * cr);

        r = diff - (r > 127 ? 127 : r < -128 ? -128 : r);
        g = diff - (g > 127 ? 127 : g < -128 ? -128 : g);
        b = diff - (b > 127 ? 127 : b < -128 ? -128 : b);

        if (r > 255) r = 255;
        else if (r < 0) r = 0;

        if (g > 255) g = 255;
        else if (g < 0) g = 0;

        if (b > 255) b = 255;
        else if (b < 0) b = 0;

        return 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }

    public static void cmyc2rgbInt(float y, float cr, float cb, int diff, int[] result) {
        int r = (int) (y + 1.4022f * cr);
        int b = (int) (y + 1.772f * cb);
        int g = (int) (y - 0.34414 * cb - 0.71414 * cr);

        // Equivalent to r + 255 - diff; for example, diff=255, y=200 and zero chroma keep 200.
        // result needs four slots, and its fourth is set to 0.
        r = 255 - (diff - r);
        g = 255 - (diff - g);
        b = 255 - (diff - b);

        if (r > 255) r = 255;
        else if (r < 0) r = 0;

        if (g > 255) g = 255;
        else if (g < 0) g = 0;

        if (b > 255) b = 255;
        else if (b < 0) b = 0;
        result[0] = r;
        result[1] = g;
        result[2] = b;
        result[3] = 0;
    }

    public static void cmyc2rgbInt2(float y, float cr, float cb, int diff, int[] result) {
        int r = (int) (y + 1.4022f * cr);
        int b = (int) (y + 1.772f * cb);
        int g = (int) (y - 0.34414 * cb - 0.71414 * cr);

        // The same diff=255, y=200 example gives 55 here.
        r = (diff - r);
        g = (diff - g);
        b = (diff - b);

        if (r > 255) r = 255;
        else if (r < 0) r = 0;

        if (g > 255) g = 255;
        else if (g < 0) g = 0;

        if (b > 255) b = 255;
        else if (b < 0) b = 0;

        result[0] = r;
        result[1] = g;
        result[2] = b;
        result[3] = 0;
    }
}
