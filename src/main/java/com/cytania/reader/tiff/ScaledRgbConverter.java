/*
 * RGB converter for 8-bit samples whose range tops out at maxValue, stretching each sample to
 * 0..255.
 */
package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

public class ScaledRgbConverter extends RgbConverter {

	int maxValue;
	
	public ScaledRgbConverter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder);
		this.maxValue = maxValue;
	}
	
	protected int scaleToByte(int v){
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
	
    protected int readInt49(byte[] buffer,  int offset){
 	   // The three samples are read as consecutive bytes, and alpha is forced to 255.
 	   int a = (buffer[offset  ] & 0xFF);
 	   int b = (buffer[offset +1] & 0xFF);
 	   int c = (buffer[offset +2] & 0xFF);
 	   
 	   return  0xFF000000 | ((scaleToByte(a) & 0xFF) << 16) + ((scaleToByte(b) & 0xFF) << 8) + (scaleToByte(c) & 0xFF);    
    }

    public ColorModel getColorModel(){
    	return ColorModel.getRGBdefault();
    }
    
}
