package com.cytania.reader.tiff;

class AlphaGrayConverter extends BasePixelConverter {
	
	public AlphaGrayConverter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	public int[] convert(int[] channel, int channelNum, byte[] input, int w) {
	    for(int i = 0, index = channelNum; i < w; i++, index += bpp) {
	      int alpha = bpp > 2 ? input[index + 3] & 0xFF : 0xFF;
	      int c = input[index + 1] & 0xFF;
	      channel[i] = alpha << 24 | ((c << 16) + (c << 8) + c);
	    }
	    return channel;
	  }

}
