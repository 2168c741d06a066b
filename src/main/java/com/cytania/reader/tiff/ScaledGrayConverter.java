/*
 * Maps little-endian 16-bit gray samples onto 0..255 through maxValue, giving opaque ARGB pixels
 * or scaled bytes. The short getChannel returns the raw, unscaled values.
 */
package com.cytania.reader.tiff;

class ScaledGrayConverter extends ScaledShortConverter {
	
	public ScaledGrayConverter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder, maxValue);
	}

	public int[] convert(int[] dest, int srcOff, byte[] input, int w) {
	    for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
	      int alpha = 0xFF;
	      // Example with maxValue 4095: 4095 gives 255, and 2048 gives 2048 * 255 / 4095 = 127.
	      int c = scaleToByte(((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF));
	      dest[i] = alpha << 24 | ((c << 16) + (c << 8) + c);
	    }
	    return dest;
	  }

	public byte[] getChannel(byte[] dest, int srcOff, byte[] input, int w, int bands) {
		  // The bands argument is ignored, so each pixel's first sample is read.
		  for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
		      dest[i] = (byte) scaleToByte(((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF));
		    }
		  return dest;
	  }
	
	public short[] getChannel(short[] dest, int srcOff, byte[] input, int w, int bands) {
	    for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
	      dest[i] = (short)((((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF)));
	    }
	    return dest;
	  }

}
