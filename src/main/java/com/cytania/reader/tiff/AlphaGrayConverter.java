/*
 * Expands gray samples, with optional alpha, into ARGB ints whose red, green and blue all equal
 * the gray byte at offset 1 of each pixel.
 */
package com.cytania.reader.tiff;

class AlphaGrayConverter extends BasePixelConverter {
	
	public AlphaGrayConverter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	public int[] convert(int[] dest, int srcOff, byte[] input, int w) {
	    for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
	      // With bpp of 2 or less there is no alpha byte, so every pixel is opaque.
	      int alpha = bpp > 2 ? input[index + 3] & 0xFF : 0xFF;
	      int c = input[index + 1] & 0xFF;
	      dest[i] = alpha << 24 | ((c << 16) + (c << 8) + c);
	    }
	    return dest;
	  }

}
