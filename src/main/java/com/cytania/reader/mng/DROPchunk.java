/*
 * Holds a chunk whose body is a run of 4-byte chunk names. getCount says how many whole names fit,
 * and getChunkName copies one out by index. Only the stream constructor calls fillData; the buffer
 * constructor relies on the base class alone.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class DROPchunk extends AbstractChunk {
  public static final String NAME;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 84;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so that equal names share one instance.
    NAME = new String(chars).intern();
  }

  public DROPchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
  }

  public DROPchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    fillData();
  }

  public int getCount() {
    // The shift by 2 divides by four, so a 10-byte body reports 2 names and ignores the 2 extra
    // bytes.
    return data.length >> 2;
  }

  /**
   * Returns a fresh 4-byte copy read from offset idx*4, so idx 1 reads bytes 4 to 7; an idx at or
   * past getCount, or a negative one, throws ArrayIndexOutOfBoundsException.
   */
  public byte[] getChunkName(int idx) {
    byte[] buffer = new byte[4];
    int offset = idx << 2;
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = data[offset + i];
    }
    return buffer;
  }
}
