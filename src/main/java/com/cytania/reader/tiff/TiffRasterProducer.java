/*
 * Reads uncompressed TIFF pixel data either row by row from strips or tile by tile. The packed
 * samples are turned into ARGB ints by the PixelConverter that ColorModels builds from the
 * directory. They are then handed to ImageProducerAdapter's setPixels, cropped to the region of
 * interest, with x counted from the region's left. The constructor chooses between strips and
 * tiles; loadImage then takes the strip path through readRow, crop and sendRow, or the tile path
 * through tileInit, readTile, decodeTile and sendTile. One pixels array, sized on first use, is
 * reused for each row or tile.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

class TiffRasterProducer extends ImageProducerAdapter {

  protected int byteOrder;

  protected int imageWidth, imageHeight;

  protected int tileWidth, tileHeight;

  protected int[] tileOffsets;
  protected int[] tileByteCounts;

  protected int[] stripOffsets;
  int[] stripByteCounts;

  protected int rowsPerStrip;

  protected RandomAccessRO in;

  int[] pixels;
  byte[] buffer;

  PixelConverter converter;

  protected int bpp;
  /** bits per sample */
  protected int bips;
  /** samples per pixel */
  protected int samplesPerPixel;
  /** bits per pixel (bipp = bips * samplesPerPixel) */
  protected int bipp;
  ImageFileDirectory directory;

  boolean tiled;
  int tilesAcross;
  int tilesDown;
  int tileCount;
  int firstTileCol;
  int endTileCol;
  int firstTileRow;
  int endTileRow;

  public TiffRasterProducer(RandomAccessRO in, ImageFileDirectory ifd, int byteOrder, ActionListener listener) {
    super();
    boolean testMode = IFDEntryMeta.debugFlag;
    setListener(listener);
    this.in = in;
    directory = ifd;
    imageWidth = ifd.getImageWidth();
    imageHeight = ifd.getImageHeight();
    rowsPerStrip = ifd.getRowsPerStrip();
    stripOffsets = ifd.getStripOffsets();

    tileWidth = ifd.getTileWidth();
    tileHeight = ifd.getTileHeight();
    tileOffsets = ifd.getTileOffsets();
    tileByteCounts = ifd.getTileByteCounts();

    stripByteCounts = ifd.getStripByteCount();

    // A directory with no strip offsets, or with a nonzero tile width, is read as tiles.
    boolean useTiles = stripOffsets == null || tileWidth != 0;
    if (!useTiles && rowsPerStrip == 0) {
      // A missing rows-per-strip value is spread evenly over the strips: 1000 rows in 4 strips
      // gives 250.
      rowsPerStrip = imageHeight / stripOffsets.length;
      useTiles = testMode;
    }

    if (useTiles) {
      tiled = true;
      tilesAcross = (imageWidth + tileWidth - 1) / tileWidth;
      tilesDown = (imageHeight + tileHeight - 1) / tileHeight;
      tileCount = tilesAcross * tilesDown;

      // Offsets given only as strips are then read as tiles of tileWidth by tileHeight.
      if (tileOffsets == null) {
        tileOffsets = stripOffsets;
      }
      if (tileByteCounts == null) {
        tileByteCounts = stripByteCounts;
      }
    }
    this.byteOrder = byteOrder;

    // Only the first bits-per-sample value counts; 8 bits in 3 samples give bipp 24.
    bips = ifd.getBitsPerSample()[0];
    samplesPerPixel = ifd.getSamplesPerPixel();
    bipp = samplesPerPixel * bips;

    // The static ColorModels flag is set only around the createPixelConverter call and is cleared
    // right after it.
    if (channelToRead == 120) {
      ColorModels.alphaChannel = true;
    }

    converter = ColorModels.createPixelConverter(ifd.getPhotometricInterpretation(), byteOrder, bipp, bips, ifd.getColorMap());
    ColorModels.alphaChannel = false;

    IFDEntry extraSamples = ifd.getEntry(IFDEntryMeta.EXTRA_SAMPLES);
    if (extraSamples != null && converter instanceof PackedPixelConverter) {
      // The ExtraSamples value becomes the alpha type that makes PackedPixelConverter read the
      // last byte of a 4-byte pixel as alpha.
      int alphaType = (int) extraSamples.getValueOffset();
      ((PackedPixelConverter) converter).alphaType = alphaType;
    }

    // the rows go out as ARGB ints
    model = ColorModel.getRGBdefault();

    if (AbstractChunk.debugFlag) {
      IFDEntryMeta.debugFlag = !testMode;
    }
  }

  public int getWidth() {
    return imageWidth;
  }

  public int getHeight() {
    return imageHeight;
  }

  protected void loadImage() throws IOException {
    if (!tiled) {
      loadStripped();
      if (!IFDEntryMeta.debugFlag) {
        return;
      }
    }
    loadTiled();
  }

  protected void loadStripped() throws IOException {
    // Only the region's rows are read, and readRow crops each one to the region's columns.
    int startY = roi == null ? 0 : roi.y;
    int rowCount = roi == null ? imageHeight : roi.height;
    readRows(startY, rowCount);

  }

  protected void readRows(int fromRow, int rowCount) throws IOException {
    for (int y = 0; y < rowCount; y++) {
      byte[] buf = readRow(y + fromRow);
      sendRow(y + fromRow, buf);
    }

  }

  protected void loadTiled() throws IOException {
    tileInit();
    readTiles();
  }

  protected void readTiles() throws IOException {
    for (int tileRow = firstTileRow; tileRow < endTileRow; tileRow++) {
      for (int tileCol = firstTileCol; tileCol < endTileCol; tileCol++) {
        byte[] buf = readTile(tileCol, tileRow);
        decodeTile(tileCol, tileRow, buf);
      }
    }
  }

  protected void tileInit() {
    if (roi != null) {
      // The end bounds round up, so roi.x 300 with width 400 and 256-wide tiles covers tile
      // columns 1 and 2.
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

  private void decodeTile(int tileX, int tileY, byte[] buf) {
    boolean testMode = IFDEntryMeta.debugFlag;
    // Each tile is converted at full size, 65536 pixels for 256 by 256, into one array allocated
    // once and reused for later tiles.
    int pxCount = tileWidth * tileHeight;
    if (pixels == null) {
      pixels = new int[pxCount];
    }
    if (converter != null) {
      // The converter may hand back a different array, so its result replaces pixels.
      pixels = converter.convert(pixels, 0, buf, pxCount);
      if (testMode) {
        throw new RuntimeException(errorMessage);
      } else {
        int startY = tileStartY(tileY);
        int startX = tileStartX(tileX);

        if (channelToRead != -1) {
          // When a channel is chosen, extractChannel's result is sent instead of the converted
          // pixels.
          int pxl[] = extractChannel(pixels, 0);
          sendTile(pxl, startX, startY, tileWidth, tileHeight);
          if (testMode) {
          } else {
            return;
          }
        }
        sendTile(pixels, startX, startY, tileWidth, tileHeight);
        if (testMode) {
        } else {
          return;
        }
      }
    } else {
      throw new RuntimeException(errorMessage);
    }
  }

  int tileIndex(int x, int y) {
    return y * tilesAcross + x;
  }

  int tileStartX(int x) {
    return x * tileWidth;
  }

  int tileStartY(int y) {
    return y * tileHeight;
  }

  protected void sendTile(int[] pxl, int startX, int startY, int width, int height) {
    int right = (roi == null ? imageWidth : roi.x + roi.width);
    int bottom = (roi == null ? imageHeight : roi.y + roi.height);
    // columns left of the region are cut off, and x counts from the region's left
    int left = roi == null ? 0 : Math.max(0, roi.x - startX);
    int x0 = roi == null ? 0 : roi.x;

    // Tiles past the right or bottom edge of the region are cut; with roi.x 300 and width 400, a
    // tile at x 512 keeps 188 of its 256 columns.
    if (startX + width > right) {
      width = right - startX;
    }
    if (startY + height > bottom) {
      height = bottom - startY;
    }
    // scansize stays tileWidth, so each row still starts one full tile width after the last; for a
    // tile at x 256 with roi.x 300, left is 44 and 212 columns go out at x 0.
    setPixels(startX + left - x0, startY, width - left, height, ColorModel.getRGBdefault(), pxl, left, tileWidth);
  }

  protected byte[] readTile(int tx, int ty) throws IOException {
    byte[] data;
    int index = tileIndex(tx, ty);
    if (index < 0 || tileOffsets == null || tileByteCounts == null || index >= tileOffsets.length || index >= tileByteCounts.length) {
      throw new IOException("tile index out of range: " + index);
    }
    int count = tileByteCounts[index];
    int offset = tileOffsets[index];
    if (count < 0 || offset < 0) {
      throw new IOException("invalid tile offset or byte count");
    }

    data = new byte[count];
    in.seek(offset);
    in.readFully(data);
    return data;
  }

  protected void sendRow(int y, byte[] buf) {
    boolean testMode = IFDEntryMeta.debugFlag;
    // Rows have the region's width because readRow has already cropped them.
    int arrayLen = (roi == null ? imageWidth : roi.width);
    if (pixels == null) {
      pixels = new int[arrayLen];
    }
    if (converter != null) {
      pixels = converter.convert(pixels, 0, buf, arrayLen);
      if (testMode) {
        throw new RuntimeException(errorMessage);
      } else {
        if (channelToRead != -1) {
          int pxl[] = extractChannel(pixels, 0);
          sendRows(pxl, y, arrayLen, 1);
          if (testMode) {
          } else {
            return;
          }
        }
        sendRows(pixels, y, arrayLen, 1);
        if (testMode) {
        } else {
          return;
        }
      }
    } else {
      throw new RuntimeException(errorMessage);
    }
  }

  protected byte[] readRow(int y) throws IOException {
    byte[] data;
    // With 16 rows per strip, row 37 is row 5 of strip 2, so it is read 5 row lengths past that
    // strip's offset.
    int stripN = y / rowsPerStrip;
    if (stripN < 0 || stripN >= stripOffsets.length) {
      throw new IOException("strip index out of range: " + stripN);
    }
    // The byte length rounds bits up: 100 pixels at 1 bit each take 13 bytes.
    int length = (imageWidth * bipp + 7) / 8;
    // A product too large for int wraps to a negative value and is rejected here.
    if (length < 0) {
      throw new IOException("invalid row length");
    }
    data = new byte[length];
    // The offset is computed in long so that large row positions do not wrap.
    long offset = (long) stripOffsets[stripN] + (long) (y - (stripN * rowsPerStrip)) * length;
    in.seek(offset);
    in.readFully(data);
    return roi == null ? data : crop(data, roi.x, roi.width, bipp);
  }

  /** the pixels x to x + width of a row, starting at bit 0 of the result */
  static byte[] crop(byte[] row, int x, int width, int bipp) {
    // With bipp 1 and x 3, shift is 3, and each output byte joins row[i] shifted left 3 with the
    // top 3 bits of row[i + 1], so pixel 3 becomes the highest bit of ret[0].
    int from = x * bipp;
    int shift = from & 7;
    byte[] ret = new byte[(width * bipp + 7) / 8];
    for (int i = 0, p = from >> 3; i < ret.length && p + i < row.length; i++) {
      // Past the row's end the next byte counts as 0; with shift 0, next >> 8 is 0, so bytes are
      // copied unchanged.
      int next = p + i + 1 < row.length ? row[p + i + 1] & 0xFF : 0;
      // The cast to byte drops the bits shifted above the low 8.
      ret[i] = (byte) ((row[p + i] & 0xFF) << shift | next >> (8 - shift));
    }
    return ret;
  }

  protected void sendRows(int[] pxl, int y, int arrayLen, int rows) {
    try {
      for (int row = 0; row < rows; row++) {
        // Row r of pxl starts at r * arrayLen; an array bounds error is printed, and any remaining
        // rows are skipped.
        setPixels(0, y + row, arrayLen, 1, ColorModel.getRGBdefault(), pxl, row * arrayLen, arrayLen);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  private static String errorMessage;

  // decodes the message thrown when no pixel converter is available
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 116;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    errorMessage = new String(chars).intern();
  }
}
