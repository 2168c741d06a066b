/*
 * Converts separate C, M, Y and K byte planes into packed opaque RGB ints by inverting each colour
 * ink and subtracting black.
 */
package com.cytania.reader.eps;

import com.cytania.reader.ps6.PlanarPixelConverter;

class CmykPlanarConverter implements PlanarPixelConverter {

	/**
	 * Distance in bytes between consecutive samples within each plane.
	 */
	protected int bpp;

	public CmykPlanarConverter(int bpp) {
		this.bpp = bpp;
	}

	public int[] convert(int[] pixels, int offset, Object[] data, int lengthx) {
		byte[] c_plane = (byte[]) data[0];
		byte[] m_plane = (byte[]) data[1];
		byte[] y_plane = (byte[]) data[2];
		byte[] k_plane = (byte[]) data[3];
		int r, g, b, x, y, z, k, idx;
		for (int i = 0; i < lengthx; i++) {
			{
				// Planes are sampled at offset plus a stride of bpp, but results fill pixels from
				// index 0 upward.
				idx = offset + i * bpp;
				x = 255 - (c_plane[idx] & 0xff);
				y = 255 - (m_plane[idx] & 0xff);
				z = 255 - (y_plane[idx] & 0xff);
				k = k_plane[idx] & 0xff;
				// Example: C=0 and K=100 give 255-0-100=155; a negative difference such as 50-100
				// becomes 0.
				r = x - k > 255 ? 255 : x - k < 0 ? 0 : x - k;
				g = y - k > 255 ? 255 : y - k < 0 ? 0 : y - k;
				b = z - k > 255 ? 255 : z - k < 0 ? 0 : z - k;
				pixels[i] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return pixels;
	}
}
