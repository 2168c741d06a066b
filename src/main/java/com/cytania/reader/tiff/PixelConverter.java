package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

public interface PixelConverter {
	int[] convert(final int[] data, final int alphaLineShift,
				  final byte[] alphaData, final int alphaOffset);

	byte[] convert(final byte[] data, final int alphaLineShift,
				   final byte alphaData[], final int alphaOffset);

	byte[] getChannel(byte[] data, int shift, byte[] output, int outputOffset,
					  final int channelNum);

	short[] getChannel(final short[] data, final int shift,
					   final byte[] alphaData, final int alOffset, final int channelNum);

	/**
	 * Get color model suitable for converted data
	 */
	public ColorModel getColorModel();

	int getAlphaType();

	void setAlphaType(int alphaType);
}
