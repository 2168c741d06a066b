/*
 * Reads a chunk whose first body byte is a nesting level. Both constructors parse it once, and
 * getNestLevel returns it.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class ENDLchunk extends AbstractChunk {
  public static final String NAME;
  int nestLevel;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 25;
          break;
        case 1:
          key = 11;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so equal names share one String instance.
    NAME = new String(chars).intern();
  }

  public ENDLchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
    parseNestLevel();
  }

  public ENDLchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    fillData();
    parseNestLevel();
  }

  private void parseNestLevel() {
    // The byte is sign-extended, so 0xFF becomes -1. An empty body throws
    // ArrayIndexOutOfBoundsException out of the constructor, since nothing here catches it.
    nestLevel = data[0];
  }

  public int getNestLevel() {
    return nestLevel;
  }
}
