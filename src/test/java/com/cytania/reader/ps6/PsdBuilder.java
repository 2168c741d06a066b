package com.cytania.reader.ps6;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes small PSD files for the tests.
 */
public class PsdBuilder {

	/**
	 * A whole PSD: the planes are the composite's channels, rows of (w * depth + 7) / 8 bytes each.
	 */
	public static byte[] psd(int mode, int depth, int w, int h, byte[] colorData, byte[] resources, byte[] layerSection,
			boolean rle, byte[]... planes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Signature, version 1 and six reserved zero bytes.
		out.writeInt(0x38425053);
		out.writeShort(1);
		out.write(new byte[6]);
		// The channel count is the number of planes, so every channel needs a plane.
		out.writeShort(planes.length);
		out.writeInt(h);
		out.writeInt(w);
		out.writeShort(depth);
		out.writeShort(mode);
		// Sections in their fixed order; a null section is written as a zero length.
		block(out, colorData);
		block(out, resources);
		block(out, layerSection);
		// One compression flag covers all composite planes.
		out.writeShort(rle ? 1 : 0);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// With RLE all row byte counts of all channels come before any row data, so the data is
		// gathered apart and written after the loop.
		for (byte[] plane : planes) {
			out.write(channel(data, plane, h, rle));
		}
		out.write(data.toByteArray());
		return bytes.toByteArray();
	}

	/** An 8BIM image resource block with an empty name. */
	public static byte[] irb(int id, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x3842494D);
		out.writeShort(id);
		// An empty name: its zero length byte plus a pad byte to an even size.
		out.writeShort(0);
		out.writeInt(data.length);
		out.write(data);
		// The data is padded to an even size while the size field keeps the odd length.
		if (data.length % 2 != 0) {
			out.write(0);
		}
		return bytes.toByteArray();
	}

	/**
	 * The layer and mask section of one layer of 8-bit channels.
	 *
	 * @param rect  top, left, bottom, right
	 * @param ids   the channel IDs
	 * @param count the layer count written (negative when the merged image has alpha)
	 */
	public static byte[] layerSection(int[] rect, String name, int[] ids, byte[][] planes, boolean rle, int count)
			throws IOException {
		// The plane must hold this many rows.
		int h = rect[2] - rect[0];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Written as a signed short, so a negative count stays negative.
		out.writeShort(count);
		for (int r : rect) {
			out.writeInt(r);
		}
		out.writeShort(ids.length);
		ByteArrayOutputStream channelData = new ByteArrayOutputStream();
		for (int c = 0; c < ids.length; c++) {
			ByteArrayOutputStream channel = new ByteArrayOutputStream();
			DataOutputStream cout = new DataOutputStream(channel);
			// Unlike the composite, each layer channel carries its own flag, counts and rows
			// together.
			cout.writeShort(rle ? 1 : 0);
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			cout.write(channel(rows, planes[c], h, rle));
			cout.write(rows.toByteArray());
			out.writeShort(ids[c]);
			// The length includes the 2-byte compression flag.
			out.writeInt(channel.size());
			channelData.write(channel.toByteArray());
		}
		out.writeBytes("8BIMnorm");
		// Opacity 255, then clipping, flags and filler as zero.
		out.write(new byte[]{(byte) 255, 0, 0, 0});
		// The length byte and the name padded to a multiple of 4, e.g. "L1" takes 4 bytes.
		byte[] pascal = new byte[(name.length() + 4) / 4 * 4];
		pascal[0] = (byte) name.length();
		System.arraycopy(name.getBytes("ISO-8859-1"), 0, pascal, 1, name.length());
		// The extra data: the two empty length fields below plus the name.
		out.writeInt(8 + pascal.length);
		out.writeInt(0); // layer mask data
		out.writeInt(0); // blending ranges
		out.write(pascal);
		out.write(channelData.toByteArray());
		// The layer info is padded to an even size.
		if (bytes.size() % 2 != 0) {
			out.write(0);
		}
		ByteArrayOutputStream section = new ByteArrayOutputStream();
		DataOutputStream sout = new DataOutputStream(section);
		block(sout, bytes.toByteArray());
		// The section is the length-prefixed layer info followed by an empty global mask.
		sout.writeInt(0); // global layer mask info
		return section.toByteArray();
	}

	private static void block(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data == null ? 0 : data.length);
		if (data != null) {
			out.write(data);
		}
	}

	/**
	 * Returns the plane raw, or for RLE its row byte counts, with the PackBits rows (literal runs) added to data.
	 */
	private static byte[] channel(ByteArrayOutputStream data, byte[] plane, int h, boolean rle) throws IOException {
		if (!rle) {
			return plane;
		}
		// The plane must divide evenly into h rows.
		int rowBytes = plane.length / h;
		ByteArrayOutputStream countBytes = new ByteArrayOutputStream();
		DataOutputStream counts = new DataOutputStream(countBytes);
		for (int y = 0; y < h; y++) {
			int start = data.size();
			// Literal runs of at most 128 bytes, each headed by its length minus one.
			for (int x = 0; x < rowBytes; x += 128) {
				int n = Math.min(128, rowBytes - x);
				data.write(n - 1);
				data.write(plane, y * rowBytes + x, n);
			}
			// Each row's count holds all its run headers and bytes.
			counts.writeShort(data.size() - start);
		}
		return countBytes.toByteArray();
	}
}
