package com.cytania.reader.tiff;

class ScaledGrayConverter extends ScaledShortConverter {
	
	public ScaledGrayConverter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder, maxValue);
	}

	public int[] convert(int[] channel, int channelNum, byte[] input, int w) {
	    for(int i = 0, index = channelNum; i < w; i++, index += bpp) {
	      int alpha = 0xFF;
	      int c = scaleToByte(((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF));
	      channel[i] = alpha << 24 | ((c << 16) + (c << 8) + c);
	    }
	    return channel;
	  }

	public byte[] getChannel(byte[] channel, int channelNum, byte[] input, int w, int bands) {
		  for(int i = 0, index = channelNum; i < w; i++, index += bpp) {
		      channel[i] = (byte) scaleToByte(((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF));
		    }
		  return channel;
	  }
	
	public short[] getChannel(short[] channel, int channelNum, byte[] input, int w, int bands) {
	    for(int i = 0, index = channelNum; i < w; i++, index += bpp) {
	      channel[i] = (short)((((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF)));
	    }
	    return channel;
	  }

}
