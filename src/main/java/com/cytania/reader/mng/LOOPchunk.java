/*
 * Parses a loop chunk from its body. It reads a signed nest-level byte and a big-endian 32-bit
 * iteration count. Termination flags, minimum and maximum iteration bounds and trailing 32-bit
 * signal numbers follow, each read only when the body is long enough to hold it. The constants
 * give the values of the low two flag bits that getTerminationCondition returns, plus the bit
 * isCacheable tests. Parsing runs once from either constructor, and fields that are absent keep
 * their initial values.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class LOOPchunk extends AbstractChunk {
  public static final String NAME;
  public static final int DETERMINISTIC = 0;
  public static final int DECODER_DISCRETION = 1;
  public static final int USER_DISCRETION = 2;
  public static final int EXTERNAL_SIGNAL = 3;
  public static final int CACHEABLE = 4;

  int nestLevel;
  int iterationCount;
  int terminationFlags;
  int iterationsMin = 1;
  int iterationsMax = Integer.MAX_VALUE;
  int[] signals;

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 24;
          break;
        case 1:
          key = 105;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 6;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so equal names share one String instance.
    NAME = new String(chars).intern();
  }


  public LOOPchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
    parseLoopData();
  }

  public LOOPchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    fillData();
    parseLoopData();
  }

  private void parseLoopData() {
    try {
      int pointer = 0;
      nestLevel = data[pointer++];
      iterationCount = (data[pointer++] & 0xff) << 24 | (data[pointer++] & 0xff) << 16 | (data[pointer++] & 0xff) << 8 | data[pointer++] & 0xff;
      // The length tests follow the layout: the flags at byte 5 need more than 5 bytes, the
      // minimum at bytes 6-9 needs more than 9, and the maximum at bytes 10-13 needs more than 13.
      if (data.length > 5)
        terminationFlags = data[pointer++];
      if (data.length > 9)
        iterationsMin = (data[pointer++] & 0xff) << 24 | (data[pointer++] & 0xff) << 16 | (data[pointer++] & 0xff) << 8 | data[pointer++] & 0xff;
      if (data.length > 13)
        iterationsMax = (data[pointer++] & 0xff) << 24 | (data[pointer++] & 0xff) << 16 | (data[pointer++] & 0xff) << 8 | data[pointer++] & 0xff;

      // Signals start at byte 14, so a 22-byte body gives (22-14)/4 = 2 signals; shorter bodies
      // clamp to zero.
      int n = (data.length - 14) / 4;
      if (n < 0) n = 0;
      signals = new int[n];
      for (int i = 0; i < n; i++) {
        signals[i] = (data[pointer++] & 0xff) << 24 | (data[pointer++] & 0xff) << 16 | (data[pointer++] & 0xff) << 8 | data[pointer++] & 0xff;
      }
    } catch (Throwable exc) {
      // Any throwable is printed and parsing stops. If that happens before signals is assigned,
      // signals stays null.
      exc.printStackTrace();
    }
  }

  public int getNestLevel() {
    return nestLevel;
  }

  public int getIterationCount() {
    return iterationCount;
  }

  public int getTerminationCondition() {
    // The low two bits pick one of DETERMINISTIC through EXTERNAL_SIGNAL. For example, flags 6
    // give 2 (USER_DISCRETION), and isCacheable is then true.
    return terminationFlags & 3;
  }

  public boolean isCacheable() {
    return (terminationFlags & 4) != 0;
  }

  public int getIterationsMin() {
    return iterationsMin;
  }

  public int getIterationsMax() {
    return iterationsMax;
  }

  public int getSignalCount() {
    return signals.length;
  }

  public int getSignalNumber(int idx) {
    return signals[idx];
  }
}
