package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Logical Screen Descriptor for GIF Fields: <br>
 * 2 bytes canvas width <br>
 * 2 bytes canvas height <br>
 * 1 byte packed fields: (bit0-2 = number of bits per Pixel - 1; bit3 = palettes
 * must be sorted flag; bit4-6 = color resolution; bit7 = use Global Color Table
 * flag) <br>
 * 1 byte background color index <br>
 * 1 byte pixel aspect ratio = Actual Ratio = (<code>pixelAspectRatio</code> +
 * 15) / 64
 * 
 */
public class ScreenDescriptor {
	static int globalTableMask = 0x80;

	static int colorResolutionMask = 0x70;

	static int sortedMask = 0x08;

	static int colorSizeMask = 0x07;

	int width;

	int height;

	int packedFields;

	int backgroundIndex;

	int aspectRatio;

	public ScreenDescriptor(RandomAccessRO source, long offset)
			throws IOException {
		source.seek(offset);

		width = source.readShort() & 0xffff;
		height = source.readShort() & 0xffff;
		packedFields = source.read();
		backgroundIndex = source.read();
		aspectRatio = source.read();
	}

	public boolean hasGlobalColorTable() {
		return (packedFields & globalTableMask) != 0;
	}

	/**
	 * @return number of bits of the color resolution; min =
	 *         <code>1</code>, max = <code>8</code>
	 */
	public int getColorResolution() {
		return ((packedFields & colorResolutionMask) >>> 4) + 1;
	}

	/**
	 * @return <code>true</code> if the Global Color Table is sorted
	 */
	public boolean isColorTableSorted() {
		return (packedFields & sortedMask) != 0;
	}

	/**
	 * @return size of the Global Color Table (= 2 &lt;&lt; (packed fields bits 0-2))
	 */
	public int getColorMapSize() {
		int bpp = packedFields & colorSizeMask;
		return 2 << bpp;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBackground() {
		return backgroundIndex;
	}

	/**
	 * @return the Pixel Aspect Ratio as (aspect ratio byte + 15) / 64, a value
	 *         between 0 and 4
	 */
	public int getPixelAspectRatio() {
		return (aspectRatio + 15) / 64;
	}
}
