package com.cytania.reader.tiff;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.jpeg.JpegReader;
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

  int currentStrip;
  int stripHeight;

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

  boolean done;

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
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length + jpegTables.length - 4);
      int pos = -1;
      // the tables, without their SOI and EOI markers, go in front of the SOF0 marker
      for (int i = 0; i < data.length - 1; i++) {
        if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xc0) {
          pos = i;
          break;
        }
      }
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
      firstStrip = (roi.y - rowsPerStrip / 2) / rowsPerStrip;
      lastStrip = (roi.y + roi.height + rowsPerStrip / 2) / rowsPerStrip;
      rowOffset = firstStrip * rowsPerStrip;
      regionWidth = roi.width;
      regionHeight = roi.height;
      if (IFDEntryMeta.debugFlag) {
      } else {
        return;
      }
    }
    firstStrip = 0;
    lastStrip = stripOffsets.length - 1;
    rowOffset = 0;
    regionWidth = imageWidth;
    regionHeight = imageHeight;
  }

  private void decodeStrips() {
    for (int i = firstStrip; i < stripOffsets.length; i++) {
      try {
        currentStrip = i;
        rowOffset += stripHeight;
        byte[] data = readStrip(i, input, jpegTables);
        JpegReader jr = new JpegReader(data);
        jr.getProducer(0).startProduction(this);
        if (done) {
          super.imageComplete(ImageConsumer.STATICIMAGEDONE);
          return;
        }
      } catch (IOException e) {
        super.imageComplete(ImageConsumer.IMAGEERROR);
        e.printStackTrace();
      }
    }
  }

  private void decodeTiles() {
    for (int row = firstTileRow; row < endTileRow; row++) {
      for (int col = firstTileCol; col < endTileCol; col++) {
        try {
          byte[] data = readTile(col, row, input, jpegTables);
          JpegReader jr = new JpegReader(data);
          jr.getProducer(0).startProduction(this);
          if (done) {
            super.imageComplete(ImageConsumer.STATICIMAGEDONE);
            break;
          }
        } catch (IOException e) {
          super.imageComplete(ImageConsumer.IMAGEERROR);
          e.printStackTrace();
        }
      }
    }
  }

  int tileIndex(int x, int y) {
    return y * tilesAcross + x;
  }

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

    if (currentStrip == firstStrip) {
      super.setColorModel(colorModel);
    }
  }

  public void setDimensions(int width, int height) {

    if (currentStrip == firstStrip) {
      super.setDimensions(regionWidth, regionHeight);
    }
    stripHeight = height;
  }

  public void setHints(int hints) {

    if (currentStrip == firstStrip) {
      super.setHints(hints);
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel colorModel, byte[] px, int off, int scansize) {
    boolean testMode = IFDEntryMeta.debugFlag;
    if (roi == null) {
      super.setPixels(x, y + rowOffset, w, h, colorModel, px, off, scansize);
      if (y + rowOffset + h != imageHeight) {
        return;
      }
      done = true;
      super.imageComplete(ImageConsumer.STATICIMAGEDONE);
      if (testMode) {
      } else {
        return;
      }
    }

    int curY = y + rowOffset;
    if (curY >= roi.y) {
      int cy = curY - roi.y;
      for (int i = 0; i < h; i++) {
        if (cy >= 0) {
          if (cy >= roi.height) {
            done = true;
            super.imageComplete(ImageConsumer.STATICIMAGEDONE);
            if (testMode) {
            } else {
              return;
            }
          }
          super.setPixels(x, cy + i, roi.width, 1, colorModel, px, off + roi.x + i * scansize, scansize);
        }
      }
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel colorModel, int[] px, int off, int scansize) {
    boolean testMode = IFDEntryMeta.debugFlag;
    if (channelToRead != -1) {
      extractChannel(px, off);
    }

    if (roi == null) {
      super.setPixels(x, y + rowOffset, w, h, colorModel, px, off, scansize);
      if (y + rowOffset + h != imageHeight) {
        return;
      }
      done = true;
      super.imageComplete(ImageConsumer.STATICIMAGEDONE);
      if (testMode) {
      } else {
        return;
      }
    }

    int curY = y + rowOffset;
    if (curY >= roi.y) {
      int cy = curY - roi.y;
      for (int i = 0; i < h; i++) {
        if (cy >= 0) {
          if (cy >= roi.height) {
            done = true;
            super.imageComplete(ImageConsumer.STATICIMAGEDONE);
            if (testMode) {
            } else {
              return;
            }
          }
          super.setPixels(x, cy + i + roi.y, roi.width, 1, colorModel, px, off + roi.x + i * scansize, scansize);
        }
      }
    }
  }

  public void setProperties(Hashtable hashTable) {
    if (currentStrip == firstStrip) {
      super.setProperties(hashTable);
    }
  }


}
