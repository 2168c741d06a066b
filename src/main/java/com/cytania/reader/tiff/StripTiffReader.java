/*
 * Reads TIFF image data stored as compressed strips or tiles. readCompressed fetches each strip or
 * tile raw, after checking its offset and length against the stream. A shared StripDecoder then
 * expands it into a buffer of bytesPerRow times the row count. loadStripped slices the decoded
 * strips into rows, converts each row through pixelConverter into ARGB ints and hands rows one at
 * a time to sendRows, reduced to one channel or cropped to roi when asked. The decoder is built
 * once in the constructor and reused for every strip.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Class for loading tiff images stored as compressed strips or tiles.
 */ 
class StripTiffReader extends AbstractTiffReader {
  private static String errorMessage;
  
  static {
    char[] chars = "".toCharArray();
    for (int j = 0; j < chars.length; j++) {
      chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 20 : (j % 5 == 1 ? 76 : (j % 5 == 2 ? 98 : (j % 5 == 3 ? 51 : 46)))));
    }
    errorMessage = new String(chars).intern();
  }
   StripDecoder decoder;

  public StripTiffReader(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, ActionListener al) {
    super(in, ifd, byteOrder, al);
    Predictor predictor = null;
    // Predictor value 2 is TIFF horizontal differencing, chosen here from the first sample's bit
    // depth. Any other value leaves the predictor null.
    if(ifd.getPredictor() == 2) {
       predictor = Predictor.getPredictor(ifd.getSamplesPerPixel(), ifd.getBitsPerSample()[0]);
       if (predictor instanceof HorizontalPredictor16 && byteOrder == 0x4D4D) {
         ((HorizontalPredictor16) predictor).high = 0;
       }
    }
    // Tiled images decode rows as wide as a tile; stripped images decode rows as wide as the
    // image.
    decoder = new StripDecoder(predictor, tiled ? tileWidth : imageWidth);
  }

  byte[] readStrip(int strip) throws IOException {
    // The last strip holds only what remains. For example, height 100 with 32 rows per strip gives
    // 4 strips, and the last has 100 - 96 = 4 rows.
    int actualRowsPerStrip = strip != stripOffsets.length - 1 ? rowsPerStrip : (imageHeight - (stripOffsets.length - 1) * rowsPerStrip);
    // When the tags claim more strips than the height needs, the remainder goes negative and is
    // replaced by one row.
    if(actualRowsPerStrip < 0){
      actualRowsPerStrip = 1;
    }
    Sys.out.println((ifd.getImageHeight() + actualRowsPerStrip) + " " + imageHeight+ " " + stripOffsets.length + " " + rowsPerStrip);
    if (strip < 0 || strip >= stripOffsets.length || strip >= stripByteCounts.length) {
      throw new IOException("Strip index out of range: " + strip);
    }
    // Rows are padded to whole bytes: width 10 at 1 bit per pixel gives (10 + 7) / 8 = 2 bytes.
    int bytesPerRow = (imageWidth * bipp + 7) / 8;
    // The product is computed as a long, so oversized tags raise an IOException instead of
    // wrapping to a wrong int size.
    byte[] result = new byte[checkedSize((long) bytesPerRow * actualRowsPerStrip)];// one strip data
    byte[] compressedData = readCompressed(stripOffsets[strip], stripByteCounts[strip]);

    decoder.decodeStrip(result, bipp, bytesPerRow, compressedData, actualRowsPerStrip);
    
    return result;
  }

  protected byte[] readTile(int x, int y) throws IOException {
    int bytesPerRow = (tileWidth * bipp + 7) / 8;
    byte[] result = new byte[checkedSize((long) bytesPerRow * tileHeight)];// one tile data
    int strip = getTileIndex(x, y);
    if (strip < 0 || strip >= tileOffsets.length || strip >= tileByteCounts.length) {
      throw new IOException("Tile index out of range: " + strip);
    }
    byte[] compressedData = readCompressed(tileOffsets[strip], tileByteCounts[strip]);
    decoder.decodeStrip(result, bipp, bytesPerRow, compressedData, tileHeight);
    return result;
  }

  private int checkedSize(long size) throws IOException {
    if (size < 0 || size > Integer.MAX_VALUE) {
      throw new IOException("Invalid data size: " + size);
    }
    return (int) size;
  }

  private byte[] readCompressed(long offset, long byteCount) throws IOException {
    // Before seeking, this rejects negative values, counts too large for one array and ranges that
    // run past the end of the stream.
    if (offset < 0 || byteCount < 0 || byteCount > Integer.MAX_VALUE || offset + byteCount > in.length()) {
      throw new IOException("Invalid data offset or byte count: " + offset + " " + byteCount);
    }
    in.seek(offset);
    byte[] data = new byte[(int) byteCount];
    in.readFully(data);
    return data;
  }

  protected void loadImage() throws IOException {
    if (tiled) {
      loadTiled();
      return;
    }
    loadStripped();
  }

  protected void loadStripped() throws IOException {
    int rowNo = 0;
    // Without a region of interest, every row of every strip is converted and sent in order.
    if (roi == null) {
      int bytesPerRow = (imageWidth * bipp + 7) / 8;
      for (int strip = 0; strip < stripOffsets.length; strip++) {
        byte[] stripData = readStrip(strip);
        int rowsInStrip = strip != stripOffsets.length - 1 ? rowsPerStrip : (imageHeight - (stripOffsets.length - 1) * rowsPerStrip);

        for (int rowInStrip = 0; rowInStrip < rowsInStrip; rowInStrip++) {
          byte[] rowData = new byte[bytesPerRow];

          System.arraycopy(stripData, bytesPerRow * rowInStrip, rowData, 0, rowData.length);
          int[] rowPixels = new int[imageWidth];
          if(pixelConverter != null){
            pixelConverter.convert(rowPixels, 0, rowData, imageWidth);
          }else{
            // Conversion needs a pixelConverter; without one, loading stops with an unchecked
            // exception.
            throw new RuntimeException(errorMessage);
          }
          // pixels holds the last converted row, and extractChannel reads from it when a single
          // channel is requested.
          pixels = rowPixels;
          // This guard keeps extra decoded rows from being sent past imageHeight.
          if (rowNo < imageHeight) {
            if (channelToRead != -1) {
              sendRows(extractChannel(pixels, 0), rowNo++, imageWidth, 1);
            } else {
              sendRows(pixels, rowNo++, imageWidth, 1);
            }
          }
        }
      }
    } else {
      // Only strips that overlap roi are decoded. For example, roi.y 70, height 20 and 32 rows per
      // strip give stripFrom 2 and stripTo (90 / 32) + 1 = 3.
      int stripFrom = roi.y / rowsPerStrip;
      int stripTo = Math.min((roi.y + roi.height) / rowsPerStrip + 1, stripOffsets.length);
      int bytesPerRow = (imageWidth * bipp + 7) / 8;

      for (int strip = stripFrom; strip < stripTo; strip++) {
        byte[] stripData = readStrip(strip);
        int rowsInStrip = strip != stripOffsets.length - 1 ? rowsPerStrip : imageHeight - (stripOffsets.length - 1) * rowsPerStrip;

        for (int row = 0; row < rowsInStrip; row++) {
          // absRow is the row's position in the whole image, and rows above roi are skipped.
          int absRow = strip * rowsPerStrip + row;
          if (absRow < roi.y) {
            continue;
          }
          if (absRow > roi.y + roi.height) {
            break;
          }
          byte[] rowData = new byte[bytesPerRow];

          System.arraycopy(stripData, bytesPerRow * row, rowData, 0, bytesPerRow);
          // The row is cropped with roi.x, roi.width and bipp before conversion, and the converter
          // then reads roi.width pixels from it.
          rowData = crop(rowData, roi.x, roi.width, bipp);
          int[] rowPixels = new int[roi.width];
          if(pixelConverter != null) {
            pixelConverter.convert(rowPixels, 0, rowData, roi.width);
          }else{
            throw new RuntimeException(errorMessage);
          }
          pixels = rowPixels;
          // rowNo counts the rows sent for roi, so at most roi.height rows go out, each placed at
          // roi.y plus its count.
          if (rowNo < roi.height) {
            if (channelToRead != -1) {
              sendRows(extractChannel(pixels, 0), roi.y + rowNo++, roi.width, 1);
            } else {
              sendRows(pixels, roi.y + rowNo++, roi.width, 1);
            }
          } else {
            break;
          }
        }
      }
    }
  }
}
