/*
 * Parses the global layer mask info block: a 4-byte length, then an unsigned 16-bit overlay color
 * space, four signed 16-bit color components, an opacity byte and a kind byte. After these 12
 * bytes the stream is moved to the position just after the length field plus length, so any
 * further bytes the length covers are skipped.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class GlobalLayerMaskInfo {

	int length;
	long dataOffset;

	int overlayColorSpace;
	short[] colorComponents;
	int opacity;
	int kind;

	/**
	 * Leaves every field zero and the four components zero, for use within the package without
	 * reading a stream.
	 */
	GlobalLayerMaskInfo() {
		colorComponents = new short[4];
	}

	public GlobalLayerMaskInfo(RandomAccessRO ras) throws IOException {
		colorComponents = new short[4];
		length = ras.readInt();
		// Taken after the length field, so the final seek measures length from here and not from
		// the start of the block.
		dataOffset = ras.getFilePointer();
		overlayColorSpace = ras.readUnsignedShort();
		boolean firstResult = true;
		int i = 0;
		while (true) {
			if (firstResult) {
				if (i < colorComponents.length) {
					firstResult = false;
				} else {
					break;
				}
			} else {
				colorComponents[i] = ras.readShort();
				firstResult = true;
				i++;
			}
		}
		opacity = ras.readUnsignedByte();
		kind = ras.readUnsignedByte();
		//seek to end of GlobalLayerMaskInfo
		ras.seek(dataOffset + length);
	}

	public int getLength() {
		return length;
	}

	public int getOverlayColorSpace() {
		return overlayColorSpace;
	}

	/**
	 * Returns the held array itself, so changes by the caller change this object.
	 */
	public short[] getColorComponents() {
		return colorComponents;
	}

	public int getOpacity() {
		return opacity;
	}

	public int getKind() {
		return kind;
	}
}
