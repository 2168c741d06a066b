/*
 * Declares a chunk type with no parsed fields. Both constructors only pass their arguments to
 * AbstractChunk, and neither calls fillData nor parses the body, unlike most chunk classes here.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IPNGchunk extends AbstractChunk {
  public static final String NAME;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key is chosen by position modulo 5, so indices 0, 5, 10 and so on share one key.
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning lets equal names share one instance.
    NAME = new String(chars).intern();
  }

  public IPNGchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
  }

  public IPNGchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
  }
}
