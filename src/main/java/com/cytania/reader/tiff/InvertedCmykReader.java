/*
 * Converts pixels of four 2-byte CMYK samples, plus an optional fifth alpha sample, to ARGB. It
 * keeps the byte at offset 1 of each sample and subtracts the combined ink from 255 for each
 * colour. readInt49_cmyk repacks the same bytes without converting them.
 */
package com.cytania.reader.tiff;

public class InvertedCmykReader extends CmykConverter {
	public InvertedCmykReader(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	@Override
	protected int readInt49(byte[] buffer, int offset) {
		int alpha = (bpp > 8) ? buffer[offset + 9] & 0xFF : 0xFF;
		int c = buffer[offset + 1] & 0xFF;
		int m = buffer[offset + 3] & 0xFF;
		int y = buffer[offset + 5] & 0xFF;
		int k = buffer[offset + 7] & 0xFF;
		//inversed CMYK
        int red = 255 - (k + c);
        if(red > 255){
        	red = 255;
        }
        if(red < 0){
        	red = 0;
        }
        int green = 255 - (k + m);
        if(green > 255){
        	green = 255;
        }
        if(green < 0){
        	green = 0;
        }
        int blue = 255 - (k + y);
        if(blue > 255){
        	blue = 255;
        }
        if(blue < 0){
        	blue = 0;
        }
        
		return alpha << 24 | (red << 16) + (green << 8) + blue;
	}

	@Override
	protected int readInt49_cmyk(byte[] buffer, int offset) {
		    int c = buffer[offset + 1] & 0xFF;
		    int m = buffer[offset + 3] & 0xFF;
		    int y = buffer[offset + 5] & 0xFF;
		    int k = buffer[offset + 7] & 0xFF;

		    // K takes the top byte where alpha would sit, so the result is a packed CMYK value,
		    // not ARGB.
		    return k << 24 | (c << 16) + (m << 8) + y;
	}

	public short[] getChannel(short[] dest, int srcOff, byte[] input, int w, int bands) {
	    for(int i = 0, index = srcOff + bands * 2; i < w; i++, index += bpp) {
	        dest[i] = (short)((((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF)));
	      }
	    return dest;
	}
}
