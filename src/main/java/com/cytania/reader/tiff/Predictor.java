/*
 * Base for row filters that undo TIFF predictor coding, with a factory that picks one by sample
 * size.
 */
package com.cytania.reader.tiff;

abstract class Predictor {
  public void filterRow(byte [] row){
	  filterRow(row, 0, row.length);
  }

  public abstract void filterRow(byte [] row, int off, int len);

  public static NullPredictor NULL_PREDICTOR = new NullPredictor();

  /**
   * Only 8 and 16 bits per sample get a horizontal predictor; any other size gets the shared no-op
   * instance.
   */
  public static Predictor getPredictor(int samplesPerPixel, int bitsPerSample){
    if(bitsPerSample == 8){
      return new HorizontalPredictor8(samplesPerPixel);
    }else if(bitsPerSample == 16){
      return new HorizontalPredictor16(samplesPerPixel);
    }
    return NULL_PREDICTOR;
  }
}
