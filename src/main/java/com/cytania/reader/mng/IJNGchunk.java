/*
 * Declares a chunk type with no parsed fields. Both constructors only pass their arguments to
 * AbstractChunk, and neither calls fillData nor parses the body, unlike the other chunk classes
 * here.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IJNGchunk extends AbstractChunk {
  public static final String NAME;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters, so index 5 uses the same key as index 0.
      switch (i % 5) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 121;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning lets every equal name share one instance.
    NAME = new String(chars).intern();
  }

  public IJNGchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
  }

  public IJNGchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
  }
}
