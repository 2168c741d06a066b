package com.cytania.reader.tiff;

public class InvertedCmykReader extends CmykConverter {
	public InvertedCmykReader(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	@Override
	protected int readInt49(byte[] buffer, int offset) {
		int c = (bpp > 8) ? buffer[offset + 9] & 0xFF : 0xFF;
		int c0 = buffer[offset + 1] & 0xFF;
		int c1 = buffer[offset + 3] & 0xFF;
		int c2 = buffer[offset + 5] & 0xFF;
		int c3 = buffer[offset + 7] & 0xFF;
		//inversed CMYK
        int red = 255 - (c3 + c0);
        if(red > 255){
        	red = 255;
        }
        if(red < 0){
        	red = 0;
        }
        int green = 255 - (c3 + c1);
        if(green > 255){
        	green = 255;
        }
        if(green < 0){
        	green = 0;
        }
        int blue = 255 - (c3 + c2);
        if(blue > 255){
        	blue = 255;
        }
        if(blue < 0){
        	blue = 0;
        }
        
		return c << 24 | (red << 16) + (green << 8) + blue;
	}

	@Override
	protected int readInt49_cmyk(byte[] buffer, int offset) {
		    int c0 = buffer[offset + 1] & 0xFF;
		    int c1 = buffer[offset + 3] & 0xFF;
		    int c2 = buffer[offset + 5] & 0xFF;
		    int c3 = buffer[offset + 7] & 0xFF;

		    return c3 << 24 | (c0 << 16) + (c1 << 8) + c2;
	}

	public short[] getChannel(short[] channel, int channelNum, byte[] input, int w, int bands) {
	    for(int i = 0, index = channelNum + bands * 2; i < w; i++, index += bpp) {
	        channel[i] = (short)((((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF)));
	      }
	    return channel;
	}
}
