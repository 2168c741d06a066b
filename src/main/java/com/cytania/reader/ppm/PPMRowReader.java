/*
 * Turns one row of binary PPM samples into packed opaque ARGB ints, either as full RGB or as one
 * chosen channel repeated as gray. Each pixel takes three bytes, one per sample, so a row is read
 * in one call as pixels.length * 3 bytes into a reused buffer. When maxValue is not 255, every
 * sample is rescaled to 0..255 with rounding to nearest; otherwise the bytes are packed directly.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Binary Data Format
 *
 * @see PPMReader
 */
class PPMRowReader implements RowReader {
	/**
	 * Largest sample value declared by the image; the divisor for rescaling, so it must not be
	 * zero when it differs from 255.
	 */
	int maxValue;
	/**
	 * Half of maxValue, added before dividing so the rescale rounds to nearest instead of
	 * truncating.
	 */
	int halfMax;

	/**
	 * Allocated on the first call from that call's pixels.length and reused afterwards, so every
	 * call must pass arrays of the same length.
	 */
	byte[] pixelBytes;

	public PPMRowReader(int maxValue) {
		this.maxValue = maxValue;
		this.halfMax = maxValue >> 1;
	}

	/**
	 * Fills pixels with R in bits 16-23, G in 8-15, B in 0-7 and alpha 0xff.
	 */
	public void readRow(int[] pixels, RandomAccessRO ras) throws IOException {
		if (pixelBytes == null) {
			pixelBytes = new byte[pixels.length * 3];
		}
		ras.readFully(pixelBytes);

		// The scaling loop returns when it ends, so the direct packing below runs only for 8-bit
		// samples.
		if (maxValue != 0xff) {
//Scale samples from range 0..maxValue to 8 bits per sample
			boolean firstResult = true;
			int index = 0;
			while (true) {
				if (firstResult) {
					if (index < pixels.length) {
						firstResult = false;
					} else {
						return;
					}
				} else {
					int pos = index * 3;
					int r = (pixelBytes[pos] & 0xff);
					int g = (pixelBytes[pos + 1] & 0xff);
					int b = (pixelBytes[pos + 2] & 0xff);
					// Example with maxValue 100 (halfMax 50) and a sample of 50: (50*255 + 50) /
					// 100 = 128.
					r = (r * 0xff + halfMax) / maxValue;
					g = (g * 0xff + halfMax) / maxValue;
					b = (b * 0xff + halfMax) / maxValue;
					pixels[index] = (0xff << 24) | (r << 16) | (g << 8) | b;
					firstResult = true;
					index++;
				}
			}
		}
		boolean second = true;
		int index = 0;
		while (true) {
			if (second) {
				if (index < pixels.length) {
					second = false;
				} else {
					return;
				}
			} else {
				int pos = index * 3;
				pixels[index] = (0xff << 24)
						| ((pixelBytes[pos] & 0xff) << 16)
						| ((pixelBytes[pos + 1] & 0xff) << 8)
						| (pixelBytes[pos + 2] & 0xff);
				second = true;
				index++;
			}
		}
	}

	/**
	 * Reads the whole RGB row but keeps only the sample at channelIndex (0, 1 or 2), writing it to
	 * all three color bytes to give a gray pixel.
	 */
	public void readRow(int[] pixels, int channelIndex, RandomAccessRO ras) throws IOException {
		if (pixelBytes == null) {
			pixelBytes = new byte[pixels.length * 3];
		}
		ras.readFully(pixelBytes);

		if (maxValue != 0xff) {
//Scale samples from range 0..maxValue to 8 bits per sample
			boolean firstResult = true;
			int v = 0;
			while (true) {
				if (firstResult) {
					if (v < pixels.length) {
						firstResult = false;
					} else {
						return;
					}
				} else {
					// Same rounding rescale as the RGB path, applied to the chosen channel only.
					int val = pixelBytes[v * 3 + channelIndex] & 0xff;
					val = (val * 0xff + halfMax) / maxValue;
					pixels[v] = 0xff000000 | (val << 16) | (val << 8) | val;
					firstResult = true;
					v++;
				}
			}
		}
		boolean secondResult = true;
		int v = 0;
		while (true) {
			if (secondResult) {
				if (v < pixels.length) {
					secondResult = false;
				} else {
					return;
				}
			} else {
				int val = pixelBytes[v * 3 + channelIndex] & 0xff;
				pixels[v] = 0xff000000 | (val << 16) | (val << 8) | val;
				secondResult = true;
				v++;
			}
		}
	}
}
