/*
 * Turns grayscale TIFF samples into packed ARGB ints for display, and copies the raw sample bytes
 * unchanged for byte and channel requests. The photometric value chosen at construction decides
 * whether each gray byte is used as is or inverted (0xff minus the byte). bpp is the byte stride
 * between pixels, and when it is 2 the second byte of each pixel becomes the alpha. Each call
 * reads only its arguments and these fields, so one instance can serve several calls.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

public class GrayPixelConverter implements PixelConverter {

	/**
	 * Bytes per pixel, used as the read stride; only the value 2 enables the alpha byte, and any
	 * other value yields opaque pixels.
	 */
	protected int bpp;
	protected int byteOrder;
	int photometric;

	/**
	 * @param bpp
	 *            bytes per pixel
	 * @param byteOrder
	 *            byte order
	 * @param photometric
	 *            photometric interpretation (0 - white is zero, otherwise black is zero)
	 */
	public GrayPixelConverter(int bpp, int byteOrder, int photometric) {
		this.bpp = bpp;
		this.byteOrder = byteOrder;
		this.photometric = photometric;
	}

	public int[] convert(int[] dest, int srcOff, byte[] source, int length) {
		if (IFDEntryMeta.debugFlag) {
			if (photometric != 0) {
				int i = 0;
				do {
					dest[i] = grayDirect(source, srcOff + i * bpp);
					i++;
				} while ((i < length));
			}
			int i = 0;
			do {
				dest[i] = grayInverted(source, srcOff + i * bpp);
				i++;
			} while ((i < length));
		} else {
			// Photometric 0 means white is zero, so the byte is inverted; every other value keeps
			// the byte as read.
			if (photometric == 0) {
				// 0-white
				for (int i = 0; i < length; i++) {
					dest[i] = grayInverted(source, srcOff + i * bpp);
				}
			} else {
				// 1-black
				for (int i = 0; i < length; i++) {
					dest[i] = grayDirect(source, srcOff + i * bpp);
				}
			}
		}
		return dest;
	}

	private int grayInverted(byte[] source, int pos) {
		// Example: byte 0x40 gives gray 0xff - 0x40 = 0xbf, so the pixel is 0xffbfbfbf; the
		// additions run before the OR, and the three shifted copies never overlap.
		int gray = 0xff - (source[pos] & 0xff);
		if (bpp != 2) {
			return 0xff000000 | (gray << 16) + (gray << 8) + gray;
		}
		// Alpha is inverted like gray, so an alpha byte of 0x00 becomes fully opaque 0xff.
		int alpha = (0xff - (source[pos + 1] & 0xff));
		return (alpha << 24) | (gray << 16) + (gray << 8) + gray;
	}

	private int grayDirect(byte[] source, int pos) {
		int gray = source[pos] & 0xff;
		if (bpp != 2) {
			return 0xff000000 | (gray << 16) + (gray << 8) + gray;
		}
		int alpha = source[pos + 1] & 0xff;
		return (alpha << 24) | (gray << 16) + (gray << 8) + gray;
	}

	/**
	 * Copies length bytes from srcOff with no inversion or alpha handling, so the output is not
	 * affected by photometric.
	 */
	public byte[] convert(byte[] dest, int srcOff, byte[] source, int length) {
		System.arraycopy(source, srcOff, dest, 0, length);
		return dest;
	}

	/**
	 * The channel index is ignored, because a gray sample has one channel and the bytes are copied
	 * as they are.
	 */
	public byte[] getChannel(byte[] dest, int srcOff, byte[] source, int length, int index) {
		System.arraycopy(source, srcOff, dest, 0, length);
		return dest;
	}

	@Override
	public short[] getChannel(short[] dest, int srcOff, byte[] source, int length, int index) {
		throw new InternalError();
	}

	@Override
	public ColorModel getColorModel() {
		return ColorModels.grayColorModel;
	}

	/**
	 * Stored for getAlphaType and never read inside this class.
	 */
	int alphaType;

	@Override
	public int getAlphaType() {
		return alphaType;
	}

	@Override
	public void setAlphaType(int alphaType) {
		this.alphaType = alphaType;
	}
}
