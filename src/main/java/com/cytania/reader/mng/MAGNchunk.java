/*
 * Parses a fixed 18-byte layout of unsigned big-endian fields. The layout holds first and last
 * object ids, an x method byte, six 16-bit values (mx, my, ml, mr, mt, mb) and a y method byte.
 * Parsing runs once from either constructor. It stops quietly at the first read past the end, so
 * fields beyond a short body stay zero.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class MAGNchunk extends AbstractChunk {
  public static final String NAME;
  int firstObjectId;
  int lastObjectId;
  int xMethod;
  int mx, my, ml, mr, mt, mb;
  int yMethod;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 72;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 45;
          break;
        default:
          key = 121;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so equal names share one instance.
    NAME = new String(chars).intern();
  }

  public MAGNchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
    parseHeader();
  }

  public MAGNchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    fillData();
    parseHeader();
  }

  private void parseHeader() {
    int pointer = 0;
    try {
      // The two bytes combine as an unsigned value, so 0xFF 0xFF gives 65535 rather than -1.
      firstObjectId = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      lastObjectId = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      // Masked to 0..255, unlike the signed single-byte reads in the other chunk parsers here.
      xMethod = data[pointer++] & 0xff;
      mx = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      my = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      ml = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      mr = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      mt = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      mb = ((data[pointer++] & 0xff) << 8) + (data[pointer++] & 0xff);
      // yMethod sits last, at byte 17, so a 17-byte body leaves it 0 while all earlier fields are
      // set.
      yMethod = data[pointer++] & 0xff;
    } catch (ArrayIndexOutOfBoundsException ignored) {
    }
  }

  public int getFirstObjectID() {
    return firstObjectId;
  }

  public int getLastObjectID() {
    return lastObjectId;
  }

  public int getxMethod() {
    return xMethod;
  }

  public int getMx() {
    return mx;
  }

  public int getMy() {
    return my;
  }

  public int getMl() {
    return ml;
  }

  public int getMr() {
    return mr;
  }

  public int getMt() {
    return mt;
  }

  public int getMb() {
    return mb;
  }

  public int getyMethod() {
    return yMethod;
  }
}
