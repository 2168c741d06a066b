/*
 * Packs pixels held in four separate byte planes into ints by inverting each sample. The inverted
 * fourth plane goes into the top byte and the first three planes into the lower bytes, in order.
 */
package com.cytania.reader.eps;

import com.cytania.reader.ps6.PlanarPixelConverter;

class PlanarCmykConverter implements PlanarPixelConverter {

  protected int bpp;

  public PlanarCmykConverter(int bpp) {
    this.bpp = bpp;
  }

  public int[] convert(int[] data, int off, Object[] planes, int len) {
    byte[] c = (byte[]) planes[0];
    byte[] m = (byte[]) planes[1];
    byte[] y = (byte[]) planes[2];
    byte[] k = (byte[]) planes[3];
    for (int i = 0; i < len; i++) {
      // Planes are read every bpp bytes starting at off, while data fills from index 0; e.g. off 1
      // and bpp 2 read bytes 1, 3 and 5.
      int pos = off + i * bpp;

      // invert each plane; the inverted fourth plane goes into the top byte
      int _c = 0xff - (0xFF & c[pos]);
      int _m = 0xff - (0xFF & m[pos]);
      int _y = 0xff - (0xFF & y[pos]);

      // Subtraction binds tighter than a shift, so 255 minus k is shifted by 24; e.g. k 0x40 gives
      // 0xBF in the top byte.
      int rgb = 255 - (0xFF & k[pos]) << 24 | _c << 16 | _m << 8 | _y;
      data[i] = rgb;
    }
    return data;
  }
}
