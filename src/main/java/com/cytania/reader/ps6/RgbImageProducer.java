/*
 * Hands an image stored as interleaved 8-bit RGB bytes to AWT image consumers, all fully opaque.
 * Each consumer call converts the rows one at a time into a one-row pixels array and passes each
 * row on synchronously, then reports the image as complete. No list of consumers is kept, so each
 * call produces the whole image again.
 */
package com.cytania.reader.ps6;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

class RgbImageProducer implements ImageProducer {

	int width;
	int height;
	int scanlineStride;
	byte[] data;
	int[] pixels;

	public RgbImageProducer(int width, int height, int scanlineStride, byte[] data) {
		this.width = width;
		this.height = height;
		this.scanlineStride = scanlineStride;
		this.data = data;
		// One row's worth of ints, reused for every row of every consumer call.
		this.pixels = new int[this.width];
	}

	// Consumers are not registered
	public boolean isConsumer(ImageConsumer consumer) {
		return false;
	}

	// Don't react
	public void removeConsumer(ImageConsumer consumer) {
	}

	// Set pixels immediately
	public void addConsumer(ImageConsumer consumer) {
		ColorModel cm = ColorModel.getRGBdefault();
		consumer.setDimensions(width, height);
		consumer.setColorModel(cm);
		for (int y = 0; y < height; y++) {
			// scanlineStride is in bytes, so with stride 30, row 2 starts at byte 60.
			convertRgbRow(pixels, y * scanlineStride, this.data, width);
			consumer.setPixels(0, y, width, 1, cm, pixels, 0, width);
		}
		consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}

	// the same as addConsumer
	public void startProduction(ImageConsumer consumer) {
		addConsumer(consumer);
	}

	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		addConsumer(consumer);
	}

	/**
	 * Convert from RGB row to packed pixel row
	 */
	static void convertRgbRow(int[] buffer, int off, byte[] channelBuffer, int length) {
		for (int i = 0; i < length; i++) {
			// Each pixel takes three bytes, so pixel i of a row begins at off + 3*i.
			int f = off + i * 3;
			buffer[i] = 0xff << 24 | (0xff & channelBuffer[f]) << 16 | (0xff & channelBuffer[f + 1]) << 8 | (0xff & channelBuffer[f + 2]);
		}
	}

	public int[] getAsArray() {
		int[] pixels = new int[width * height];
		// Converts the whole image as one long row from offset 0, which reads rows as packed back
		// to back at width*3 bytes each.
		convertRgbRow(pixels, 0, this.data, pixels.length);
		return pixels;
	}

}
