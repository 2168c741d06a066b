package com.cytania.reader.ps6;

/**
 * Converts L, a, b planes, optionally preceded by alpha, to packed ARGB. hasAlpha is never read;
 * src.length decides.
 */
class LabPixelConverter implements PlanarPixelConverter {

    protected int bpp;
	boolean hasAlpha = false;

    public LabPixelConverter(int bpp) {
        this.bpp = bpp;
    }

    /**
     * Convert one row of Lab image to packed array of ARGB values
     *
     * @param buffer - destination buffer for packed array
     * @param offset - start index in channel buffers
     * @param src    - channel buffers: L, a, b, with alpha first if there are four
     * @param width  - size of image row
     * @return packed pixel array
     */
    public int[] convert(int[] buffer, int offset, Object[] src, int width) {
		if (src.length == 3) {
			byte[] L = (byte[]) src[0];
			byte[] A = (byte[]) src[1];
			byte[] B = (byte[]) src[2];
			for( int i = 0; i < width; i++) {
				int index = offset + i*bpp;
				// Stored a and b bytes are centred by subtracting 128. For example, 0x80 becomes
				// 0.
				int lab = labToRgb( 0xff & L[index], (0xff & A[index])-128, (0xff & B[index])-128);
				buffer[i] = 0xff << 24 | lab;
			}
		} else {
			byte[] a = (byte[]) src[0];
			byte[] L = (byte[]) src[1];
			byte[] A = (byte[]) src[2];
			byte[] B = (byte[]) src[3];
			for(int i = 0; i < width; i++) {
				int index = offset + i*bpp;
				int lab = labToRgb( 0xff & L[index], (0xff & A[index])-128, (0xff & B[index])-128);
				buffer[i] = (0xff & a[index])<<24 | lab;
			}
		}
		return buffer;
    }

    /** linear 0..100 to the sRGB curve */
    private static float gamma(float v) {
        v /= 100f;
        return 100f * (v <= 0.0031308f ? 12.92f * v : 1.055f * (float) Math.pow(v, 1 / 2.4) - 0.055f);
    }

    /**
     * About 0.2069, the cube root of the CIE epsilon 0.008856, used to choose the linear branch
     * when inverting f.
     */
    private static final float cubeRootThreshold = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

    /**
     * Convert to RGB value.
     */
    int labToRgb(float L, float A, float B) {
        // scale lightness to 0..100 and map a/b to a signed range
        L = L * 100.0f / 255.0f;
        A = (A <= 128.0f) ? A : (A - 256.0f);
        B = (B <= 128.0f) ? B : (B - 256.0f);

        //these values are the reference white point
        final float reference_X = 95.047f;
        final float reference_Y = 100.0f;
        final float reference_Z = 108.883f;

		//calculate the XYZ values
        float var_Y;
        float fY;
        // 8 is about 903.3 × 0.008856, the point where the Lab lightness curve switches from
        // linear to cubic.
        if (L < 8.0f) {
            var_Y = L / 903.3f;
            // 0.13793103 is 16/116 from the Lab formula.
            fY = 7.787f * var_Y + 0.13793103f;
        } else {
            fY = L / 116.0f + 0.13793103f;
            var_Y = fY * fY * fY;
        }
        final float Y = var_Y * reference_Y;

        float var_X = fY + A / 500.0f;
        float X;
        if (var_X <= cubeRootThreshold) {
            X = reference_X * (var_X - 0.13793103f) / 7.787f;
        } else {
            X = reference_X * var_X * var_X * var_X;
        }

        float var_Z = fY - B / 200.0f;
        float Z;
        if (var_Z <= cubeRootThreshold) {
            Z = reference_Z * (var_Z - 0.13793103f) / 7.787f;
        } else {
            Z = reference_Z * var_Z * var_Z * var_Z;
        }

        //calculate the RGB values
        final float var_R = 3.240479f * X - 1.537150f * Y - 0.498535f * Z;
        final float var_G = -0.969256f * X + 1.875992f * Y + 0.041556f * Z;
        final float var_B = 0.055648f * X - 0.204043f * Y + 1.057311f * Z;

        float r;
        float g;
        float b;

        //Convert to byte format
        if (var_R < 0) r = 0.0f;
        else r = gamma(var_R) * 2.55f;

        if (var_G < 0) g = 0.0f;
        else g = gamma(var_G) * 2.55f;

        if (var_B < 0) b = 0.0f;
        else b = gamma(var_B) * 2.55f;

        // Casting truncates, and anything at or above 255 is clamped to 255.
        int red = (r < 255) ? (int) r : 255;
        int green = (g < 255) ? (int) g : 255;
        int blue = (b < 255) ? (int) b : 255;

        return red << 16 | green << 8 | blue;
    }

}
