/*
 * Decodes JPEG-compressed TIFF images one strip or tile at a time and passes them on as a single
 * image. For each block, startProduction reads the bytes at the block's offset and splices in the
 * shared JPEG tables when there are any. It then runs a JpegReader producer that calls back into
 * this object as its ImageConsumer. Those callbacks are shifted by rowOffset and colOffset,
 * clipped to the image and the region of interest, and sent to this producer's own consumers.
 * Header calls go through only while block is still 0, so consumers see one color model and one
 * set of dimensions.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.JFIFConstants;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

class TiffJpegProducer extends ImageProducerAdapter implements ImageConsumer {

  int regionWidth;
  int regionHeight;
  int rowOffset;
  /** x of the current tile */
  int colOffset;
  /** number of strips or tiles decoded */
  int block;

  int currentStrip;

  int firstStrip;
  int lastStrip;

  int firstTileCol;
  int endTileCol;
  int firstTileRow;
  int endTileRow;

  int[] stripOffsets;
  int[] stripByteCounts;
  int imageWidth;
  int imageHeight;
  int rowsPerStrip;

  int tileWidth;
  int tileHeight;

  int[] tileOffsets;
  int[] tileByteCounts;
  boolean tiled;

  int byteOrder;

  RandomAccessRO input;
  byte[] jpegTables;

  int tilesAcross;
  int tilesDown;
  int tileCount;

  /**
   * Strip offsets decide the layout: only when the directory has none are the tile fields read and
   * the grid counted, rounding up, so a 1000-pixel width with 256-wide tiles gives 4 tiles across.
   */
  TiffJpegProducer(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, byte[] jpegTables, ActionListener listener) throws IOException {
    this.input = in;
    setListener(listener);
    this.byteOrder = byteOrder;
    stripOffsets = ifd.getStripOffsets();
    stripByteCounts = ifd.getStripByteCount();
    imageWidth = ifd.getImageWidth();
    imageHeight = ifd.getImageHeight();
    rowsPerStrip = ifd.getRowsPerStrip();
    this.jpegTables = jpegTables;
    if (stripOffsets == null) {
      tileWidth = ifd.getTileWidth();
      tileHeight = ifd.getTileHeight();
      tileOffsets = ifd.getTileOffsets();
      tileByteCounts = ifd.getTileByteCounts();
      tiled = true;
      tilesAcross = (imageWidth + tileWidth - 1) / tileWidth;
      tilesDown = (imageHeight + tileHeight - 1) / tileHeight;
      tileCount = tilesAcross * tilesDown;
    }
  }

  private byte[] readStrip(int strip, RandomAccessRO in, byte[] jpegTables) throws IOException {
    // A short or missing byte-count table ends in an IOException, which decodeStrips turns into
    // IMAGEERROR.
    if (strip < 0 || strip >= stripOffsets.length || stripByteCounts == null || strip >= stripByteCounts.length) {
      throw new IOException("strip index out of range: " + strip);
    }
    int count = stripByteCounts[strip];
    int offset = stripOffsets[strip];
    return readBlock(count, in, offset, jpegTables);
  }


  private byte[] readTile(int col, int row, RandomAccessRO in, byte[] jpegTables) throws IOException {
    int index = tileIndex(col, row);
    if (index < 0 || tileOffsets == null || tileByteCounts == null || index >= tileOffsets.length || index >= tileByteCounts.length) {
      throw new IOException("tile index out of range: " + index);
    }
    int count = tileByteCounts[index];
    int offset = tileOffsets[index];
    return readBlock(count, in, offset, jpegTables);
  }

  private byte[] readBlock(int count, RandomAccessRO in, int offset, byte[] jpegTables) throws IOException {
    if (count < 0 || offset < 0) {
      throw new IOException("invalid block offset or byte count");
    }
    byte[] data = new byte[count];
    in.seek(offset);
    in.readFully(data);
    if (jpegTables != null && jpegTables.length > 0) {
      if (jpegTables.length < 4) {
        throw new IOException("invalid JPEG tables");
      }
      // The capacity is the exact final size, since the tables lose their 4 marker bytes: a
      // 1000-byte block with 300 bytes of tables becomes 1296 bytes.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length + jpegTables.length - 4);
      int pos = -1;
      // the tables, without their SOI and EOI markers, go in front of the SOF0 marker
      for (int i = 0; i < data.length - 1; i++) {
        if ((data[i] & 0xff) == JFIFConstants.MARKER && (data[i + 1] & 0xff) == JFIFConstants.SOF0) {
          pos = i;
          break;
        }
      }
      // Without an SOF0 marker there is no place for the tables, so the block is rejected.
      if (pos < 0) {
        throw new IOException("SOF0 marker not found");
      }
      byteArrayOutputStream.write(data, 0, pos);
      byteArrayOutputStream.write(jpegTables, 2, jpegTables.length - 4);
      byteArrayOutputStream.write(data, pos, data.length - pos);
      data = byteArrayOutputStream.toByteArray();
    }

    return data;
  }

  public void startProduction(ImageConsumer ic) {
    addConsumer(ic);
    // setDimensions reports these region sizes instead of each block's own size, so they must be
    // set before any block is decoded.
    regionWidth = roi == null ? imageWidth : roi.width;
    regionHeight = roi == null ? imageHeight : roi.height;
    if (!tiled) {
      computeStripRange();
      decodeStrips();
      if (IFDEntryMeta.debugFlag) {
      } else {
        return;
      }
    }
    computeTileRange();
    decodeTiles();
  }

  private void computeTileRange() {
    if (roi != null) {
      // The end column is rounded up so a partly covered tile is still decoded: roi.x 300 and
      // width 400 with 256-wide tiles give columns 1 and 2.
      firstTileCol = roi.x / tileWidth;
      int x2 = roi.x + roi.width;
      endTileCol = x2 / tileWidth;
      if (x2 % tileWidth != 0) {
        endTileCol++;
      }
      firstTileRow = roi.y / tileHeight;
      int y2 = roi.y + roi.height;
      endTileRow = y2 / tileHeight;
      if (y2 % tileHeight != 0) {
        endTileRow++;
      } else {
        // When y2 lies on a tile edge the row bound is already exact and the range is kept.
        return;
      }
      if (IFDEntryMeta.debugFlag) {
      } else {
        return;
      }
    }
    firstTileCol = 0;
    firstTileRow = 0;
    endTileCol = tilesAcross;
    endTileRow = tilesDown;
  }

  private void computeStripRange() {
    if (roi != null) {
      // Each bound is widened by half a strip before dividing; with 16 rows per strip, roi.y 40
      // and height 20 give strips 2 to 4. Division truncates toward zero, so a region starting in
      // the first half strip still yields strip 0.
      firstStrip = (roi.y - rowsPerStrip / 2) / rowsPerStrip;
      lastStrip = Math.min((roi.y + roi.height + rowsPerStrip / 2) / rowsPerStrip, stripOffsets.length - 1);
      if (IFDEntryMeta.debugFlag) {
      } else {
        return;
      }
    }
    firstStrip = 0;
    lastStrip = stripOffsets.length - 1;
  }

  private void decodeStrips() {
    for (int i = firstStrip; i <= lastStrip; i++) {
      try {
        currentStrip = i;
        // place reads rowOffset while the JPEG producer calls back, so it is set before decode;
        // colOffset stays 0 for strips.
        rowOffset = i * rowsPerStrip;
        decode(readStrip(i, input, jpegTables));
        // Counting only after a block finishes lets the first block's header calls through and
        // holds back those of later blocks.
        block++;
      } catch (IOException e) {
        // The superclass is called directly because this class's own imageComplete ignores the
        // per-block status; the loop stops at the first failing block.
        super.imageComplete(ImageConsumer.IMAGEERROR);
        e.printStackTrace();
        return;
      }
    }
    super.imageComplete(ImageConsumer.STATICIMAGEDONE);
  }

  private void decodeTiles() {
    for (int row = firstTileRow; row < endTileRow; row++) {
      for (int col = firstTileCol; col < endTileCol; col++) {
        try {
          rowOffset = row * tileHeight;
          colOffset = col * tileWidth;
          decode(readTile(col, row, input, jpegTables));
          block++;
        } catch (IOException e) {
          super.imageComplete(ImageConsumer.IMAGEERROR);
          e.printStackTrace();
          return;
        }
      }
    }
    super.imageComplete(ImageConsumer.STATICIMAGEDONE);
  }

  /** decodes a strip or tile, which sends its pixels to this producer */
  void decode(byte[] data) throws IOException {
    new JpegReader(data).getProducer(0).startProduction(this);
  }

  int tileIndex(int x, int y) {
    // Row-major order: with 4 tiles across, column 2 of row 1 is entry 6.
    return y * tilesAcross + x;
  }

  /**
   * Left empty so that each block's completion does not end the image; the decode loops report
   * completion once for the whole image.
   */
  public void imageComplete(int status) {

  }

  public int getWidth() {
    return 0;
  }

  public int getHeight() {
    return 0;
  }

  protected void loadImage() throws IOException {
  }

  public void setColorModel(ColorModel colorModel) {

    if (block == 0) {
      super.setColorModel(colorModel);
    }
  }

  public void setDimensions(int width, int height) {

    if (block == 0) {
      // The JPEG reports the size of one block; consumers get the region size stored by
      // startProduction instead.
      super.setDimensions(regionWidth, regionHeight);
    }
  }

  public void setHints(int hints) {

    if (block == 0) {
      super.setHints(hints);
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel colorModel, byte[] px, int off, int scansize) {
    place(x, y, w, h, colorModel, px, off, scansize);
  }

  public void setPixels(int x, int y, int w, int h, ColorModel colorModel, int[] px, int off, int scansize) {
    if (channelToRead != -1) {
      extractChannel(px, off);
    }
    place(x, y, w, h, colorModel, px, off, scansize);
  }

  /**
   * Sends the pixels of the current strip or tile at their place in the image, less what lies outside
   * the image or the region of interest. y stays in image coordinates, as ImageProducerAdapter expects
   * it; x counts from the region's left.
   */
  private void place(int x, int y, int w, int h, ColorModel colorModel, Object px, int off, int scansize) {
    int ax = x + colOffset;
    // x and y arrive relative to the block, so adding the offsets gives image coordinates.
    int ay = y + rowOffset;
    int left = roi == null ? 0 : roi.x;
    int x0 = Math.max(ax, left);
    // For a block at colOffset 256 and width 256, with roi.x 300 and width 400, x0 is 300 and x1
    // is 512, so 212 columns go out at x 0, starting 44 entries into px.
    int x1 = Math.min(ax + w, roi == null ? imageWidth : Math.min(imageWidth, roi.x + roi.width));
    // Rows are cut at the image bottom: a 16-row strip starting at row 992 of a 1000-row image
    // sends 8.
    int rows = Math.min(h, imageHeight - ay);
    if (x1 <= x0 || rows <= 0) {
      return;
    }
    if (px instanceof byte[]) {
      super.setPixels(x0 - left, ay, x1 - x0, rows, colorModel, (byte[]) px, off + x0 - ax, scansize);
    } else {
      super.setPixels(x0 - left, ay, x1 - x0, rows, colorModel, (int[]) px, off + x0 - ax, scansize);
    }
  }

  public void setProperties(Hashtable hashTable) {
    if (block == 0) {
      super.setProperties(hashTable);
    }
  }


}
