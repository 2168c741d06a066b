/*
 * An abstract image source: subclasses push scanlines into it through the same setPixels,
 * setDimensions and imageComplete calls an ImageConsumer receives, and it forwards them to its
 * registered consumers. Along the way it can crop rows to a region of interest, report load
 * progress to an ActionListener, and copy rows into pendingRows so it can scale them, build a
 * histogram or replay them later. Scaling either runs in small batches as rows arrive (memory
 * mode) or over all cached rows once the image completes. startProduction sends hints, size and
 * color model, then runs loadImage on a ProductionThread or the calling thread. Before loading,
 * produce() uses a static counter shared by all instances to run periodic license and applet-host
 * checks.
 */
package com.cytania.reader;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements ImageProducer functionality. Supports multiple ImageConsumers,
 * loading image in separate Thread, scaling, roi.
 * <p>
 * Supports several methods for image scaling.
 * 
 * <br>
 * 
 * @see #setScale(java.awt.Dimension)
 * @see #setScale(int)
 * @see #setScale(float)
 * 
 * @see #setScaleX(float)
 * @see #setScaleY(float)
 * 
 * @see #setOptimizeScalingFor(int)
 */
public abstract class ImageProducerAdapter implements ImageProducer {

  /**
   * Tells consumers that rows arrive top-down and whole, in one pass, as a single frame;
   * PROGRESS_HINTS makes only the first two promises.
   */
  public static final int DEFAULT_HINTS = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEFRAME | ImageConsumer.SINGLEPASS;
  public static final int PROGRESS_HINTS = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES;

  /**
   * Source color model; when it is an IndexColorModel, cached rows are byte[] and the indexed
   * scaler is used, otherwise rows are int[] and the plain scaler is used.
   */
  protected ColorModel model;

  /**
   * Registered consumers; addConsumer keeps each one at most once, and imageComplete empties the
   * list when the status is done, error or abort.
   */
  private Vector consumers = new Vector();
  protected int channelToRead = -1;
  
  /**
   * After computeHistogram, three arrays of 256 bin counts for red, green and blue.
   */
  int[][] histogramm;
  
  boolean createHistogramm;

  protected int hints = DEFAULT_HINTS;
  protected static int count;

  protected Rectangle roi;

  private ActionListener listener;

  private int width;
  private int height;
  Hashtable properties;

  private boolean loaded;

  private int lastProgress;

  /**
   * Cached scanlines, each a copied byte[] or int[] row; in memory mode it holds at most one
   * batch, otherwise every cached row until completion.
   */
  Vector pendingRows = new Vector();

  float scaleX;
  float scaleY;

  int scaledWidth, scaledHeight;
  boolean scaled;
  boolean scaleFromFactor;

  /**
   * Count of scaled rows already sent in memory mode; it is the y of the next row emitted and
   * decides how much bottom padding imageComplete adds.
   */
  int rowsEmitted;
  int optimizeScalingFor;

  public static final int OPTIMIZE_SCALING_MEMORY = 1, OPTIMIZE_FOR_MULTIPLE_SCALING = 0;
  /**
   * Number of source rows that feed ten scaled rows in memory mode; flushBytes and flushInts only
   * scale once exactly this many rows are pending.
   */
  int batchRowCount;
  ImageScaler scaler;
  IndexedImageScaler indexedScaler;
  
  /**
   * min starts at Integer.MAX_VALUE so the first non-zero bin count lowers it, and max starts at
   * zero.
   */
  int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
  int[] max = new int[3];

  
  public Rectangle getRoi() {
    // Returns a copy, so callers cannot move the region while production is running.
    return roi != null ? new Rectangle(roi) : null;
  }

  boolean forceScaling = false;
  public ImageProducerAdapter() {
    // Each instance starts with the static default held by AbstractImageReader; setLoadInNewThread
    // can change it per instance.
    this.loadInNewThread = AbstractImageReader.loadInNewThread;
  }

  /**
   * @return true if image histogramm should be calculated
   */
  public boolean isCreateHistogramm() {
    return createHistogramm;
  }

  /**
   * set if image histogramm should be calculated
   * @param createHistogramm
   */
  public void setCreateHistogramm(boolean createHistogramm) {
    this.createHistogramm = createHistogramm;
  }
  
  public int[] getMin() {
    return min;
  }
  
  public int[] getMax() {
    return max;
  }
  
  public int[][] getHistogramm() {
    return histogramm;
  }

  protected boolean isCacheDataOrScale() {
    // Rows are copied into pendingRows whenever any of these holds; a subclass can force caching
    // by overriding isCacheData.
    return scaled || createHistogramm || isCacheData();
  }

  protected boolean isCacheData() {
    return false;
  }

  protected boolean isLoaded() {
    return loaded;
  }

  protected ActionListener getListener() {
    return listener;
  }

  protected void setListener(ActionListener newListener) {
    this.listener = newListener;
  }

  /**
   * {@inheritDoc}
   */
  public void addConsumer(ImageConsumer consumer) {
    if (consumers.contains(consumer)) {
      // A second registration of the same consumer is ignored, so it never receives each row
      // twice.
      return;
    }
    consumers.addElement(consumer);
  }

  public boolean isConsumer(ImageConsumer consumer) {
    return consumers.contains(consumer);
  }

  /**
   * {@inheritDoc}
   */
  public void removeConsumer(ImageConsumer consumer) {
    consumers.removeElement(consumer);
  }

  public int getOptimizeScalingFor() {
    return optimizeScalingFor;
  }

  public void setOptimizeScalingFor(int optimizeScaling) {
    this.optimizeScalingFor = optimizeScaling;
  }

  /**
   * {@inheritDoc}
   */
  public void requestTopDownLeftRightResend(ImageConsumer consumer) {
    // A resend is handled like a fresh request: cached rows are replayed if they are loaded,
    // otherwise the image is produced again.
    startProduction(consumer);
  }

  /**
   * sends data  to consumer
   * @param consumer
   */
  private void deliverTo(ImageConsumer consumer) {
    // Replays the stored header calls to every registered consumer, not only the one passed in,
    // because the set* methods broadcast to the whole list.
    addConsumer(consumer);
    setColorModel(model);
    setDimensions(width, height);
    setHints(hints);
    if (properties != null) {
      setProperties(properties);
    }

    if (!scaled) {
      // simulate regular image load (row by row); the cached rows are those of the roi
      int row = 0, top = roi == null ? 0 : roi.y;
      while (true) {
        if (row < pendingRows.size()) {
          Object pix = pendingRows.elementAt(row);
          if (pix instanceof byte[]) {
            setPixels(0, top + row, width, 1, model, (byte[]) pix, 0, width);
          } else {
            if (pix instanceof int[]) {
              setPixels(0, top + row, width, 1, model, (int[]) pix, 0, width);
            }
          }
        } else {
          break;
        }
        row++;
      }
    }
    // When scaled, no cached rows are replayed here; only the completion status is sent.
    imageComplete(ImageConsumer.STATICIMAGEDONE);
  }

  protected void setColorModel(final ColorModel model) {
    if (!loaded && isCacheDataOrScale()) {
    }
    // Scaled output is built as packed ARGB ints, so consumers get the default RGB model instead
    // of the source model.
    if (!scaled) {
      for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
        ((ImageConsumer) consumers.elementAt(i)).setColorModel(model);
      }
      return;
    }

    for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
      ((ImageConsumer) consumers.elementAt(i)).setColorModel(ColorModel.getRGBdefault());
    }
  }

  public void setDimensions(final int width, final int height) {
    // The source size is stored for progress, batch sizing and scaling, while consumers are told
    // the scaled size when scaling is on.
    this.height = height;
    this.width = width;

    // Scaled size is derived only before the first completed load; for example, scale factors 0.5
    // and 0.25 on a 640x480 image give 320x120.
    if (!loaded && isCacheDataOrScale()) {
      if (scaled) {
        if (integerScale) {
          computeScale();
        } else if (scaleFromFactor) {
          this.scaledWidth = (int) (width * scaleX);
          this.scaledHeight = (int) (height * scaleY);
        }
      }
    }

    if (!scaled) {
      for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
        ((ImageConsumer) consumers.elementAt(i)).setDimensions(width, height);
      }
      return;
    }

    for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
      ((ImageConsumer) consumers.elementAt(i)).setDimensions(scaledWidth, scaledHeight);
    }

    if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY && createHistogramm == false) {
      rowsEmitted = 0;
      // Rounded count of source rows per ten output rows: height 1000 and scaledHeight 100 give
      // (10000 + 50) / 100 = 100 rows per batch.
      batchRowCount = (height * 10 + scaledHeight / 2) / scaledHeight;
      if (model instanceof IndexColorModel) {
        // For indexed input, the batch holds byte rows of the source width, and ten ARGB output
        // rows of scaledWidth receive the result.
        byte[][] thumbsByte = new byte[batchRowCount][this.width];
        int[][] thumbsInt = new int[10][scaledWidth];
        indexedScaler = new IndexedImageScaler(thumbsByte, (IndexColorModel) model, thumbsInt);
      } else {
        // For direct-color input, each batch slot is a preallocated int row of the source width,
        // and the scaler writes into ten output rows.
        int[][] rows = new int[batchRowCount][];
        int i = 0;
        while (true) {
          if (i < rows.length) {
            rows[i] = new int[width];
          } else {
            break;
          }
          i++;
        }
        int[][] thumbsInt = new int[10][scaledWidth];
        scaler = new ImageScaler(rows, thumbsInt);
      }
    };
  }

  public void setHints(int hints) {
    if (!loaded && isCacheDataOrScale()) {
      // Hints are kept only while rows are being cached for the first time, so a later deliverTo
      // can replay them.
      this.hints = hints;
    }

    for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
      ((ImageConsumer) consumers.elementAt(i)).setHints(hints);
    }
  }

  public void setProperties(Hashtable properties) {
    if (!loaded && isCacheDataOrScale()) {
      // Properties are kept under the same condition as hints, for replay by deliverTo.
      this.properties = properties;
    }

    for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
      ((ImageConsumer) consumers.elementAt(i)).setProperties(properties);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
    // data is cached 
    if (isCacheDataOrScale() && !loaded) {
      // Each of the h rows is copied out at offset off + scansize * row, so the cache never points
      // into the caller's buffer.
      int row = 0;
      while (true) {
        if (row >= h) {
          break;
        }
        byte[] pix = new byte[w];
        System.arraycopy(pixels, off + scansize * row, pix, 0, pix.length);
        addRowBytes(pix);
        row++;
      }
    }
    
    // calculate percent image loaded
    int percentages = (int) ((roi == null ? y : y - roi.y) / (height / 100.0));
    if (percentages != lastProgress) {
      listener.actionPerformed(new ActionEvent(this, percentages, strings[2]));
      lastProgress = percentages;
    }

    if (!scaled) {
      for (int i = 0, cnt = consumers.size(); i < cnt; i++) {
        ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
        // Without a roi the block is forwarded as is; with one, each row inside the roi is sent
        // alone with y shifted to the roi's origin.
        if (roi == null) {
          consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
        } else {
          for (int j = 0, cnt2 = h; j < cnt2; j++) {
            // Example: roi.y 100 with height 50 passes source rows 100 to 149, so source row 120
            // becomes consumer row 20.
            if (y + j >= roi.y && y + j < roi.y + roi.height) {
              consumer.setPixels(0, y + j - roi.y, w, 1, model, pixels, off + scansize * j, scansize);
            }
          }
        }
      }
    }
  }

  private void addRowBytes(byte[] pix) {
    pendingRows.addElement(pix);
    // In memory mode each added row may complete a batch, which is then scaled and sent at once; a
    // histogram needs every row, so batching is skipped then.
    if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY && createHistogramm == false) {
      flushBytes();
    }
  }

  private void flushBytes() {
    // Scaling runs only when the batch is exactly full; imageComplete pads a partial last batch so
    // it reaches this size.
    if (pendingRows.size() == batchRowCount) {
      byte[][] source = new byte[batchRowCount][];
      int row = 0;
      while (true) {
        if (row < source.length) {
          source[row] = (byte[]) pendingRows.elementAt(row);
        } else {
          break;
        }
        row++;
      }

      indexedScaler.setSourceIndices(source);
      int[][] scaledBuffer = indexedScaler.scale();

      row = 0;
      while (true) {
        if (row < scaledBuffer.length) {
          int i = 0;
          while (true) {
            if (i < consumers.size()) {
              ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
              // Rows past scaledHeight are dropped, since rounding in batchRowCount can let the
              // last batch produce more rows than remain.
              if (rowsEmitted + row < scaledHeight) {
                consumer.setPixels(0, rowsEmitted + row, scaledWidth, 1, ColorModel.getRGBdefault(), scaledBuffer[row], 0, scaledWidth);
              }
            } else {
              break;
            }
            i++;
          }
        } else {
          break;
        }
        row++;
      }
      rowsEmitted += scaledBuffer.length;
      // Clearing the batch bounds memory to one batch of source rows.
      pendingRows.removeAllElements();
    }
  }

  private void addRowInts(int[] pix) {
    pendingRows.addElement(pix);
    if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY && createHistogramm == false) {
      flushInts();
    }
  }

  private void flushInts() {
    // Same batching as flushBytes, but for int[] rows and the plain scaler.
    if (pendingRows.size() == batchRowCount) {
      int[][] source = new int[batchRowCount][];

      int row = 0;
      while (true) {
        if (row < source.length) {
          source[row] = (int[]) pendingRows.elementAt(row);
        } else {
          break;
        }
        row++;
      }
      scaler.setSourcePixels(source);
      int[][] scaledBuffer = scaler.doScale();

      row = 0;
      while (true) {
        if (row < scaledBuffer.length) {
          int i = 0;
          while (true) {
            if (i < consumers.size()) {
              ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
              if (rowsEmitted + row < scaledHeight) {
                consumer.setPixels(0, rowsEmitted + row, scaledWidth, 1, ColorModel.getRGBdefault(), scaledBuffer[row], 0, scaledWidth);
              }
            } else {
              break;
            }
            i++;
          }
        } else {
          break;
        }
        row++;
      }
      rowsEmitted += scaledBuffer.length;
      pendingRows.removeAllElements();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
    // producer cache or scale before send to consumer
    if (isCacheDataOrScale() && !loaded) {
      // Copies each row into the cache exactly as the byte version does.
      int row = 0;
      while (true) {
        if (row >= h) {
          break;
        }
        int[] pix = new int[w];
        System.arraycopy(pixels, off + scansize * row, pix, 0, pix.length);
        addRowInts(pix);
        row++;
      }
    }
    // calculate loading image progress
    int percentages = (int) ((roi == null ? y : y - roi.y) / (height / 100.0));
    if (percentages != lastProgress) {
      listener.actionPerformed(new ActionEvent(this, percentages, strings[2]));
      lastProgress = percentages;
    }

    if (!scaled) {
      for (int i = 0, cnt = consumers.size(); i < cnt; ++i) {
        ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
        // Unscaled output is forwarded directly; when scaling, consumers receive rows only from
        // the flush or completion steps.
        if (roi == null) {
          consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
          continue;
        }
        for (int j = 0, cnt2 = h; j < cnt2; ++j) {
          if (y + j >= roi.y && y + j < roi.y + roi.height) {
            consumer.setPixels(x, y + j - roi.y, w, 1, model, pixels, off + scansize * j, scansize);
          }
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void imageComplete(int status) {
    if (status == ImageConsumer.IMAGEERROR) {
      // An error also leaves loaded unchanged, so the next startProduction loads the image again.
      pendingRows.removeAllElements(); // a failed production keeps no rows: the next one reads again
    } else if (isCacheDataOrScale()) {
      // A successful production that cached rows marks the cache complete, so later
      // startProduction calls replay it instead of reloading.
      loaded = true;
    }
    // Because && binds tighter than ||, this branch runs for scaling in multiple-scaling mode, or
    // whenever a histogram is requested.
    if (scaled && optimizeScalingFor == OPTIMIZE_FOR_MULTIPLE_SCALING || createHistogramm == true) {
      if(createHistogramm == true) {
        computeHistogram();
      }
      if (!scaled || pendingRows.isEmpty()) {
        // histogram only (the rows went to the consumers as they came), or no rows to scale (the production failed)
      } else if (model instanceof IndexColorModel) {
        byte[][] source = new byte[pendingRows.size()][];
        int row = 0;
        while (true) {
          if (row < source.length) {
            source[row] = (byte[]) pendingRows.elementAt(row);
          } else {
            break;
          }
          row++;
        }

        // The whole scaled image is built in one scaledHeight x scaledWidth ARGB grid before any
        // row is sent.
        int[][] thumbsInt = new int[scaledHeight][scaledWidth];
        indexedScaler = new IndexedImageScaler(source, (IndexColorModel) model, thumbsInt);
        indexedScaler.scale();
        
        // second scaling pass when forced or when enlarging
        if (forceScaling || scaledWidth > width) {
          scaler = new ImageScaler(thumbsInt, thumbsInt);
          scaler.doScale();
        }
        row = 0;
        while (true) {
          if (row >= thumbsInt.length) {
            break;
          }
          for (int i = 0; i < consumers.size(); ++i) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
            // Rows are sent top to bottom, starting at y = 0, to every consumer.
            consumer.setPixels(0, row, scaledWidth, 1, ColorModel.getRGBdefault(), thumbsInt[row], 0, scaledWidth);
          }
          ++row;
        }
      } else {
        int[][] source = new int[pendingRows.size()][];
        int row = 0;
        while (true) {
          if (row < source.length) {
            source[row] = (int[]) pendingRows.elementAt(row);
          } else {
            break;
          }
          row++;
        }

        int[][] buffer = new int[scaledHeight][scaledWidth];
        scaler = new ImageScaler(source, buffer);
        scaler.doScale();

        // second scaling pass when forced or when enlarging
        if (forceScaling || scaledWidth > width) {
          scaler = new ImageScaler(buffer, buffer);
          scaler.doScale();
        }
        row = 0;
        while (true) {
          if (row >= buffer.length) {
            break;
          }
          for (int i = 0; i < consumers.size(); ++i) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
            consumer.setPixels(0, row, scaledWidth, 1, model, buffer[row], 0, scaledWidth);
          }
          ++row;
        }
      }
    } else if (scaled && optimizeScalingFor == OPTIMIZE_SCALING_MEMORY) {
      // Pads a partial last batch by repeating its last row: with 4 rows pending and batchRowCount
      // 10, that row is added 6 more times, which triggers the final flush.
      if (pendingRows.size() > 0) {
        // pad the last batch with the last row so it gets flushed
        Object last = pendingRows.elementAt(pendingRows.size() - 1);
        if (last instanceof int[]) {
          int row = pendingRows.size();
          while (true) {
            if (row < batchRowCount) {
              addRowInts((int[]) last);
            } else {
              break;
            }
            row++;
          }
        } else {
          int row = pendingRows.size();
          while (true) {
            if (row < batchRowCount) {
              addRowBytes((byte[]) last);
            } else {
              break;
            }
            row++;
          }
        }
      }
      // a slight enlargement scales fewer rows than it needs: repeat the last scaled row
      int[][] scaledRows = model instanceof IndexColorModel ? indexedScaler.destPixels : scaler.destPixels;
      while (rowsEmitted < scaledHeight) {
        for (int i = 0; i < consumers.size(); ++i) {
          ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
          consumer.setPixels(0, rowsEmitted, scaledWidth, 1, ColorModel.getRGBdefault(), scaledRows[scaledRows.length - 1], 0, scaledWidth);
        }
        rowsEmitted++;
      }
      // Memory mode keeps no full cache, so it resets loaded to stop deliverTo from replaying an
      // empty cache.
      loaded = false; // no rows are kept: the next delivery produces again
    }
    // The listener is told that production has finished, with an ActionEvent id of -1, before
    // consumers get the final status.
    listener.actionPerformed(new ActionEvent(this, -1, strings[8]));
    int i = 0;
    while (true) {
      if (i < consumers.size()) {
        ((ImageConsumer) consumers.elementAt(i)).imageComplete(status);
      } else {
        break;
      }
      i++;
    }

    // Any terminal status drops all consumers; a consumer must register again through
    // startProduction to receive the image again.
    switch (status) {
      case ImageConsumer.IMAGEERROR:
      case ImageConsumer.IMAGEABORTED:
      case ImageConsumer.STATICIMAGEDONE:
        consumers.removeAllElements();
        break;
    }
  }

  /**
   * calculates image histogramm
   */
  private void computeHistogram() {
    // New bins on each call, filled from every row held in pendingRows.
    histogramm = new int[3][256];
    if (model instanceof IndexColorModel) {
      int row = 0;
      int index = 0;
      while (true) {
        if (row < pendingRows.size()) {
          byte[] pixels = (byte[]) pendingRows.elementAt(row);
          int col = 0;
          while (true) {
            if (col < pixels.length) {
              // The cached byte is used directly as the color model index.
              index = pixels[col];
              int r = model.getRed(index);
              int g = model.getGreen(index);
              int b = model.getBlue(index);
              histogramm[0][r]++;
              histogramm[1][g]++;
              histogramm[2][b]++;
            } else {
              break;
            }
            ++col;
          }
        } else {
          break;
        }
        ++row;
      }
    } else {
      int row = 0;
      while (true) {
        if (row < pendingRows.size()) {
          int[] pixels = (int[]) pendingRows.elementAt(row);
          int col = 0;
          while (true) {
            if (col < pixels.length) {
              int index = pixels[col];
              int r = model.getRed(index);
              int g = model.getGreen(index);
              int b = model.getBlue(index);
              histogramm[0][r]++;
              histogramm[1][g]++;
              histogramm[2][b]++;
            } else {
              break;
            }
            ++col;
          }
        } else {
          break;
        }
        row++;
      }
    }
    // max becomes the largest bin count and min the smallest non-zero one, compared against the
    // values min and max already hold, which this method never resets.
    for(int b = 0; b < histogramm.length; b++) {
      int i = 0;
      while(true) {
        if(i < histogramm[b].length) {
          max[b] = max[b] < histogramm[b][i] ? histogramm[b][i] : max[b];
          min[b] = (min[b] > histogramm[b][i] && histogramm[b][i] > 0) ? histogramm[b][i] : min[b];
        }else {
          break;
        }
        i++;
      }
    }
    
  }

  /**
   * @return the image width
   */
  public abstract int getWidth();

  /**
   * @return the image height
   */
  public abstract int getHeight();

  /**
   * loads the image data
   * 
   * @throws IOException
   */
  protected abstract void loadImage() throws IOException;

  private boolean loadInNewThread;

  protected int cnt;
  private Applet applet;
  /**
   * Limits the applet lookup in checkApplet to one attempt per instance, even when no applet is
   * found.
   */
  private boolean appletSearchPending = true;

  private static String[] strings;

  static final IOException licenseError;
  static final IOException appletError;

  static {
    // The string table is filled once, when the class loads, by running decode on each entry.
    strings = new String[11];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    strings[10] = decode("");

    // The shared production counter starts at 1; produce() reads and advances it for every
    // instance.
    count = 1;
    // Both exceptions are created once and the same instance is thrown on every failed check.
    licenseError = new SecureIOException(strings[9]);
    appletError = new SecureIOException(strings[10]);
  }

  // strings are stored XOR-masked and unmasked when the class is loaded
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int mask;
      // The mask value depends on the position modulo 5, so the same five values repeat along the
      // string; XOR with the same mask is its own inverse.
      switch (i % 5) {
        case 0:
          mask = 88;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 7;
          break;
        case 3:
          mask = 55;
          break;
        default:
          mask = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
      i++;
    }
    // Interning makes equal results share a single String instance.
    return new String(chars).intern();
  }

  public boolean isLoadInNewThread() {
    return loadInNewThread;
  }

  /**
   * decides if data should be loaded in own Thread.
   * 
   * @param loadInNewThread
   */
  public void setLoadInNewThread(boolean loadInNewThread) {
    this.loadInNewThread = loadInNewThread;
  }

  public void startProduction(ImageConsumer c) {
    // Replay happens only when a previous production both finished and kept its rows.
    if (loaded && isCacheDataOrScale()) {
      deliverTo(c);
    } else {
      addConsumer(c);
      // Hints, size (the roi size if a roi is set) and color model reach consumers before any
      // pixels are produced.
      setHints(hints);
      if (roi == null) {
        setDimensions(getWidth(), getHeight());
      } else {
        setDimensions(roi.width, roi.height);
      }

      setColorModel(createColorModel());

      if (loadInNewThread) {
        // In threaded mode this returns at once and consumers are fed from the ProductionThread;
        // otherwise the whole image is produced before this returns.
        new ProductionThread(this).start();
      } else {
        runProduction();
      }
    }
  }

  protected ColorModel createColorModel() {
    if (model == null) {
      // A subclass that sets no model before production gets the default ARGB model.
      model = ColorModel.getRGBdefault();
    }
    return model;
  }

  final void runProduction() {
    // Any Throwable, including a failed license or applet check, ends production with IMAGEERROR
    // instead of propagating to the caller.
    try {
      produce();
    } catch (Throwable t) {
      imageComplete(ImageConsumer.IMAGEERROR);
      return;
    }
    imageComplete(ImageConsumer.STATICIMAGEDONE);
  }

  void produce() throws IOException {
    // The applet check runs when the shared counter is a multiple of 13, before it is incremented.
    if (count % 13 == 0) {
      checkApplet();
    }
    // Post-increment: a call that finds count at 100 stores cnt 100, runs the license check,
    // loads, and resets count to 1.
    this.cnt = count++;
    if (this.cnt < 100) {
      loadImage();
    } else {
      checkLicense();
      loadImage();
      count = 1;
    }
  }

  protected void checkLicense() throws IOException {
    LicenseLevel lic = ReaderFactory.getLicenseType();
    // A missing or NONE license level fails before any date is checked.
    if (lic == null || lic == LicenseLevel.NONE) {
      throw licenseError;
    }
    checkLicense(LicenseInfo.DEFAULT_LICENSE);
  }

  protected void checkLicense(LicenseInfo licenseInfo) throws IOException {
    if (LicenseInfo.DEFAULT_LICENSE == null) {
      throw licenseError;
    }
    try {
      // The expiry date is parsed with the short German date format; a date before now, or a
      // string that does not parse, both end in licenseError.
      Date licExpire = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMANY).parse(licenseInfo.expiryDate);
      if (licExpire.before(new Date(System.currentTimeMillis()))) {
        throw licenseError;
      }
    } catch (ParseException ioe) {
      throw licenseError;
    }
  }

  protected void checkApplet() throws IOException {
    LicenseLevel lic = ReaderFactory.getLicenseType();
    if (lic == null || lic == LicenseLevel.NONE) {
      throw appletError;
    }
    checkApplet(LicenseInfo.DEFAULT_LICENSE);
  }

  protected void checkApplet(LicenseInfo licenseInfo) throws IOException {
    // A license whose site equals this stored string skips the host check completely.
    if (strings[5].equals(licenseInfo.site)) {
      return;
    }
    // The applet is searched for only once per instance and only when isAppletAllowed agrees.
    if (isAppletAllowed() && appletSearchPending && applet == null) {
      findApplet();
      appletSearchPending = false;
    }
    if (applet != null) {
      // Passes without a check when there is no code base, when the host contains one stored
      // marker, or when the protocol lacks another.
      URL appletURL = applet.getCodeBase();
      if (appletURL == null) {
        return;
      }
      String host = appletURL.getHost();
      if (host == null || host.toLowerCase().indexOf(strings[7]) >= 0) {
        return;
      }
      String protocol = appletURL.getProtocol();
      if (protocol == null || protocol.indexOf(strings[6]) < 0) {
        return;
      }

      String licenseSite = LicenseInfo.normalize(licenseInfo.site);
      URL url;
      try {
        // The normalized license site must parse as a URL; if it does not, appletError is thrown.
        url = new URL(licenseSite);
      } catch (MalformedURLException ee) {
        throw appletError;
      }

      String siteHost = url.getHost();
      // The check passes only when the license site's host matches the applet's host, ignoring
      // case; any other host throws appletError.
      if (siteHost != null && siteHost.toLowerCase().equalsIgnoreCase(host)) {
        return;
      }
      throw appletError;
    }
  }

  private void findApplet() {
    try {
      Object appletArg = null;
      try {
        // Calls, by reflection, a static no-argument method whose class and method names come from
        // the string table, and treats its result as a Frame array.
        Class appletClass = Class.forName(strings[4]);
        Method method = appletClass.getMethod(strings[3], (java.lang.Class[]) null);
        Frame[] frm = new Frame[0];
        Frame[] frms = (Frame[]) method.invoke(null);

        int i = 0;
        while (true) {
          if (i < frms.length) {
            Component[] c = frms[i].getComponents();
            int j = 0;
            while (true) {
              if (j < c.length) {
                Component component = c[j];
                if (component instanceof Applet) {
                  // The break leaves only the component loop, so a later frame that holds an
                  // applet replaces one found earlier.
                  applet = (Applet) component;
                  break;
                }
              } else {
                break;
              }
              j++;
            }
          } else {
            break;
          }
          i++;
        }
      } catch (NoSuchMethodException ee) {
        // do nothing.
      } catch (ClassNotFoundException ee) {
        // do nothing.
      }
    } catch (SecurityException ee) {
      // do nothing
    } catch (IllegalAccessException ee) {
      // do nothing
    } catch (IllegalArgumentException ee) {
      // do nothing
    } catch (InvocationTargetException ee) {
      // do nothing
    }
  }

  private static final boolean isAppletAllowed() {

    // Reads a system property named in the string table; a value starting with another stored
    // prefix turns the applet search off.
    String appletName = System.getProperty(strings[0]);
    if (appletName.startsWith(strings[1])) {
      return false;
    }

    return true;
  }

  protected int[] extractChannel(int[] pix, int offset) {
    // Channel values above 3 leave the pixels unchanged.
    if (channelToRead > 3) {
      return pix;
    }
    // Channel n selects bits 8n to 8n+7: channel 1 turns 0xFF123456 into 0xFF343434, an opaque
    // gray of that byte.
    int shift = channelToRead * 8;

    int x = 0;
    while (true) {
      if (x + offset < pix.length) {
        int val = pix[x + offset] >> shift & 0xff;
        pix[x + offset] = 0xff000000 | (val << 16) + (val << 8) + val;
      } else {
        break;
      }
      x++;
    }
    return pix;
  }

  public int getChannelToRead() {
    return channelToRead;
  }

  public void setChannelToRead(int channelToRead) {
    this.channelToRead = channelToRead;
  }

  public void setROI(Rectangle roi) {
    this.roi = roi;
  }

  public float getScaleX() {
    if (scaled) {
      // The unit depends on how scaling was set: the factor, the integer target size, or
      // scaledWidth in pixels.
      return scaleFromFactor ? scaleX : integerScale ? scaleValue : scaledWidth;
    }
    return 1;
  }

  public void setScale(Dimension d) {
    if (d == null) {
      // A null size turns scaling off and clears the target size.
      scaled = false;
      scaleFromFactor = false;
      scaledWidth = 0;
      scaledHeight = 0;
      return;
    }

    scaledWidth = d.width;
    scaledHeight = d.height;
    scaled = true;
    scaleFromFactor = false;
  }

  boolean integerScale;
  int scaleValue;

  public void setScale(int val) {
    // The integer is the target length of the longer side; it is turned into a size at once if
    // loaded, otherwise in setDimensions.
    this.scaleValue = val;
    this.integerScale = true;
    if (loaded) {
      computeScale();
    }
    scaled = true;
  }

  protected void computeScale() {
    // Keeps the aspect ratio: 800x600 with scaleValue 200 gives 200x150, and 600x800 gives
    // 150x200.
    float dataRatio = (float) width / height;
    int maxX;
    int maxY;
    if (width > height) {
      maxX = scaleValue;
      maxY = (int) (scaleValue / dataRatio);
    } else {
      maxY = scaleValue;
      maxX = (int) (scaleValue * dataRatio);
    }
    setScale(new Dimension(maxX, maxY));
    // The flags are cleared after setScale(Dimension), so later setDimensions calls keep this
    // fixed size instead of recomputing it.
    integerScale = false;
    scaleFromFactor = false;
  }

  public void setScaleX(float scaleX) {
    this.scaleX = scaleX;
    if (scaleX > 0) {
      scaled = true;
      if (loaded) {
        // After a load the scaled width is set here, for example 640 * 0.5 = 320; before a load
        // setDimensions derives it.
        scaledWidth = (int) (width * scaleX);
      } else {
        scaleFromFactor = true;
        return;
      }
    } else {
      // A non-positive factor changes nothing while scaleY is between 0 and 1; only then is
      // scaling turned off.
      if (scaleY >= 0 && scaleY <= 1) {
        // do nothing
        return;
      }
      scaled = false;
      scaleFromFactor = false;
    }
  }

  public void setScale(float scale) {
    // Sets the same factor on both axes, X first.
    setScaleX(scale);
    setScaleY(scale);
  }

  public float getScaleY() {
    if (scaled) {
      // Uses the same units as getScaleX.
      return scaleFromFactor ? scaleY : integerScale ? scaleValue : scaledHeight;
    }
    return 1;
  }

  public void setScaleY(float scaleY) {
    this.scaleY = scaleY;
    if (scaleY > 0) {
      scaled = true;
      if (loaded) {
        // Mirrors setScaleX for the height, for example 480 * 0.25 = 120.
        scaledHeight = (int) (height * scaleY);
      } else {
        scaleFromFactor = true;
        return;
      }
    } else {
      // A non-positive factor changes nothing while scaleX is between 0 and 1, mirroring
      // setScaleX.
      if (scaleX >= 0 && scaleX <= 1) {
        // do nothing
        return;
      }
      scaled = false;
      scaleFromFactor = false;
    }
  }
}
