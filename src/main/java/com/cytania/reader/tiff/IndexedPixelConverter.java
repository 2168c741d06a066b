/*
 * Maps TIFF palette indices of 4, 8 or 16 bits to palette colours through a PaletteTable. The
 * output can be opaque ARGB ints, one byte per pixel holding the low 8 bits of the packed colour,
 * or single channel values from getComponent. The constructor builds one IndexColorModel from the
 * palette arrays, and getColorModel returns it. Every method branches on bitsPerSample, and any
 * other width throws IllegalArgumentException with the width as its message.
 * IFDEntryMeta.debugFlag switches each method to a second set of do-while loops.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

public class IndexedPixelConverter implements PixelConverter {
	int bitsPerSample;
	PaletteTable palette;
	IndexColorModel colorModel;

	public IndexedPixelConverter(int bitsPerSample, PaletteTable palette) {
		this.bitsPerSample = bitsPerSample;
		this.palette = palette;
		// The map size is palette.colors.length, and IndexColorModel throws
		// IllegalArgumentException when bitsPerSample is outside 1 to 16.
		colorModel = new IndexColorModel(bitsPerSample, palette.colors.length, palette.reds, palette.greens, palette.blues);
	}

	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	/**
	 * fills dest with ARGB data
	 */
	public int[] convert(int[] dest, int srcOff, byte[] source, int length) {

		if (IFDEntryMeta.debugFlag) {
			// 4 bits per sample
			if (bitsPerSample == 4) {
				int i = 0;
				do {
					int pos = (srcOff + i) / 2;
					dest[i] = 0xff000000 | palette.getRGB(((source[pos] >> 4) & 0xf));
					dest[i + 1] = 0xff000000 | palette.getRGB((source[pos] & 0xf));
					i += 2;
				} while (i < length);
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				int i = 0;
				do {
					int d = source[srcOff + i];
					dest[i] = 0xff000000 | palette.getRGB(d & 0xff);
					i++;
				} while (i < length);
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				int i = 0;
				do {
					int d = source[srcOff + i * 2];
					dest[i] = 0xff000000 | palette.getRGB(d & 0xff);
					i++;
				} while (i < length);
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		} else {

			// 4 bits per sample
			if (bitsPerSample == 4) {
				// Two pixels share a byte, high nibble first, and srcOff counts pixels that are
				// halved to a byte position. Example: srcOff 4 and i 2 give byte 3, whose high
				// nibble fills dest[2] and low nibble fills dest[3].
				for (int i = 0; i < length; i += 2) {
					int pos = (srcOff + i) / 2;
					dest[i] = 0xff000000 | palette.getRGB(((source[pos] >> 4) & 0xf));
					// Stops an odd length from writing past it; with length 5, the pass at i 4
					// fills only dest[4].
					if (i + 1 < length) {
						dest[i + 1] = 0xff000000 | palette.getRGB((source[pos] & 0xf));
					}
				}
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				for (int i = 0; i < length; i++) {
					// Masking with 0xff turns the signed byte into an index from 0 to 255, so byte
					// 0xff looks up entry 255 rather than -1.
					int d = source[srcOff + i];
					dest[i] = 0xff000000 | palette.getRGB(d & 0xff);
				}
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				for (int i = 0; i < length; i++) {
					// Each index takes two bytes, low byte first, and here srcOff is a byte
					// offset. Example: bytes 0x34 and 0x12 give index 0x1234.
					int d = source[srcOff + i * 2] & 0xff | (source[srcOff + i * 2 + 1] & 0xff) << 8;
					// Setting the top byte to 0xff makes every pixel opaque, whatever getRGB
					// returns.
					dest[i] = 0xff000000 | palette.getRGB(d);
				}
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		}

		return dest;
	}

	/**
	 * @param dest
	 *            - destination array
	 * @param srcOff
	 *            - offset in source data
	 * @param source
	 *            - source data
	 * @param length
	 *            - length of data to get
	 * @return destination array
	 */
	public byte[] convert(byte[] dest, int srcOff, byte[] source, int length) {

		if (IFDEntryMeta.debugFlag) {
			// 4 bits per sample
			if (bitsPerSample == 4) {
				int i = 0;
				do {
					int pos = (srcOff + i) / 2;
					dest[i] = (byte) (palette.getRGB(((source[pos] >> 4) & 0xf)) & 0xff);
					dest[i + 1] = (byte) (palette.getRGB((source[pos] & 0xf)) & 0xff);
					i += 2;
				} while (i < length);
			} else if (bitsPerSample == 8) {
				int i = 0;
				do {
					int d = source[srcOff + i];
					dest[i] = (byte) (palette.getRGB(d & 0xff) & 0xff);
					i++;
				} while (i < length);
			} else if (bitsPerSample == 16) {
				int i = 0;
				do {
					int d = source[srcOff + i * 2];
					dest[i] = (byte) (palette.getRGB(d & 0xff) & 0xff);
					i++;
				} while (i < length);
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		} else {
			// 4 bits per sample
			if (bitsPerSample == 4) {
				// Same unpacking as the ARGB conversion, but each byte keeps only the lowest 8
				// bits of the value getRGB returns.
				for (int i = 0; i < length; i += 2) {
					int pos = (srcOff + i) / 2;
					dest[i] = (byte) (palette.getRGB(((source[pos] >> 4) & 0xf)) & 0xff);
					if (i + 1 < length) {
						dest[i + 1] = (byte) (palette.getRGB((source[pos] & 0xf)) & 0xff);
					}
				}
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				for (int i = 0; i < length; i++) {
					int d = source[srcOff + i];
					dest[i] = (byte) (palette.getRGB(d & 0xff) & 0xff);
				}
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				for (int i = 0; i < length; i++) {
					int d = source[srcOff + i * 2] & 0xff | (source[srcOff + i * 2 + 1] & 0xff) << 8;
					// The 0xff mask followed by the byte cast keeps bits 0 to 7 of the packed
					// colour and drops the rest.
					dest[i] = (byte) (palette.getRGB(d) & 0xff);
				}
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		}
		return dest;
	}

	/**
	 * Pixels are unpacked as in convert, and each value is looked up with palette.getComponent for
	 * the given channel index.
	 */
	public byte[] getChannel(byte[] dest, int srcOff, byte[] source, int length, int index) {
		if (IFDEntryMeta.debugFlag) {
			if (index > 2) {
				System.arraycopy(source, srcOff, dest, 0, length);
				return dest;
			}
			// 4 bits per sample
			if (bitsPerSample == 4) {
				int i = 0;
				do {
					int pos = (srcOff + i) / 2;
					dest[i] = (byte) (palette.getComponent(((source[pos] >> 4) & 0xf), index) & 0xff);
					dest[i + 1] = (byte) (palette.getComponent((source[pos] & 0xf), index) & 0xff);
					i += 2;
				} while (i < length);
			} else if (bitsPerSample == 8) {
				int i = 0;
				do {
					int d = source[srcOff + i];
					dest[i] = (byte) (palette.getComponent(d & 0xff, index) & 0xff);
					i++;
				} while (i < length);
			} else if (bitsPerSample == 16) {
				int i = 0;
				do {
					int d = source[srcOff + i * 2];
					dest[i] = (byte) (palette.getComponent(d & 0xff, index) & 0xff);
					i++;
				} while (i < length);
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		} else {
			// For channel indices above 2, the source bytes are copied as they are, with no
			// palette lookup.
			if (index > 2) {
				System.arraycopy(source, srcOff, dest, 0, length);
				return dest;
			}
			// 4 bits per sample
			if (bitsPerSample == 4) {
				// Same nibble rule as in convert: srcOff is in pixels, and the i + 1 check handles
				// an odd length.
				for (int i = 0; i < length; i += 2) {
					int pos = (srcOff + i) / 2;
					dest[i] = (byte) (palette.getComponent(((source[pos] >> 4) & 0xf), index) & 0xff);
					if (i + 1 < length) {
						dest[i + 1] = (byte) (palette.getComponent((source[pos] & 0xf), index) & 0xff);
					}
				}
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				for (int i = 0; i < length; i++) {
					int d = source[srcOff + i];
					dest[i] = (byte) (palette.getComponent(d & 0xff, index) & 0xff);
				}
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				for (int i = 0; i < length; i++) {
					// The little-endian 16-bit index is rebuilt the same way as in convert before
					// the component lookup.
					int d = source[srcOff + i * 2] & 0xff | (source[srcOff + i * 2 + 1] & 0xff) << 8;
					dest[i] = (byte) (palette.getComponent(d, index) & 0xff);
				}
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		}
		return dest;
	}

	/**
	 * @param dest
	 *            - destination array
	 * @param srcOff
	 *            - offset in source data
	 * @param source
	 *            - source data
	 * @param length
	 *            - length of data to get
	 * @param index
	 *            - channel index
	 * @return destination array
	 */
	@Override
	public short[] getChannel(short[] dest, int srcOff, byte[] source, int length, int index) {
		// Unlike the byte version, there is no raw copy for a high index, so every index goes to
		// getComponent. Because of the 0xff mask, each short holds only 0 to 255.
		if (IFDEntryMeta.debugFlag) {
			// 4 bits per sample
			if (bitsPerSample == 4) {
				int i = 0;
				do {
					int pos = (srcOff + i) / 2;
					dest[i] = (short) (palette.getComponent(((source[pos] >> 4) & 0xf), index) & 0xff);
					dest[i + 1] = (short) (palette.getComponent((source[pos] & 0xf), index) & 0xff);
					i += 2;
				} while (i < length);
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				int i = 0;
				do {
					int d = source[srcOff + i];
					dest[i] = (short) (palette.getComponent(d & 0xff, index) & 0xff);
					i++;
				} while (i < length);
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				int i = 0;
				do {
					int d = source[srcOff + i * 2];
					dest[i] = (short) (palette.getComponent(d & 0xff, index) & 0xff);
					i++;
				} while (i < length);
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		} else {
			// 4 bits per sample
			if (bitsPerSample == 4) {
				// srcOff is a pixel count that is halved to find the byte, and the high nibble is
				// taken before the low one.
				for (int i = 0; i < length; i += 2) {
					int pos = (srcOff + i) / 2;
					dest[i] = (short) (palette.getComponent(((source[pos] >> 4) & 0xf), index) & 0xff);
					if (i + 1 < length) {
						dest[i + 1] = (short) (palette.getComponent((source[pos] & 0xf), index) & 0xff);
					}
				}
				// 8 bits per sample
			} else if (bitsPerSample == 8) {
				for (int i = 0; i < length; i++) {
					int d = source[srcOff + i];
					dest[i] = (short) (palette.getComponent(d & 0xff, index) & 0xff);
				}
				// 16 bits per sample
			} else if (bitsPerSample == 16) {
				for (int i = 0; i < length; i++) {
					// Two source bytes per pixel, low byte first, so srcOff is a byte offset in
					// this branch.
					int d = source[srcOff + i * 2] & 0xff | (source[srcOff + i * 2 + 1] & 0xff) << 8;
					dest[i] = (short) (palette.getComponent(d, index) & 0xff);
				}
			} else {
				throw new IllegalArgumentException(String.valueOf(bitsPerSample));
			}
		}
		return dest;
	}

	/**
	 * Set and read only through the two accessors below, and no conversion here uses it.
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
