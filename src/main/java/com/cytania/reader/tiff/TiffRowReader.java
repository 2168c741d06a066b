/*
 * Reads uncompressed TIFF rows straight from their file offsets, in two passes. The first pass
 * reads every row and feeds it to pixelStats, which fills histogram, while keeping all rows, or
 * only those inside roi. The second pass lets a converter chosen from the highest filled histogram
 * bin replace pixelConverter, then sends the kept rows. Every row must be counted before any is
 * sent, because the scaling depends on the whole image.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.util.Vector;

/**
 * Class for loading uncompressed tiff images row by row.
 */
class TiffRowReader extends AbstractTiffReader {
  
  int[] histogram = new int[8192];
  PixelStats pixelStats;

  public TiffRowReader(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, ActionListener al) {
    super(in, ifd, byteOrder, al);
    pixelStats = PixelStatsFactory.createPixelStats(histogram, ifd.getPhotometricInterpretation(), byteOrder, bipp, bips);
  }

  protected void loadImage() throws IOException {
    Vector vResult = new Vector(roi == null ? imageHeight : roi.height);
    for (int i = 0; i < imageHeight; i++) {
      try {
        byte[] row = readRow(i);
        if(roi == null || (i >= roi.y && i < roi.y + roi.height)) {
          vResult.addElement(row);
        }
        // Every row is counted, even outside roi, so the statistics cover the whole image.
        pixelStats.count(0, row, imageWidth);
      } catch (IOException e) {
        e.printStackTrace();
        // A read failure reports IMAGEERROR and ends loading without sending any rows.
        imageComplete(ImageConsumer.IMAGEERROR);
        return;
      }
    }
    int topStatBin = findTopStatBin();
    PixelConverter scaled = PixelConverterFactory.createPixelConverter(ifd.getPhotometricInterpretation(), byteOrder, bipp, bips, topStatBin);
    // If the factory returns null, the existing pixelConverter is kept.
    if (scaled != null) {
      pixelConverter = scaled;
    }
    if(roi == null) {
      for (int i = 0; i < imageHeight; i++) {
        byte[] row = (byte[]) vResult.elementAt(i);
        sendRow(i, row);
      }
      return;
    }
    for (int i = 0; i < roi.height; i++) {
      // vResult holds only the roi rows, so entry i is image row roi.y + i.
      byte[] original =  (byte[]) vResult.elementAt(i);
      sendRow(roi.y + i, crop(original, roi.x, roi.width, bipp));
    }
  }

  protected byte[] readRow(int row) throws IOException {
    int strip = row / rowsPerStrip;
    if (strip < 0 || strip >= stripOffsets.length) {
      throw new IOException("Strip index out of range: " + strip);
    }
    long rowSize = ((long) imageWidth * bipp + 7) / 8;
    if (rowSize < 0 || rowSize > Integer.MAX_VALUE) {
      throw new IOException("Invalid row size: " + rowSize);
    }
    byte[] rowData = new byte[(int) rowSize];
    // Example: with 16 rows per strip, row 35 lies in strip 2 as its fourth row, so it starts 3 *
    // rowSize bytes after that strip's offset.
    long offset = (long) stripOffsets[strip] + (row - strip * rowsPerStrip) * rowSize;
    in.seek(offset);
    in.readFully(rowData);
    return rowData;
  }

  // highest non-empty histogram bin above 0, or 1 if there is none
  int findTopStatBin() {
    for (int ts = histogram.length - 1; ts > 0; ts--) {
      if (histogram[ts] > 0) {
        return ts;
      }
    }
    return 1;
  }

}
