/*
 * Converts pixels of three little-endian 16-bit samples to ARGB, scaling each from 0..maxValue to
 * 0..255. Alpha is taken unscaled from byte 7 when a pixel has more than 6 bytes.
 */
package com.cytania.reader.tiff;

class ScaledShortConverter extends BasePixelConverter {

	int maxValue;
	
	public ScaledShortConverter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder);
		this.maxValue = maxValue;
	}
	
	public  int [] convert(int []dest, int srcOff, byte[] input, int w) {
	    for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
	      int c = bpp > 6 ? input[index + 7] & 0xFF : 0xFF;
	      dest[i] = c << 24 | (scaleToByte(((input[index + 1] & 0xFF) << 8) | (input[index] & 0xFF)) << 16) + (scaleToByte(((input[index + 3] & 0xFF) << 8) | (input[index + 2] & 0xFF)) << 8) + (scaleToByte(((input[index + 5] & 0xFF) << 8) | (input[index + 4] & 0xFF)));
	    }
	    return dest;
	  }
	
	int scaleToByte(int v){
    //map values from 0...max to 0...255
        v = v * 255 / maxValue;
        if(v < 0){
            v = 0;
        }
        if(v > 255){
            v = 255;
        }
        return v;
    }
}
