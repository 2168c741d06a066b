package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Layer record of the layer info section: rectangle, channels and name.
 */
class Layer {

	static class Channel {
		/**
		 * 0.. color channels, -1 transparency mask, -2 user supplied layer mask
		 */
		int id;
		/**
		 * length of the channel data, including its compression field
		 */
		long length;
	}

	int top, left, bottom, right;
	int channelCount;
	Channel[] channels;
	String name = "";

	public Layer(RandomAccessRO ras) throws IOException {
		top = ras.readInt();
		left = ras.readInt();
		bottom = ras.readInt();
		right = ras.readInt();
		channelCount = ras.readUnsignedShort();
		channels = new Channel[channelCount];
		for (int i = 0; i < channelCount; i++) {
			channels[i] = new Channel();
			channels[i].id = ras.readShort();
			// Unsigned 32-bit value kept in a long, so lengths of 2 GB and more do not turn
			// negative.
			channels[i].length = ras.readInt() & 0xffffffffL;
		}
		// '8BIM', blend mode key, opacity, clipping, flags, filler
		ras.readFully(new byte[12]);
		long extraLength = ras.readInt() & 0xffffffffL;
		// Taken before the sub-blocks are read, so the seek below lands after the extra data
		// however much of it was parsed.
		long extraEnd = ras.getFilePointer() + extraLength;
		// Without extra data the name stays empty.
		if (extraLength > 0) {
			new DataBlock(ras); // layer mask data
			new DataBlock(ras); // layer blending ranges
			// Pascal string, padded to a multiple of 4 bytes
			int nameLength = ras.readUnsignedByte();
			// The padding after the name is not read; the seek to extraEnd passes over it.
			byte[] b = new byte[nameLength];
			ras.readFully(b);
			name = new String(b, "ISO-8859-1");
		}
		// the additional layer information blocks are skipped
		ras.seek(extraEnd);
	}

	public long getChannelLength(int c) {
		return channels[c].length;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public int getChannelID(int i) {
		return channels[i].id;
	}
}
