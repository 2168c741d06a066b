/*
 * Serves rows of run-length-compressed bitmaps by decoding the whole pixel stream in one pass,
 * when a row is first asked for, into one byte array per row, then copying the requested row into
 * the caller's buffer. Compression 1 is decoded by the 8-bit run-length stream and compression 2
 * by the 4-bit one over a bit stream. End-of-line, end-of-bitmap and delta records arrive as
 * exceptions from that stream and decide where each row ends and where the next begins.
 */
package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RLE4InputStream;
import com.cytania.uio.io.RLE8InputStream;
import com.cytania.uio.io.RLEInputStream;
import com.cytania.uio.io.RandomAccessInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class RleRowReader extends BmpRowReader {

  /**
   * One decoded row per image row, in stream order; an entry stays null if the stream ends before
   * reaching it.
   */
  byte[][] rows;
  
  public RleRowReader(RandomAccessRO ro, ActionListener listener, BmpReader reader) {
    super(reader, ro, listener);
    rows = new byte[getHeight()][];
  }

  protected byte[] getByteRow(int y) throws IOException {
    return getByteRow(y, null);
  }

  protected byte[] getByteRow(int y, byte[] buf) throws IOException {
    if (buf == null) buf = new byte[reader.infoHeader.getZeilenLaenge()];
    // A null entry starts a full decode; if the row is still null afterwards, the buffer is
    // returned unchanged, all zeros when it was freshly allocated.
    if (rows[y] == null) readRows();
    byte[] row = rows[y];
    if (row != null) {
      // Decoded rows need not match the row length, so only the overlapping part is copied.
      System.arraycopy(row, 0, buf, 0, Math.min(row.length, buf.length));
    }
    return buf;
  }

  protected void readRows() throws IOException {
    int start = reader.getDataOffset();
    RandomAccessInputStream raws = new RandomAccessInputStream(input, start);
    RLEInputStream rlein=null;
    if (reader.infoHeader.compression == 1) {
      rlein = new RLE8InputStream(raws);
    } else
    if (reader.infoHeader.compression == 2) {
      rlein = new RLE4InputStream(new BitInputStream(raws));
    }
    int r = 0;
    while (r < rows.length) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(getWidth());
      for (;;) {
        try {
          // Each decoded pixel value is stored as one byte of the current row.
          out.write(rlein.read()&0xff);
        } catch (RLEInputStream.EndOfLineException ex) {
          // End of line stores the row and moves on to the next one.
          rows[r++] = out.toByteArray();
          break;
        } catch (RLEInputStream.EndOfBitmapException ex) {
          // End of bitmap stores the partial row and stops, so any later rows stay null.
          rows[r] = out.toByteArray();
          return;
        } catch (RLEInputStream.DeltaRecordException ex) {
          // delta record: within the row skip dx pixels; else pad the current row,
          // add dy-1 blank rows, then continue dy rows on at column width+dx
          String message = ex.getMessage();
          // The message holds the delta in hex, dx in the second-lowest byte and dy in the lowest;
          // e.g. "305" gives dx 3 and dy 5.
          int delta = Integer.parseInt(message, 16);
          int dx = (delta>>8)&0xff;
          int dy = delta&0xff;
          int width=out.size();
          if (dy == 0) {
            for (int i=0; i<dx; i++) {
              out.write(0);
            }
            continue;
          }
          // Before the row moves on, it is padded with zeros to the full width.
          for (int i=width; i<getWidth(); i++) {
            out.write(0);
          }
          rows[r] = out.toByteArray();
          // Each row passed over becomes a zero row, without going past the last row; r ends on
          // the row where decoding resumes, which the next stored row replaces.
          for (int i=0; i<dy && r+1 < rows.length; i++) {
            r++;
            rows[r] = new byte[getWidth()];
          }
          out = new ByteArrayOutputStream(getWidth());
          // The resumed row starts at the old column plus dx; e.g. column 4 and dx 3 put the next
          // pixel at column 7.
          for (int i=0; i<(width+dx); i++) {
            out.write(0);
          }
        }
      }
    }
    IOutils.closeStream(rlein);
  }
}
