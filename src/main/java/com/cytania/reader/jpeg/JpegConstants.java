package com.cytania.reader.jpeg;

import com.cytania.reader.marker.JFIFConstants;

/** Marker codes of the JPEG tables (T.81 B.1.1.3). */
interface JpegConstants extends JFIFConstants {
    /**
     * Codes are the byte after 0xFF; JpegMetadataReader tests the same values as literals.
     */
    int DHT = 0xc4;
    int DQT = 0xdb;
    int DRI = 0xdd;
}
