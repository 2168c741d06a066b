/*
 * Parses a frame chunk into fields. The body holds a mode byte, an optional zero-terminated name
 * and four change flags. Optional big-endian 32-bit values follow, and each flag controls whether
 * its value is present; 32-bit sync ids fill the rest of the body. Parsing runs once from either
 * constructor, and the getters only read the results.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class FRAMchunk extends AbstractChunk {
  public static final String NAME;
  /**
   * These initial values remain for any field the body does not reach: framingMode and
   * interframeDelay stay 1, and timeout stays Integer.MAX_VALUE.
   */
  int framingMode = 1;
  String subframeName = "";
  int changeInterframeDelay;
  int changeTimeoutAndTermination = 1;
  int changeLayerClippingBoundaries;
  int changeSyncIdList;
  int interframeDelay = 1;
  int timeout = Integer.MAX_VALUE;
  boolean delta;
  /**
   * The clipping edges are set only when changeLayerClippingBoundaries is non-zero, and otherwise
   * stay 0.
   */
  int left, right, top, bottom;
  int[] syncIds = new int[0];

  static {
    // chunk name is stored XOR-encoded
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 41;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    NAME = new String(chars).intern();
  }

  public FRAMchunk(int id, byte[] buffer, long offset) {
    super(id, buffer, offset);
    parseFrameData();
  }

  public FRAMchunk(int id, RandomAccessRO in, long offset, int length) throws IOException {
    super(id, in, offset, length);
    fillData();
    parseFrameData();
  }

  private void parseFrameData() {
    // Any read past the end of data ends parsing quietly. Fields parsed before that point keep
    // their values, and later ones keep their initial values.
    try {
      int pointer = 0;
      framingMode = data[pointer++];
      int nameEnd = pointer;
      // Scans up to the terminating zero or the end of data, so a body with no zero byte makes the
      // whole remainder the name.
      while (nameEnd < data.length && data[nameEnd] != 0) {
        nameEnd++;
      }
      if (nameEnd != pointer) {
        byte[] buffer = new byte[nameEnd - pointer];
        for (int i = 0; i < buffer.length; i++) {
          buffer[i] = data[pointer++];
        }
        // Decoded with the platform default charset.
        subframeName = new String(buffer);
      }
      // Steps over the zero terminator. If the name ran to the end of data, the next read then
      // throws and ends parsing.
      pointer++;
      changeInterframeDelay = data[pointer++];
      changeTimeoutAndTermination = data[pointer++];
      changeLayerClippingBoundaries = data[pointer++];
      changeSyncIdList = data[pointer++];
      // A zero flag skips its 4-byte field entirely, so later fields shift forward. For example,
      // flags 1,0,0,0 put the delay right after the flags, with sync ids directly after it.
      if (changeInterframeDelay != 0)
        interframeDelay = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      if (changeTimeoutAndTermination != 0)
        timeout = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      if (changeLayerClippingBoundaries != 0) {
      // Any non-zero byte sets delta. Each edge is a signed 32-bit big-endian value.
      delta = data[pointer++] != 0;
      left = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      right = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      top = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      bottom = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      }
      // Sync ids take every remaining whole 4-byte group whatever changeSyncIdList says, so 9
      // bytes left give 2 ids and leave one byte unread.
      int n = (data.length - pointer) / 4;
      syncIds = new int[n];
      for (int i = 0; i < n; i++) {
        syncIds[i] = ((data[pointer++] & 0xff) << 24) | ((data[pointer++] & 0xff) << 16) | ((data[pointer++] & 0xff) << 8) | (data[pointer++] & 0xff);
      }
    } catch (ArrayIndexOutOfBoundsException ignored) {
    }
  }

  public int getFramingMode() {
    return framingMode;
  }

  public String getSubfameName() {
    return subframeName;
  }

  public int getChangeInterframeDelay() {
    return changeInterframeDelay;
  }

  public int getInterframeDelay() {
    return interframeDelay;
  }

  public int getChangeTimeoutAndTermination() {
    return changeTimeoutAndTermination;
  }

  public int getChangeLayerClippingBoundaries() {
    return changeLayerClippingBoundaries;
  }

  public int getChangeSyncIdList() {
    return changeSyncIdList;
  }

  public int getTimeout() {
    return timeout;
  }

  public boolean isDelta() {
    return delta;
  }

  public int getLeft() {
    return left;
  }

  public int getRight() {
    return right;
  }

  public int getTop() {
    return top;
  }

  public int getBottom() {
    return bottom;
  }

  public int getSyncIdCount() {
    return syncIds.length;
  }

  public int getSyncId(int idx) {
    return syncIds[idx];
  }
}
