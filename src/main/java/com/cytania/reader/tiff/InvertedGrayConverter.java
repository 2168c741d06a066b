/*
 * Converts one-byte gray samples to opaque ARGB, scaling them through maxValue. When photometric
 * is 0, the TIFF WhiteIsZero interpretation, the samples are inverted first.
 */
package com.cytania.reader.tiff;

class InvertedGrayConverter extends ScaledRgbConverter {
  
  int photometric;

  public InvertedGrayConverter(int bpp, int byteOrder, int photometric, int maxValue) {
    super(bpp, byteOrder, maxValue);
    this.photometric = photometric;
  }

  public int[] convert(int[] dest, int srcOff, byte[] input, int w) {
    if(photometric != 0){
      for (int i = 0; i < w; i++) {
        int c = scaleToByte(input[srcOff + i] & 0xFF);
        dest[i] = 0xFF << 24 | (c << 16) + (c << 8) + c;
      }
      return dest;
    }
    // Example with maxValue 15: byte 250 is inverted to 5, which scales to 5 * 255 / 15 = 85.
    for (int i = 0; i < w; i++) {
      int c = scaleToByte(255 - (input[srcOff + i] & 0xFF));
      dest[i] = 0xFF << 24 | (c << 16) + (c << 8) + c;
    }
    return dest;
  }

  public byte[] getChannel(byte[] dest, int srcOff, byte[] input, int w, int bands) {
    for (int i = 0; i < w; i++) {
      // Unlike convert, which steps one byte per pixel, getChannel reads the band byte at a bpp
      // stride.
      dest[i] = (byte) scaleToByte((input[srcOff + i * bpp + bands]) & 0xFF);
    }
    return dest;
  }

}
