package com.cytania.reader.tiff;

class InvertedGrayConverter extends ScaledRgbConverter {
  
  int photometric;

  public InvertedGrayConverter(int bpp, int byteOrder, int photometric, int maxValue) {
    super(bpp, byteOrder, maxValue);
    this.photometric = photometric;
  }

  public int[] convert(int[] channel, int channelNum, byte[] input, int w) {
    if(photometric != 0){
      for (int i = 0; i < w; i++) {
        int c = scaleToByte(input[channelNum + i] & 0xFF);
        channel[i] = 0xFF << 24 | (c << 16) + (c << 8) + c;
      }
      return channel;
    }
    for (int i = 0; i < w; i++) {
      int c = scaleToByte(255 - (input[channelNum + i] & 0xFF));
      channel[i] = 0xFF << 24 | (c << 16) + (c << 8) + c;
    }
    return channel;
  }

  public byte[] getChannel(byte[] channel, int channelNum, byte[] input, int w, int bands) {
    for (int i = 0; i < w; i++) {
      channel[i] = (byte) scaleToByte((input[channelNum + i * bpp + bands]) & 0xFF);
    }
    return channel;
  }

}
