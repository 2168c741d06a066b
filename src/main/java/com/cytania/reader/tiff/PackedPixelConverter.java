/*
 * Turns pixels of packed 8-bit samples into ARGB ints, stepping bpp bytes per pixel with red,
 * green and blue in that order. convert walks len pixels from byte offset off and hands each one
 * to readInt49. readInt49 reads a fourth byte as alpha only when bpp is 4 and setAlphaType has
 * stored a value above zero, and makes every other pixel opaque. getChannel instead copies one
 * chosen byte from each pixel.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

public class PackedPixelConverter implements PixelConverter {

  public PackedPixelConverter(int bpp, int byteOrder) {
    this.bpp = bpp;
    this.byteOrder = byteOrder;
  }

  public int[] convert(int pixels[], int off, byte[] in, int len) {
    for (int i = 0; i < len; i++) {
      pixels[i] = readInt49(in, off + i * bpp);
    }
    return pixels;
  }

  /** Reads one pixel as ARGB; the fourth byte is used as alpha when an alpha type is set. */
  protected int readInt49(byte[] in, int off) {
    if (bpp == 4 && alphaType > 0) {
      int a = (in[off + 3] & 0xFF) << 24;
      int r = (in[off] & 0xFF) << 16;
      int g = (in[off + 1] & 0xFF) << 8;
      int b = in[off + 2] & 0xFF;
      return (a | r | g | b);
    }
    int r = (in[off] & 0xFF) << 16;
    int g = (in[off + 1] & 0xFF) << 8;
    int b = in[off + 2] & 0xFF;
    // The three parts use separate bits, so adding them equals OR-ing them; bytes 0x12, 0x34 and
    // 0x56 give 0xFF123456.
    return 0xFF000000 | (r + g + b);
  }

  public byte[] getChannel(byte pixels[], int off, byte[] in, int len, int channel) {
    for (int i = 0; i < len; i++) {
      pixels[i] = in[off + i * bpp + channel];
    }

    return pixels;
  }

  public short[] getChannel(short pixels[], int off, byte[] in, int len, int channel) {
    throw new InternalError();

  }

  public ColorModel getColorModel() {
    return ColorModel.getRGBdefault();
  }

  protected int byteOrder;
  protected int bpp;
  int alphaType;

  public int getAlphaType() {
    return alphaType;
  }

  public void setAlphaType(int alphaType) {
    this.alphaType = alphaType;
  }

  public byte[] convert(byte[] pixels, int off, byte buf[], int len) {
    throw new InternalError();
  }

}
