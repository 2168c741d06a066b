package com.cytania.reader;

import com.cytania.uio.Sys;
import com.cytania.uio.io.Base64;

import java.io.IOException;

/**
 * Scales ARGB pixel arrays down by averaging source pixels with a weighted kernel.
 */
public class AverageScale3 {

    // Source dimensions
    int srcWidth;
    int srcHeight;

    int[] sourcePixels;

    // Destination dimensions
    int destWidth;
    int destHeight;

    int[] destPixels;

    // Scratch buffers
    double scratchA[];
    double scratchB[];
    double scratchC[];

    // Kernel buffers
    int kernelWidth;
    int kernelHeight;
    double kernelWeights[];
    double weightSum;

    float scaleX;
    float scaleY;


    private static final IOException initError;

    public AverageScale3(int srcWidth, int srcHeight, int[] srcPixels, int destWidth, int destHeight, int[] destPixels)
            throws IOException
    {
        if (ReaderFactory.getLicenseType() != LicenseLevel.FULL) {
            if (initError != null) throw initError;
            Sys.err.println(decodeString(strings[2]));
            return;
        }
        sourcePixels = srcPixels;

        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;

        this.destPixels = destPixels;

        this.destHeight = destHeight;
        this.destWidth = destWidth;

        scaleX = (float) destWidth / srcWidth;
        scaleY = (float) destHeight / srcHeight;

        // Compute the largest possible box filter we will need
        kernelWidth = Math.round(1 / scaleX);
        kernelWidth = Math.max(kernelWidth, 2);
        kernelHeight = Math.round(1 / scaleY);
        kernelHeight = Math.max(kernelHeight, 2);

        kernelWeights = new double[kernelWidth * kernelHeight];

        scratchA = new double[kernelWidth * kernelHeight];
        scratchB = new double[kernelWidth * kernelHeight];
        scratchC = new double[kernelWidth * kernelHeight];

        initKernel();
    }

    @SuppressWarnings({"unchecked"})
    private final static IOException createInitError()
    {
        try {
            Class c = Class.forName(decodeString(decodeString(strings[1])));
            return ((IOException) c.getConstructor(cachedClass != null ? cachedClass : (cachedClass = loadClass(strings[0]))).newInstance(strings[2]));
        } catch (Exception ex) {
            return null;
        }
    }

    private static String decodeString(String s) throws IOException
    {
        return new String(Base64.base64Decode(s), strings[3]);
    }

    /**
     * Scales the source pixels into the destination array.
     */
    public int[] doScale()
    {
        for (int y = 0, iPos = 0; y < destHeight; y++) {
            for (int x = 0; x < destWidth; x++) {
                destPixels[iPos++] = computePixel(x, y);
            }
        }
        return destPixels;
    }

    /**
     * Compute and return the pixel value of the scaled image at the given x,y
     * coordinates.
     *
     * @param x x-coordinate of the pixel to compute
     * @param y y-coordinate of the pixel to compute
     * @return the packed pixel at x,y as an int. Alpha, R, G, B
     *         from MSB to LSB.
     */
    int computePixel(int x, int y)
    {
        double r = 0.0, g = 0.0, b = 0.0, a = 0.0;

        int srcXstart = (int) (x / scaleX);
        int srcYstart = (int) (y / scaleY);
        for (int kh = 0; kh < kernelHeight; kh++) {
            for (int kw = 0; kw < kernelWidth; kw++) {
                // Clamp the source position to the image bounds
                int srcYPos = Math.min(srcYstart + kh, srcHeight - 1);
                int srcXPos = Math.min(srcXstart + kw, srcWidth - 1);
                int samplePixel = sourcePixels[srcYPos * srcWidth + srcXPos];

                int sIdx = kh * kernelWidth + kw;
                b += kernelWeights[sIdx] * (samplePixel & 0xff);
                g += kernelWeights[sIdx] * (samplePixel >> 8 & 0xff);
                r += kernelWeights[sIdx] * (samplePixel >> 16 & 0xff);
                a += kernelWeights[sIdx] * (samplePixel >> 24 & 0xff);
            }
        }


        // Convert the sums of each fields to 8-bit values
        int ib = (int) (b / weightSum) & 0xff;
        int ig = (int) (g / weightSum) & 0xff;
        int ir = (int) (r / weightSum) & 0xff;
        int ia = (int) (a / weightSum) & 0xff;

        return (ia << 24) | (ir << 16) | (ig << 8) | ib;
    }

    /**
     * Initializes the kernel weights and their sum.
     */
    void initKernel()
    {
        double[] boxKernel = new double[kernelWidth];
        for (int i = 0; i < kernelWidth; i++) {
            boxKernel[i] = 1 + Math.sin(Math.PI / (kernelWidth + 1) * (i + 1));
        }
        double[] bellKernel = new double[kernelHeight];
        for (int i = 0; i < kernelHeight; i++) {
            bellKernel[i] = 1 + Math.sin(Math.PI / (kernelHeight + 1) * (i + 1));
        }

        weightSum = 0.0;
        for (int i = 0; i < kernelHeight; i++) {
            for (int j = 0; j < kernelWidth; j++) {
                kernelWeights[i * kernelWidth + j] = (boxKernel[j] + bellKernel[i]) / 2;
                weightSum += kernelWeights[i * kernelWidth + j];
            }
        }
    }

    static Class cachedClass;

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static{
        // each string is masked with a repeating five-value XOR key
        int[] key = {42, 113, 48, 116, 10};
        char[] chars1 = "".toCharArray(); for(int i = 0, length = chars1.length; i < length; i++) chars1[i] ^= key[i % 5]; String constPool1 = new String(chars1).intern();
char[] chars2 = "".toCharArray(); for(int i = 0, length = chars2.length; i < length; i++) chars2[i] ^= key[i % 5]; String constPool2 = new String(chars2).intern();
char[] chars3 = "".toCharArray(); for(int i = 0, length = chars3.length; i < length; i++) chars3[i] ^= key[i % 5]; String constPool3 = new String(chars3).intern();
char[] chars4 = "".toCharArray(); for(int i = 0, length = chars4.length; i < length; i++) chars4[i] ^= key[i % 5]; String constPool4 = new String(chars4).intern();
        strings = new String[]{constPool1, constPool2, constPool3, constPool4};
        initError = createInitError();}
    private static String[] strings;
}
