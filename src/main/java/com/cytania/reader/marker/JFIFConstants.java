/*
 * Names JPEG marker codes: the 0xff prefix byte and the second byte of each start-of-frame
 * variant, start and end of image, start of scan, comment and the sixteen application segments.
 * JFIFApp13Data checks header bytes against MARKER and APP_13.
 */
package com.cytania.reader.marker;

public interface JFIFConstants {

    /**
     * Every marker begins with this byte and the code byte follows it, so APP_13 appears in a file
     * as 0xff 0xed.
     */
    int MARKER = 0xff;

    int SOF0 = 0xc0; //frametype_baseline
    int SOF1 = 0xc1;  //frametype_extended
    int SOF2 = 0xc2; //frametype_progressive;
    int SOF3 = 0xc3; //frametype_lossless

    int SOF5 = 0xc5; //frametype_differential_sequential
    int SOF6 = 0xc6; //frametype_differential_progressive
    int SOF7 = 0xc7; //frametype_differential_lossless
    int JPG = 0xc8; //frametype_reserved

    int SOF9 = 0xc9; //frametype_arithmetic_sequential
    int SOF10 = 0xca; //frametype_arithmetic_progressive
    int SOF11 = 0xcb; //frametype_arithmetic_lossless

    int SOF13 = 0xcd; //frametype_differential_arithmetic_sequential
    int SOF14 = 0xce; //frametype_differential_arithmetic_progressive
    int SOF15 = 0xcf; //frametype_differential_arithmetic_lossless

    int SOI = 0xd8;
    int EOI = 0xd9;

    int SOS = 0xda;
    int COM = 0xfe;
    int APP_0 = 0xe0;
    int APP_1 = 0xe1;
    int APP_2 = 0xe2;
    int APP_3 = 0xe3;
    int APP_4 = 0xe4;
    int APP_5 = 0xe5;
    int APP_6 = 0xe6;
    int APP_7 = 0xe7;
    int APP_8 = 0xe8;
    int APP_9 = 0xe9;
    int APP_10 = 0xea;
    int APP_11 = 0xeb;
    int APP_12 = 0xec;
    int APP_13 = 0xed;
    int APP_14 = 0xee;
    int APP_15 = 0xef;
}
