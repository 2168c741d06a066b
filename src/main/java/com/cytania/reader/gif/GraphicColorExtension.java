/*
 * Parses a GIF Graphic Control Extension starting right after its label. It reads the block size,
 * a packed flag byte, a 16-bit delay, a transparent color index, and a trailing terminator that
 * must be zero. The accessors decode the packed byte: disposal method from bits 2-4, user-input
 * flag from bit 1, and transparency flag from bit 0.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * GIF89a Graphic Control Extension <br>
 * Implements a part of {@link GIFExtensionBlock} interface
 */
public class GraphicColorExtension implements GIFExtensionBlock {
	/**
	 * These values are the ones getDisposalMethod can return. Values 4 to 7 fit in the three bits
	 * but have no named constant here.
	 */
	public static final int DISPOSAL_UNDEFINED = 0;

	public static final int DISPOSAL_NO_DISPOSE = 1;

	public static final int DISPOSAL_RESTORE_BACKGROUND = 2;

	public static final int DISPOSAL_RESTORE_PREVIOUS = 3;

	int blockSize;

	int packedFields;

	int delayTime;

	int transparentColorIndex;

	RandomAccessRO source;

	long offset;

	GraphicColorExtension(RandomAccessRO source, long offset)
			throws IOException {
		this.source = source;
		this.offset = offset;

		readBlock(source, offset);
	}

	private void readBlock(RandomAccessRO source, long offset)
			throws IOException {
		source.seek(offset);

		blockSize = source.read();
		packedFields = source.read();
		// Masking with 0xffff makes the delay unsigned, in the range 0..65535, instead of a
		// negative short.
		delayTime = source.readShort() & 0xffff;
		transparentColorIndex = source.read();

		// A non-zero byte here means the block does not end where the fixed layout expects, so
		// parsing fails rather than misreading the following data.
		if (source.read() != 0) {
			throw new IOException(errorMessage);
		}
	}

	public int getDisposalMethod() {
		// Example: packedFields 0x09 gives (0x09 & 0x1C) >> 2 = 2, which is
		// DISPOSAL_RESTORE_BACKGROUND. Bit 0 is also set in that value, so useTransparentColor
		// returns true.
		return (packedFields & 0x1C) >> 2;
	}

	public boolean isUserInputRequired() {
		return (packedFields & 0x02) != 0;
	}

	public boolean useTransparentColor() {
		return (packedFields & 0x01) != 0;
	}

	public int getExtensionType() {
		return GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION;
	}
	
	public int getDelayTime(){
		return delayTime;
	}

	public int getTransparentColorIndex(){
		return transparentColorIndex;
	}
	private static String errorMessage = "".intern();
	static {
		char[] chars = errorMessage.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 113;
			}
			chars[i] ^= key;
		}
		errorMessage = new String(chars).intern();
	}
}
