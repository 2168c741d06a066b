package com.cytania.reader;

import com.cytania.reader.exif.ExifParser;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.ExifApp1;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.tiff.TiffReader;

import java.io.IOException;

/**
 * Finds the Exif structure of a reader's source.
 */
public class MetadataUtils {

    /**
     * @return the IFDs of the TIFF, read from the start of its source
     */
    public static ExifParser getExif(TiffReader reader) throws IOException {
        // Parses the reader's whole input from its start, as the TIFF file itself holds the IFDs.
        return new ExifParser(reader.getInput());
    }

    /**
     * @return the IFDs of the JPEG's Exif APP1 segment
     */
    public static ExifParser getExif(JpegReader reader) throws IOException {
        JpegMetadataReader markers = reader.getJpegMetadataReader();
        // 0xE1 is APP1, which may also carry other data such as XMP, so the first segment parsed
        // as ExifApp1 is taken.
        for (int i = 0; i < markers.getMarkerCount(0xE1); i++) {
            Marker marker = markers.getMarker(0xE1, i);
            if (marker instanceof ExifApp1) {
                return ((ExifApp1) marker).getExifParser();
            }
        }
        // No APP1 segment, or none that holds Exif.
        throw new IOException("No Exif APP1 segment");
    }
}
