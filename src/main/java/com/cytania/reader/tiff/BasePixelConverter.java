/*
 * Default PixelConverter for pixels built from 2-byte samples: it packs red, green, blue and
 * optional alpha into ARGB ints, pulls single bands out as bytes or shorts, and gives subclasses
 * readers for both byte orders. bpp is the byte stride from one pixel to the next. byteOrder and
 * alphaType are held here but not read by these conversions.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

class BasePixelConverter implements PixelConverter {

	protected int byteOrder;
	protected int bpp;
    int alphaType;
	
	public BasePixelConverter(int bpp, int byteOrder) {
		this.bpp = bpp;
		this.byteOrder = byteOrder;
	}

	public  int [] convert(int []dest, int srcOff, byte[] input, int w) {
	    for(int i = 0, index = srcOff; i < w; i++, index += bpp) {
	      // Only the byte at offset 1 of each 2-byte sample is kept, which is the high byte when
	      // samples are little-endian, as readShort49 reads them. Alpha comes from offset 7 when a
	      // pixel has more than 6 bytes; otherwise it is 255.
	      int c = bpp > 6 ? input[index + 7] & 0xFF : 0xFF;
	      dest[i] = c << 24 | (((input[index + 1] & 0xFF) << 16)) + (((input[index + 3] & 0xFF) << 8)) + ((input[index + 5] & 0xFF));
	    }
	    return dest;
	  }

	  public byte[] getChannel(byte[] dest, int srcOff, byte[] input, int w, int bands) {
	    // Band n starts 2 * n bytes into the pixel.
	    for(int i = 0, index = srcOff + bands * 2; i < w; i++, index += bpp) {
	      dest[i] = (byte) (input[index + 1] & 0xFF);
	    }
	    return dest;
	  }
	  
	  public short[] getChannel(short[] dest, int srcOff, byte[] input, int w, int bands) {
		    for(int i = 0, index = srcOff + bands * 2; i < w; i++, index += bpp) {
		      dest[i] = (short)((((input[index + 1] & 0xFF) << 8) + (input[index] & 0xFF)));
		    }
		    return dest;
		  }

	  /**
	   * Byte output is not supported by this converter; calling this throws InternalError.
	   */
	  public byte[] convert(byte[] dest, int srcOff, byte[] input, int w){
		throw new InternalError();
		  
	  }
  
	  /**
	   * Big-endian order: bytes 0x12, 0x34 give 0x1234, while readShort49 gives 0x3412 from the
	   * same bytes.
	   */
	  protected int readShort4D(byte [] data,  int offset){
	    return  (data[offset] & 0xFF) << 8| (data[offset +1] & 0xFF);
	  }

	  protected int readShort49(byte [] data,  int offset){
	    return ((data[offset +1] & 0xFF) << 8) + (data[offset ] & 0xFF);
	  }
	  
	  public ColorModel getColorModel(){
	    return ColorModel.getRGBdefault();
	  }

    public int getAlphaType() {
        return alphaType;
    }

    public void setAlphaType(int alphaType) {
        this.alphaType = alphaType;
    }
}
