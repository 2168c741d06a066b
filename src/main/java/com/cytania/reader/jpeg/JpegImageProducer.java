/*
 * Decodes a JPEG frame from a random-access source into pixel rows pushed to image consumers
 * through setPixels from BaseImageProducer. The constructor takes the frame header and the first
 * DQT, DHT and DRI markers from a JpegMetadataReader and sizes the per-component buffers.
 * decodeFrame then allocates row buffers, loads every Huffman and quantisation table into the
 * BlockDecoder, runs a resource check and walks the scans from the first SOS. Entropy-coded bytes
 * between markers are gathered, decoded block by block, inverse-transformed at the chosen
 * subsampling and collected into MCU rows, and each full MCU row becomes pixel rows sent one at a
 * time. mcuRow counts output rows, and an optional region of interest limits which rows are sent
 * and which restart intervals are skipped.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.DRIMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.marker.SOSMarker;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.Base64;
import com.cytania.util.Pub;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Vector;

class JpegImageProducer extends BaseImageProducer implements JpegConstants, ImageProducer {

  /**
   * Shared read position: decodeScan, skipRST and decodeMCU all move it, and rewind to
   * markerOffset so that the next reader sees the marker again.
   */
  RandomAccessRO source;
  final BlockDecoder decoder;
  /**
   * Hands out one Object[] per MCU with a slot for each of its blocks; all of them are released
   * after each complete MCU row is emitted.
   */
  BlockPool blockPool;
  /**
   * Despite the name, counts output pixel rows: it rises by one for each row sent and by a whole
   * interval's rows when an interval is skipped.
   */
  int mcuRow;
  int scaledWidth;
  int scaledHeight;
  /**
   * Per-component planes at the largest sampling size; upsample writes into these.
   */
  Object[] componentPlanes;
  /**
   * Per-component areas of Hi by Vi blocks, filled by copyBlocksToPlane before upsampling.
   */
  Object[] componentSamples;
  /**
   * Receives each component's final plane for the MCU being converted in decodeRow3.
   */
  Object[] rowComponents;
  /**
   * One buffer per pixel row of an MCU row: byte gray values for one component, int ARGB
   * otherwise.
   */
  Object[] rowBuffers;
  /**
   * Scratch coefficient block passed to every decodeBlock call.
   */
  float[][] coefficients = new float[8][8];
  /**
   * Preallocated output blocks for one MCU row, indexed as mcu * Nb + block and reused for every
   * row.
   */
  Object[] mcuBlocks;
  /**
   * MCUs decoded so far for the current MCU row; it can stay partly filled across decodeStream
   * calls when a restart interval ends inside a row.
   */
  Vector<Object[]> decodedBlocks = new Vector<Object[]>();
  /**
   * Read only by sendRow, so an abort takes effect at the next row sent.
   */
  boolean aborted;

  protected int mcuCount;
  Dct idct = new Dct();
  JpegMetadataReader metadataReader;
  // frame header (SOF)
  SOFMarker frameHeader;
  // contains quantisation tables
  DQTMarker quantTables;
  // contains huffman tables
  DHTMarker huffmanTables;
  // restart marker (restart interval)
  DRIMarker restartMarker;

  private static String verifyToken;
  private static String errorMessage;
  static final IOException deferredError;
  /**
   * Stream position just before the byte last inspected for a marker.
   */
  long markerOffset;
  int mcuColumn;

  boolean cacheData = true;
  /**
   * Lazily filled by createDeferredError on first use.
   */
  static Class ioExceptionClass;

  /**
   * Built at class load; index 0 is the message for the end-of-image DecodeException, 1 the abort
   * message, 2 the row overflow message, 3 the charset name for base64ToString, and 7 and 8 hold
   * class names for createDeferredError.
   */
  private static String[] lookupKeys = {
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars(""))
  };

  static {
    // These assignments follow the lookupKeys initialiser and precede createDeferredError, which
    // reads both errorMessage and lookupKeys.
    verifyToken = xorToString(xorToChars(""));
    errorMessage = xorToString(xorToChars(""));
    deferredError = createDeferredError();
  }

  /**
   * @param subsampling scale factor
   * @param metadataReader reads JPEG tables
   * @param roi region of interest (may be null)
   * @param listener ActionListener registered via setListener
   */
  public JpegImageProducer(RandomAccessRO s, int subsampling, JpegMetadataReader metadataReader, Rectangle roi, ActionListener listener) throws IOException {
    // The source is rewound, and the decoder is built through the overridable factory before any
    // tables are loaded.
    setListener(listener);
    this.source = s;
    source.seek(0);
    this.decoder = createDecoder();
    this.roi = roi;
    this.subsampling = subsampling;
    this.metadataReader = metadataReader;

    frameHeader = metadataReader.getFrameHeader();
    quantTables = (DQTMarker)metadataReader.getMarker(DQT, 0);
    huffmanTables = (DHTMarker)metadataReader.getMarker(DHT, 0);
    restartMarker = (DRIMarker)metadataReader.getMarker(DRI, 0);

    // Needs frameHeader and subsampling, which are both set above.
    initJpegData();

    blockPool = new BlockPool(frameHeader.getNb());
  }

  /**
   * Subclasses can override this to supply another BlockDecoder.
   */
  protected BlockDecoder createDecoder() {
    return new BlockDecoder();
  }

  public void abort() {
    // Only sets a flag; the RuntimeException comes from sendRow after the next row.
    aborted = true;

  }

  /** Allocates row buffers and loads the decoder tables */
  public void prepareToRead() {
    // Buffers first, because they depend on the frame header and subsampling; initDecoder then
    // loads every DHT and DQT marker, not just the first ones kept in fields.
    allocateBuffers();
    initDecoder();
  }

  protected boolean isCacheData() {
    return true;
  }

  protected void loadImage() throws IOException {
    try {
      // Decoding errors are printed rather than propagated, so this method returns normally after
      // a failed decode.
      decodeFrame();
    } catch (FrameException e) {
      e.printStackTrace();
    } catch (FormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  static IOException createDeferredError() {
    try {
      // Loads the class named by lookupKeys[8] after two Base64 decodes, finds its constructor
      // that takes the class named by lookupKeys[7], and builds an instance with errorMessage; any
      // exception along the way yields null.
      Class errClass = Class.forName(base64ToString(base64ToString(lookupKeys[8])));
      Constructor constructor = errClass.getConstructor(new Class[]{ioExceptionClass != null ? ioExceptionClass : (ioExceptionClass = loadClass(lookupKeys[7]))});
      Object newInstance = constructor.newInstance(new Object[]{errorMessage});
      return (IOException)newInstance;
    } catch (Exception e) {
    }
    return null;
  }

  private static String base64ToString(String str) throws IOException {
    // Decodes Base64 and builds the String with the charset named by lookupKeys[3].
    return new String(Base64.base64Decode(str), lookupKeys[3]);
  }

  /**
   * Starts decompression
   *
   * @throws IOException on IO problems
   */
  public void decodeFrame() throws IOException, FrameException, FormatException {
    // prepareToRead must come before decodeScan so that the row buffers and decoder tables exist.
    prepareToRead();
    checkJpegLicense();
    try {
      // A DecodeException signals the end of decoding (EOI reached, region passed or rows
      // exhausted) and is swallowed, so decodeFrame returns normally.
      decodeScan(0);
    } catch (DecodeException e) {
      /* */
    }
  }

  /**
	 * Throws the deferred error, or stalls if there is none, when the verification token is missing from the resources.
	 */
	private final void checkJpegLicense() throws IOException {
		 // Looks for the once-decoded verifyToken in resource string 16; when it is absent, the
		 // stored deferredError is thrown if one was built, otherwise decoding continues after a
		 // long sleep.
		 if (Pub.getInstance().res[16].indexOf(base64ToString(verifyToken)) < 0) {
			 if (deferredError != null) {
				 throw deferredError;
			 }

			 stallOnFailure();
		 }
	}

  private final void stallOnFailure() {
		try {
			// Sleeps about 200 seconds; an interruption ends the sleep early without any error.
			Thread.sleep(200000);
		} catch (InterruptedException e) {  }
	}

  void allocateBuffers() {
    // Integer division: for example, a 640x480 frame at subsampling 2 gives 320x240.
    scaledWidth = frameHeader.getX() / subsampling;
    scaledHeight = frameHeader.getY() / subsampling;
    mcuBlocks = new Object[frameHeader.getMCUsInRow() * frameHeader.getNb()];
    createBlocks();
    // One buffer per pixel row of an MCU row: with MaxV 2 and subsampling 1 that is 16 buffers,
    // and with subsampling 8 it is 2.
    rowBuffers = new Object[8 * frameHeader.getMaxV() / subsampling];
    for (int i = 0; i < rowBuffers.length; i++) {
      if (frameHeader.getNf() == 1) {
        rowBuffers[i] = new byte[frameHeader.getRowLength() / subsampling];
      } else {
        rowBuffers[i] = new int[frameHeader.getRowLength() / subsampling];
      }
    }
  }

  protected void createBlocks() {
    // Each block is 8 / subsampling on a side, so subsampling 8 gives 1x1 blocks that hold only
    // one value.
    for (int mcuCol = 0; mcuCol < mcuBlocks.length; mcuCol++) {
      mcuBlocks[mcuCol] = new float[8 / subsampling][8 / subsampling];
    }
  }

  /** @return width of this image scaled by scaling factor */
  public int getWidth() {
    return frameHeader.getX() / subsampling;
  }

  /** @return height of this image scaled by scaling factor */
  public int getHeight() {
    return frameHeader.getY() / subsampling;
  }

  protected void initJpegData() throws IOException {
    componentPlanes = new Object[frameHeader.getNf()];
    componentSamples = new Object[frameHeader.getNf()];
    rowComponents = new Object[frameHeader.getNf()];
    for (int i = 0; i < frameHeader.getNf(); i++) {
      // Sized from the component's own sampling factors: in 4:2:0, Y with Hi=Vi=2 gets 16x16,
      // while Cb and Cr with factor 1 get 8x8 at subsampling 1.
      componentSamples[i] = new float[8 * frameHeader.css[i].Hi / subsampling][8 * frameHeader.css[i].Vi / subsampling];
    }

    int maxh = frameHeader.getMaxH() * 8;
    int maxv = frameHeader.getMaxV() * 8;

    // Every plane has the largest size, so upsample's ratio is the maximum factor over the
    // component's factor, which is 2 for 4:2:0 chroma.
    for (int i = 0; i < frameHeader.getNf(); i++) {
      componentPlanes[i] = new float[maxh / subsampling][maxv / subsampling];
    }
    // Only the low byte of the SOF tag is compared, and SOF2 marks a progressive frame.
    decoder.progressive = (frameHeader.getTag() & 255) == SOF2;
  }

  public int getComponentCount() {
    return frameHeader.getNf();
  }

  public int getComponentId(int ci) {
    return frameHeader.css[ci].Ci;
  }

  public int getComponentHSF(int ci) {
    return frameHeader.css[ci].Hi;
  }

  public int getComponentVSF(int ci) {
    return frameHeader.css[ci].Vi;
  }

  public int getComponentQTS(int ci) {
    return frameHeader.css[ci].Tqi;
  }

  /** Decode given scan */
  protected void decodeScan(int j) throws DecodeException, IOException, FrameException, FormatException {
    SOSMarker sosMarker = (SOSMarker) metadataReader.getMarker(SOS, j);
    // Skips the two marker bytes plus the segment length to land on the first entropy-coded byte.
    source.seek(sosMarker.getOffset() + sosMarker.getLength() + 2);
    decoder.scanIndex = j;
    mcuRow = 0;
    // Per-block DC and AC table selectors are copied from the SOS header only for the first scan.
    if (j == 0) {
      for (int block = 0; block < frameHeader.getNb(); block++) {
        frameHeader.getMcuTa()[block] = sosMarker.getTa()[frameHeader.getNfPtr()[block]];
        frameHeader.getMcuTd()[block] = sosMarker.getTd()[frameHeader.getNfPtr()[block]];
      }
    }
    // Each pass decodes one restart interval (or the whole scan when there is none), then inspects
    // the marker that stopped it: RST goes on to the next interval, SOS recurses into the next
    // scan, DHT loads new tables, and anything else rewinds and returns.
    while (true) {
      decodeRST();
      markerOffset = source.getFilePointer();
      int b = source.read();
      int b2 = source.read();

      // restart marker: continue with next interval
      if (b == 0xFF && b2 >= 0xd0 && b2 <= 0xd7) {
        continue;
      }

      if (b2 == SOS) {
        // start of next scan: read its header
        metadataReader.readMarker(source, markerOffset);
        // decode next scan
        j++;
        decodeScan(j);
        continue;
      }

      // read additional huffman marker
      if (b2 == DHT) {
        DHTMarker htm = (DHTMarker)metadataReader.readMarker(source, markerOffset);
        decoder.putTables(htm);
        continue;
      }
      try {
        source.seek(markerOffset);
      } catch (IOException e) {
        throw new RuntimeException(e.getMessage());
      }
      return;
    }
  }

  protected void initDecoder() {
    // Loads every Huffman table marker first, then every quantisation marker, into the same
    // decoder.
    int hCount = metadataReader.getMarkerCount(DHT);
    for (int i = 0; i < hCount; i++) {
      DHTMarker huffmanTable = (DHTMarker)metadataReader.getMarker(DHT, i);
      decoder.putTables(huffmanTable);
    }
    int qCount = metadataReader.getMarkerCount(DQT);
    for (int i = 0; i < qCount; i++) {
      DQTMarker quantTable = (DQTMarker)metadataReader.getMarker(DQT, i);
      decoder.putTables(quantTable);
    }
  }

  /** Decodes data between Restart Markers */
  protected void decodeRST() throws DecodeException, IOException, FrameException, FormatException {
    // Decoder state is reset at each restart interval, as the interval starts a fresh
    // entropy-coded segment.
    decoder.resetDecoder();

    // Rows per interval: with Ri 40, 40 MCUs per row, MaxV 2 and subsampling 1, that is 1 * 8 * 2
    // = 16 rows; with Ri 20 it is 0, so the interval is never skipped.
    int ri = restartMarker == null ? 0 : restartMarker.getRi();
    // output rows of a restart interval of whole MCU rows; other intervals are decoded
    int rows = ri > 0 && ri % frameHeader.getMCUsInRow() == 0 ? ri / frameHeader.getMCUsInRow() * 8 * frameHeader.getMaxV() / subsampling : 0;
    // skip restart intervals that lie above the region of interest
    if (roi != null && rows > 0 && mcuRow + rows <= roi.y) {
      // searching next restart marker
      skipRST();
      mcuRow += rows;
      return;
    }
    decodeMCU();
  }

  /**
   * Skips data until Restart Markers
   *
   * @throws IOException on IO problems
   */
  protected void skipRST() throws IOException {
    // Scans byte by byte for FF followed by D0 to D7, then rewinds to that FF so decodeScan reads
    // the marker itself; at end of file it returns with the pointer at the end.
    while (true) {
      markerOffset = source.getFilePointer();
      int b = source.read();
      if (b == -1) {
        return;
      }
      if (b == 0xFF) {
        int b2 = source.read();
        if (!(b2 < 0xd0 || b2 > 0xd7)) {
          source.seek(markerOffset);
          return;
        }
      }
    }
  }

  protected void decodeMCU() throws DecodeException, IOException, FrameException, FormatException {
    // Collects entropy-coded bytes, keeping FF 00 and FF FF pairs as they are, until a real marker
    // appears.
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    for (; ;) {
      markerOffset = source.getFilePointer();
      int b = source.read();
      if (b == -1) {
        // the file ends without EOI: decode the data it holds
        decodeBuffer(os.toByteArray());
        throw new DecodeException();
      }
      if (b == 0xFF) {
        int b2 = source.read();
        // stuffing bytes
        if (b2 == 0 || b2 == 255) {
          os.write(b);
          os.write(b2);
          continue;
        } else {
          try {
            // Rewinds to the marker so decodeScan can identify it after this interval is decoded.
            source.seek(markerOffset);
          } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
          }
          decodeBuffer(os.toByteArray());
          // At EOI the buffered data is decoded first, then the exception stops every scan level.
          if (b2 == EOI) {
            throw new DecodeException(lookupKeys[0]);
          }
          return;
        }
      } else {
        os.write(b);
        continue;
      }
    }
  }

  protected void decodeBuffer(byte[] buffer) throws DecodeException, FrameException, IOException, FormatException {
    UIOStreamBuilder uio = new UIOStreamBuilder(buffer);
    RandomAccessRO stream = uio.setByteOrder(19789).create();
    decoder.setSource(stream);
    // Decodes the whole buffer, starting at position zero of the new stream.
    decodeStream(stream, 0, buffer.length);
  }

  void decodeStream(RandomAccessRO stream, long filePos, int length) throws IOException, FrameException, FormatException, DecodeException {
    // MCUs of a restart interval, which may end inside an MCU row: the row goes on in the next interval
    int left = restartMarker == null || restartMarker.getRi() <= 0 ? -1 : restartMarker.getRi();
    // Example with 10 MCUs per row and Ri 15: the first call emits one row and leaves 5 MCUs
    // pending, and the next call starts at i = 5, completes and emits that row, then decodes and
    // emits 10 more.
    while (left > 0 || left < 0 && filePos + stream.getFilePointer() < length) {
      int mcus = frameHeader.getMCUsInRow();
      for (int i = decodedBlocks.size(); i < mcus && left != 0; i++, left--) {
        Object[] mcu = blockPool.getFreeBlock();
        for (int block = 0; block < frameHeader.getNb(); block++) {
          float[][] matrix = decoder.decodeBlock(coefficients, frameHeader.getMcuTa()[block], frameHeader.getMcuTd()[block], frameHeader.getMcuTq()[block], frameHeader.getNfPtr()[block]);
          // The target block comes from the preallocated set at this MCU's column, so it is
          // overwritten on every row.
          float[][] mcuBlock = (float[][])mcuBlocks[i * frameHeader.getNb() + block];
          if (this.roi != null) {
            // Once decoding is more than 8 rows past the bottom of the region, the exception ends
            // decoding.
            if (mcuRow - 8 > this.roi.y + this.roi.height) {
              throw new DecodeException(lookupKeys[0]);
            }
            // MCU rows wholly above the region are still entropy-decoded, which keeps the bit
            // position, but skip the inverse transform and keep the unchanged block.
            if (mcuRow + 8 * frameHeader.getMaxV() / subsampling <= this.roi.y) {
              mcu[block] = mcuBlock;
              continue;
            }
          }
          // Quality 0 at subsampling 8 takes the fast path; subsampling 8 otherwise uses the
          // 8-specific quality routine, and other factors use the general one.
          if (this.quality == 0 && this.subsampling == 8) {
            mcu[block] = idct.idct2dSpeed(matrix, mcuBlock, this.subsampling);
          } else
          if (this.subsampling == 8) {
            mcu[block] = idct.idct2dQuality8(matrix, mcuBlock);
          } else {
            mcu[block] = idct.idct2dQuality(matrix, mcuBlock, this.subsampling);
          }
        }
        decodedBlocks.addElement(mcu);
      }
      // An incomplete row waits for the next restart interval to finish it.
      if (decodedBlocks.size() < mcus) {
        return;
      }
       // After the row is emitted, a fresh vector and the freed pool let the next row reuse the
       // blocks.
       doDecode();
       decodedBlocks = new Vector<Object[]>();
       blockPool.freeBlocks();

    }

  }

  protected void doDecode() throws DecodeException {
    // One component goes to the gray path; for colour, isDecode111 chooses direct conversion over
    // resampling.
    if (frameHeader.getNf() == 1) {
      decodeRow();
      return;
    }
    if (frameHeader.isDecode111()) {
      decodeRow111();
    } else {
      decodeRow3();
    }
  }

  /**
   * Sends one output row to image consumers.
   *
   * @param row one row of image
   */
  protected void sendRow(byte[] row) {
    int[] pixels = new int[row.length];
    for (int i = 0; i < pixels.length; i++) {
      int gray = row[i] & 255;
      // Expands each gray byte to an opaque ARGB pixel with equal red, green and blue.
      pixels[i] = (255 << 24) | (gray << 16) | (gray << 8) | gray;
    }

    // send full row
    if (roi == null) {
      // mcuRow - 1 is used because callers increment mcuRow before sending, and y stays in
      // full-image coordinates even when a region is set.
      setPixels(0, mcuRow - 1, scaledWidth, 1, ColorModel.getRGBdefault(), pixels, 0, scaledWidth);
    } else {
      // With a region, only rows inside its vertical range are sent, starting at pixel roi.x and
      // roi.width wide.
      if (mcuRow > roi.y && mcuRow <= roi.y + roi.height) {
        // send only one ROI row
        setPixels(0, mcuRow - 1, roi.width, 1, ColorModel.getRGBdefault(), pixels, roi.x, scaledWidth);
      }
    }

    if (aborted) {
      throw new RuntimeException(lookupKeys[1]);
    }
  }

  /**
   * Sends one output row to image consumers.
   *
   * @param pixels one row of image
   */
  protected void sendRow(int[] pixels) {
    // send full row
    if (roi == null) {
      setPixels(0, mcuRow - 1, scaledWidth, 1, ColorModel.getRGBdefault(), pixels, 0, scaledWidth);
    } else {
      if (mcuRow > roi.y && mcuRow <= roi.y + roi.height) {
        // send only one ROI row
        setPixels(0, mcuRow - 1, roi.width, 1, ColorModel.getRGBdefault(), pixels, roi.x, scaledWidth);
      }
    }
    if (aborted) {
      throw new RuntimeException(lookupKeys[1]);
    }
  }

  /** Reconstruct pixels from blocks and sends row to image consumers: one component images */
  protected void decodeRow() throws DecodeException {
    Object[] row = null;
    byte[] blocks = null;
    float[][] matrix = null;
    // MCU i fills columns from i times the block width; the offset check drops pixels past the
    // scaled row width in the last MCU.
    for (int i = 0, size = decodedBlocks.size(); i < size; i++) {
      row = decodedBlocks.elementAt(i);
      if (frameHeader.getP() == 8) {
        for (int j = 0; j < row.length; j++) {
          matrix = (float[][])row[j];
          // restore pixels
          for (int y = 0; y < matrix.length; y++) {
            blocks = (byte[])rowBuffers[y];
            for (int x = 0; x < matrix[0].length; x++) {
              int offset = i * matrix[0].length + x;
              if (offset < blocks.length) {
                // 8-bit samples are clamped to 0 to 255 before the narrowing cast.
                blocks[offset] = (byte)((matrix[x][y] > 255) ? 255 : (matrix[x][y] < 0) ? 0 : matrix[x][y]);
              }
            }
          }
        }
      } else {
        // higher sample precision: scale down to 8 bits
        float f = 1f / 16f;
        for (int j = 0; j < row.length; j++) {
          matrix = (float[][])row[j];
          for (int y = 0; y < matrix.length; y++) {
            blocks = (byte[])rowBuffers[y];
            for (int x = 0; x < matrix[0].length; x++) {
              // Higher-precision samples are shifted by 2048 and then divided by 16: a sample of 0
              // becomes 2048 * 1/16 = 128.
              int val = (int)(matrix[x][y] + 2048);
              int offset = i * matrix[0].length + x;
              int px = (int)((val) * f);
              if (offset < blocks.length) {
                blocks[offset] = (byte)px;
              }
            }
          }
        }
      }
    }

    // Emits one row per pixel row of the last block, but stops once scaledHeight rows have been
    // sent, so padding rows below the image are dropped.
    for (int k = 0; k < matrix.length; k++) {
      Object rb = rowBuffers[k];
      if (mcuRow++ < scaledHeight) {
        sendRow((byte[])rb);
      } else {
        break;
      }

    }
  }

  /** Reconstruct pixels from blocks and sends row to image consumers: YCbCr, YCbCrK without resampling */
  protected void decodeRow111() throws DecodeException {
    float[][] yBlocks = null;
    float[][] cbBlocks = null;
    float[][] crBlocks = null;
    float[][] kBlocks = null;
    Object[] mcus = null;
    int[] row = null;
    int size = decodedBlocks.size();
    // Pixel width and height of one MCU at this subsampling, for example 8 by 8 when all factors
    // are 1 and subsampling is 1.
    int xd = 8 * frameHeader.getMaxH() / subsampling;
    int yd = 8 * frameHeader.getMaxV() / subsampling;
    if (frameHeader.getNf() == 3) {
      for (int mcu = 0; mcu < size; mcu++) {
        mcus = decodedBlocks.elementAt(mcu);
        yBlocks = (float[][])mcus[0];
        cbBlocks = (float[][])mcus[1];
        crBlocks = (float[][])mcus[2];
        for (int y = 0; y < yd; y++) {
          row = (int[])rowBuffers[y];
          for (int x = 0; x < xd; x++) {
            row[mcu * xd + x] = ColorConverter.ycc2rgbInt(yBlocks[x][y], crBlocks[x][y] - 128, cbBlocks[x][y] - 128);
          }
        }
      }
    } else {
      if (frameHeader.getNf() == 4) {
        for (int mcu = 0; mcu < size; mcu++) {
          mcus = decodedBlocks.elementAt(mcu);
          yBlocks = (float[][])mcus[0];
          cbBlocks = (float[][])mcus[1];
          crBlocks = (float[][])mcus[2];
          kBlocks = (float[][])mcus[3];
          for (int y = 0; y < yd; y++) {
            row = (int[])rowBuffers[y];
            for (int x = 0; x < xd; x++) {
              row[mcu * xd + x] = ColorConverter.ycc2rgbDiff(yBlocks[x][y] - 128, cbBlocks[x][y] - 128, crBlocks[x][y] - 128, (int)kBlocks[x][y] - 128);
            }
          }
        }
      }
    }
    for (int y = 0; y < yd; y++) {
      // Unlike decodeRow, going past the scaled height throws, which ends decoding.
      if ((mcuRow++) >= (frameHeader.getY() / subsampling)) {
        throw new DecodeException(lookupKeys[2] + mcuRow);
      }
      row = (int[])rowBuffers[y];
      // When a single channel is requested, the row is reduced to it before sending.
      if (getChannelToRead() != -1) {
        extractChannel(row, 0);
      }
      sendRow(row);
    }
  }

  /**
   * Upsample src matrix to fill (upsample if needed) dst matrix.
   *
   * @param src source matrix as float[][]
   * @param dst destination matrix as float[][]
   * @return dst matrix with upsampled values from src matrix
   */
  static float[][] upsample(float[][] src, float[][] dst) {
    // scale factor
    int rv = dst.length / src.length;
    // Ratios come from the array sizes: an 8x8 source into a 16x16 target gives rv = rh = 2.
    int rh = dst[0].length / src[0].length;

    // Returns src itself, so the target plane is not written when no scaling is needed.
    if (rv == 1 && rh == 1) {
      // no resampling needed - just return src matrix
      return src;
    }

    // counters
    // csv - counter source vertical
    // csh - counter source horizontal
    int cv = rv, ch = rh, csv = 0, csh = 0;

    // ch and cv count down the copies of the current source pixel and row; with ratio 2 each
    // source value is written twice across, and each source row is used for two target rows.
    for (int y = 0; y < dst.length; y++) {
      ch = rh;
      csh = 0;
      for (int x = 0; x < dst[0].length; x++) {

        dst[y][x] = src[csv][csh];

        // change read position to next pixel in src matrix
        // only if current pixel from src matrix have been written
        // rh and rv time to dst matrix
        if ((ch--) == 1) {
          csh++;
          ch = rh;
        }
      }

      // the same with vertical direction (up-down)
      if ((cv--) == 1) {
        csv++;
        cv = rv;
      }
    }
    return dst;
  }


  /**
   *
   * @param blocks input sample blocks
   * @param offset position to read in blocks
   * @param componentMCUSamples where blocks will be moved
   * @param xSampleFactor X blocks count in this MCU
   * @param ySampleFactor Y blocks count in this MCU
   */
  static float[][] copyBlocksToPlane(Object[] blocks, int offset, float[][] componentMCUSamples, int xSampleFactor, int ySampleFactor) {
    // A component's blocks sit one after another from offset, in order across Hi and then down Vi.
    int indexBlock = offset;
    for (int y = 0; y < ySampleFactor; y++) {
      for (int x = 0; x < xSampleFactor; x++) {
        float[][] block = (float[][])blocks[indexBlock++];
        // Block x lands one block width along and block y one block height down in the component
        // area.
        copyBlock(block, componentMCUSamples, x * block[0].length, y * block.length);
      }
    }
    return componentMCUSamples;
  }

  /**
   * Copies block to larger square
   */
  static void copyBlock(float[][] block, float[][] square, int xOffset, int yOffset) {
    // Copies the whole block into the larger square at the given offsets.
    for (int y = 0; y < block.length; y++) {
      for (int x = 0; x < block[0].length; x++) {
        square[y + xOffset][x + yOffset] = block[y][x];
      }
    }
  }

  void resampleComponents(Object[] blocks, Object[] planes) {
    for (int component = 0; component < frameHeader.getNf(); component++) {
      // move rows from blocks to component buffers
      int offset = frameHeader.getcOffset()[component];
      copyBlocksToPlane(blocks, offset, (float[][])componentSamples[component], frameHeader.css[component].Hi, frameHeader.css[component].Vi);
      // The planes array receives either the upsampled plane or the samples themselves when the
      // sizes match.
      planes[component] = upsample((float[][])componentSamples[component], (float[][])componentPlanes[component]);
    }
  }

  /**
   * Reconstruct pixels from blocks and sends row to image consumers
   *
   * @throws DecodeException when more rows are decoded than the image height
   */
  protected void decodeRow3() throws DecodeException {
    Object[] row = null;
    Object[] mcus = rowComponents;
    float[][] yBlocks = null;
    float[][] cbBlocks = null;
    float[][] crBlocks = null;
    float[][] kBlocks = null;
    int[] rgbRow = null;
    mcus = decodedBlocks.elementAt(0);
    int xd = 8 * frameHeader.getMaxH() / subsampling;
    int yd = 8 * frameHeader.getMaxV() / subsampling;
    if (frameHeader.getNf() == 3) {
      // Each MCU is resampled into rowComponents and converted into its xd-wide column range of
      // every row buffer.
      for (int i = 0, size = decodedBlocks.size(); i < size; i++) {
        row = decodedBlocks.elementAt(i);
        resampleComponents(row, rowComponents);
        yBlocks = (float[][])rowComponents[0];
        cbBlocks = (float[][])rowComponents[1];
        crBlocks = (float[][])rowComponents[2];
        for (int j, k = 0; k < yd; k++) {
          rgbRow = (int[])rowBuffers[k];
          for (j = 0; j < xd; j++) {
            rgbRow[j + i * xd] = ColorConverter.ycc2rgbInt(yBlocks[j][k], crBlocks[j][k] - 128, cbBlocks[j][k] - 128);
          }
        }
      }
    } else
    if (frameHeader.getNf() == 4) {
      for (int i = 0, size = decodedBlocks.size(); i < size; i++) {
        row = decodedBlocks.elementAt(i);
        resampleComponents(row, rowComponents);
        yBlocks = (float[][])rowComponents[0];
        cbBlocks = (float[][])rowComponents[1];
        crBlocks = (float[][])rowComponents[2];
        kBlocks = (float[][])rowComponents[3];
        for (int j, k = 0; k < yd; k++) {
          rgbRow = (int[])rowBuffers[k];
          for (j = 0; j < xd; j++) {
            rgbRow[j + i * xd] = ColorConverter.ycc2rgbDiff(yBlocks[j][k] - 128, cbBlocks[j][k] - 128, crBlocks[j][k] - 128, (int)kBlocks[j][k] - 128);
          }
        }
      }
    }
    for (int k = 0; k < yd; k++) {
      // When the scaled height is exceeded, mcuRow is reset to 0 before the exception ends
      // decoding.
      if ((mcuRow++) >= (frameHeader.getY() / subsampling)) {
        mcuRow = 0;
        throw new DecodeException(lookupKeys[0] + mcuRow);
      }
      rgbRow = (int[])rowBuffers[k];
      if (getChannelToRead() != -1) {
        extractChannel(rgbRow, 0);
      }
      sendRow(rgbRow);
    }
  }

  static Class loadClass(String className) {
    try {
      // A missing class becomes a NoClassDefFoundError carrying the original message.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static char[] xorToChars(final String chars) {
    // Only a one-character input is changed, by XOR with a fixed character; longer input is
    // returned as its characters unchanged.
    char[] bchars = chars.toCharArray();
    if (bchars.length == 1)
      bchars[0] ^= 'B';
    return bchars;
  }

  private static String xorToString(final char[] chars) {
    // XORs each character in place with a five-character key cycled by index, then interns the
    // result.
    for (int i=0, len=chars.length; i<len; ++i)
      chars[i] ^= new char[] {']'
        , 'I'
        , 'x'
        , 'R'
        , 'B'
      }[i%5];
    return new String(chars).intern();
  }

}
