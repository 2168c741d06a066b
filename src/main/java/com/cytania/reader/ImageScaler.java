/*
 * Shrinks or enlarges an ARGB pixel grid into a caller-supplied grid by giving each destination
 * pixel a weighted average of a block of source pixels. The constructor fixes sizes, scale
 * factors, block size and weights once, so setSourcePixels can swap in same-sized data and doScale
 * can run again without recomputing them.
 */
package com.cytania.reader;

class ImageScaler {

	int srcWidth, srcHeight;
	int[][] srcPixels;

	int destWidth, destHeight;
	int[][] destPixels;

	double[] sumBufferA;
	double[] sumBufferB;
	double[] sumBufferC;

	int kernelWidth;
	int kernelHeight;
	double[] weights;
	double weightSum;

	float scaleX;
	float scaleY;

	public ImageScaler(int[][] src, int[][] dest) {
		this.srcPixels = src;
		// Widths come from row 0, so both grids need at least one row and rows of equal length.
		srcWidth = srcPixels[0].length;
		srcHeight = srcPixels.length;

		destPixels = dest;
		destHeight = destPixels.length;
		destWidth = destPixels[0].length;

		scaleX = (float) destWidth / (float) srcWidth;
		scaleY = (float) destHeight / (float) srcHeight;

		// Block size is the rounded reciprocal of the scale, at least 2: shrinking 400 columns to
		// 100 gives scaleX 0.25 and width 4, while enlarging 100 to 200 gives 0.5, rounded to 1
		// and raised to 2.
		kernelWidth = Math.max(Math.round((1f / scaleX)), 2);
		kernelHeight = Math.max(Math.round((1f / scaleY)), 2);

		weights = new double[kernelWidth * kernelHeight];

		sumBufferA = new double[kernelWidth * kernelHeight];
		sumBufferB = new double[kernelWidth * kernelHeight];
		sumBufferC = new double[kernelWidth * kernelHeight];

		computeWeights();
	}

	void setSourcePixels(int[][] source) {
		if (srcHeight == source.length && srcWidth == source[0].length) {
			this.srcPixels = source;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int[][] doScale() {
		for (int j = 0; j < destHeight; j++) {
			for (int i = 0; i < destWidth; i++) {
				destPixels[j][i] = sampleColor(i, j);
			}
		}
		return destPixels;
	}

	// weighted average of the source pixels covered by the kernel, per channel
	int sampleColor(int x, int y) {
		// Maps the destination pixel to the block's top-left source pixel; with scaleX 0.25, x = 3
		// gives 12, so the block covers columns 12 to 15.
		int outX = (int) (x / scaleX);
		int outY = (int) (y / scaleY);

		double a = 0.0;
		double b = 0.0;
		double c = 0.0;
		double d = 0.0;

		for (int i = 0; i < kernelHeight; i++) {
			for (int j = 0; j < kernelWidth; j++) {
				int idx = (i * kernelWidth) + j;
				// Clamping repeats the last row or column when the block runs past the source
				// edge, instead of indexing out of range.
				int sampleY = Math.min(outY + i, srcPixels.length - 1);
				int sampleX = Math.min(outX + j, srcPixels[0].length - 1);
				int sampleColor = this.srcPixels[sampleY][sampleX];
				a += weights[idx] * (double) (sampleColor & 0xFF);
				b += weights[idx] * (double) ((sampleColor >> 8) & 0xFF);
				c += weights[idx] * (double) ((sampleColor >> 16) & 0xFF);
				d += weights[idx] * (double) ((sampleColor >> 24) & 0xFF);
			}
		}

		// Dividing by weightSum turns the sums into averages; every weight is positive, so each
		// channel stays within 0..255.
		int blue = ((int) (a / weightSum)) & 0xff;
		int green = ((int) (b / weightSum)) & 0xff;
		int red = ((int) (c / weightSum)) & 0xff;
		int alpha = ((int) (d / weightSum)) & 0xff;
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	void computeWeights() {
		double[] scaledKernelWidth = new double[kernelWidth];
		double[] scaledKernelHeight = new double[kernelHeight];

		for (int i = 0; i < kernelWidth; i++) {
			// Each factor is 1 plus the sine of an angle strictly between 0 and pi, so it lies in
			// (1, 2]; for width 2 both factors are 1 + sin(pi/3), about 1.87.
			scaledKernelWidth[i] = 1.f
					+ Math.sin(Math.PI / ((double) kernelWidth + 1.0) * (i + 1));
		}

		for (int i = 0; i < kernelHeight; i++) {
			scaledKernelHeight[i] = 1.f
					+ Math.sin(Math.PI / ((double) kernelHeight + 1.0) * (i + 1));
		}

		double sum = 0.0;

		for (int i = 0; i < kernelHeight; i++) {
			for (int j = 0; j < kernelWidth; j++) {
				weights[(i * kernelWidth) + j] = (scaledKernelWidth[j] + scaledKernelHeight[i]) / 2.0;
				sum += weights[(i * kernelWidth) + j];
			}
		}
		weightSum = sum;
	}
}
