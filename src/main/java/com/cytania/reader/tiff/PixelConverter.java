/*
 * Contract for turning raw pixel bytes, read from srcOff over length units, into int or byte
 * output, or for extracting one channel into byte or short arrays. It also supplies a matching
 * ColorModel and an alpha-type setting.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

public interface PixelConverter {
	int[] convert(final int[] dest, final int srcOff,
				  final byte[] source, final int length);

	byte[] convert(final byte[] dest, final int srcOff,
				   final byte source[], final int length);

	byte[] getChannel(byte[] dest, int srcOff, byte[] source, int length,
					  final int channel);

	short[] getChannel(final short[] dest, final int srcOff,
					   final byte[] source, final int length, final int channel);

	/**
	 * Get color model suitable for converted data
	 */
	public ColorModel getColorModel();

	int getAlphaType();

	void setAlphaType(int alphaType);
}
