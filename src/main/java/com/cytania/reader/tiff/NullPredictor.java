/*
 * A Predictor whose row filter leaves row data unchanged.
 */
package com.cytania.reader.tiff;

class NullPredictor extends Predictor {

    public void filterRow(byte [] row, int off, int len){
    }

}
