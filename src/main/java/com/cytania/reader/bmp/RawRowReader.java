/*
 * Reads uncompressed bitmap rows by seeking straight to each row's place in the pixel data and
 * reading exactly one row length of bytes, into the reader's row buffer or a caller's array.
 */
package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.io.IOException;

class RawRowReader extends BmpRowReader {

  public RawRowReader(RandomAccessRO ro, ActionListener listener, BmpReader reader) {
    super(reader, ro, listener);
  }

  protected byte[] getByteRow(int y) throws IOException {
    return getByteRow(y, rowBuffer);
  }

  protected byte[] getByteRow(int y, byte[] buf) throws IOException {
    // A null buffer gets a fresh array of one row length, so readFully reads exactly one row.
    if (buf == null) buf = new byte[reader.infoHeader.getZeilenLaenge()];
    // Rows have a fixed length, so row y starts y row lengths past the data offset; e.g. offset 54
    // and 12-byte rows put row 2 at byte 78.
    int start = reader.getDataOffset()+y*reader.infoHeader.getZeilenLaenge();
    input.seek(start);
    input.readFully(buf);
    return buf;
  }
}
