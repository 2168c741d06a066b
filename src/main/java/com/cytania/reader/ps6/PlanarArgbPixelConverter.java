/*
 * Packs one row of four planar byte channels, taken as red, green, blue, then alpha, into ARGB
 * ints. Unlike the RGB converter, alpha comes last here.
 */
package com.cytania.reader.ps6;

class PlanarArgbPixelConverter implements PlanarPixelConverter {

	protected int bpp;

	public PlanarArgbPixelConverter(int bpp) {
		this.bpp = bpp;
	}

	public int[] convert(int[] buffer, int offset, Object[] src, int width) {
		byte[] r = (byte[]) src[0];
		byte[] g = (byte[]) src[1];
		byte[] b = (byte[]) src[2];
		byte[] a = (byte[]) src[3];
		for (int i = 0; i < width; i++) {
			// With bpp 2, pixel 3 reads index offset+6, the first byte of each sample.
			int index = offset + i * bpp;
			int R = 0xff & r[index];
			int G = 0xff & g[index];
			int B = 0xff & b[index];
			int A = 0xff & a[index];
			buffer[i] = (A << 24) | (R << 16) | (G << 8) | B;
		}
		return buffer;
	}

}
