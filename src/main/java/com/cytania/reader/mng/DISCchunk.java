/*
 * Wraps a chunk whose body is a list of object ids. Both constructors hand the raw bytes to the
 * base class, and readObjectIds then splits the body into 16-bit values. getObjectId and
 * getObjectCount read from that array, while isEmpty checks the raw body length instead.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class DISCchunk extends AbstractChunk {
  public static final String NAME;
  int[] objectIds;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 114;
          break;
        case 2:
          key = 88;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 99;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes every equal name share one String instance.
    NAME = new String(chars).intern();
  }

  public DISCchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
    readObjectIds();
  }

  public DISCchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    // fillData runs before readObjectIds, which reads data.
    fillData();
    readObjectIds();
  }

  private void readObjectIds() {
    // Each id takes two bytes, and an odd trailing byte is dropped, so a 5-byte body gives 2 ids;
    // an empty body gives a zero-length array rather than null.
    objectIds = new int[data.length / 2];
    int pointer = 0;
    for (int i = 0; i < objectIds.length; i++) {
      // Unsigned big-endian, so bytes 0x01 0x02 give 258; Java evaluates the two pointer++ reads
      // left to right.
      objectIds[i] = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
    }
  }

  public boolean isEmpty() {
    return data.length == 0;
  }

  public int getObjectId(int idx) {
    return objectIds[idx];
  }

  public int getObjectCount() {
    return objectIds.length;
  }
}
