/*
 * Wraps an IFDEntry so its value can be replaced without changing the original. Tag, type, meta,
 * description, raw bytes, offset flag and ordering all come from the wrapped entry, while getValue
 * and getCount prefer the replacement once one is set. The typed constructors build a fresh inner
 * entry and route the array through the matching setValue, which checks the array kind against the
 * entry's type and derives valueCount. Offsets read as -1 and both write methods throw.
 */
package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * A copy of an IFD Entry whose value may be replaced.
 * A clone has no data offset and no entry offset.
 * Use it just as you would use IFD Entry.
 */
public class IFDEntryClone extends IFDEntry {
  /**
   * Wrapped entry; every constructor assigns it, and the delegating getters read it.
   */
  IFDEntry entry;
  /**
   * entry's value
   */
  Object value;

  /**
   * Message texts built once in the static block: index 2 is the write-refusal message, and
   * indices 1 and 0 frame the setValue type-mismatch messages.
   */
  private static String[] strings;

  static {
    String[] strs = new String[3];
    strs[0] = decode("");
    strs[1] = decode("");
    strs[2] = decode("");
    IFDEntryClone.strings = strs;
  }

  public IFDEntryClone(IFDEntry entry) {
    this.entry = entry;
  }

  /**
   * Meta and count must be set before setValue, because setValue checks getType, which reads the
   * wrapped entry.
   */
  public IFDEntryClone(IFDEntryMeta meta, int count, byte[] data) {
    entry = new IFDEntry();
    entry.meta = meta;
    entry.count = count;
    setValue(data);
  }

  public IFDEntryClone(IFDEntryMeta meta, int count, short[] data) {
    entry = new IFDEntry();
    entry.meta = meta;
    entry.count = count;
    setValue(data);
  }

  public IFDEntryClone(IFDEntryMeta meta, int count, int[] data) {
    entry = new IFDEntry();
    entry.meta = meta;
    entry.count = count;
    setValue(data);
  }

  public IFDEntryClone(IFDEntryMeta meta, int count, float[] data) {
    entry = new IFDEntry();
    entry.meta = meta;
    entry.count = count;
    setValue(data);
  }

  public IFDEntryClone(IFDEntryMeta meta, int count, double[] data) {
    entry = new IFDEntry();
    entry.meta = meta;
    entry.count = count;
    setValue(data);
  }

  void validate() throws IOException {
  }

  /**
   * @return entry-specific meta information
   */
  public IFDEntryMeta getEntryMeta() {
    return entry.getEntryMeta();
  }

  /**
   * Until a value is set, this falls back to the wrapped entry's count.
   */
  protected int getCount() {
    return value == null ? entry.getCount() : valueCount;
  }

  /**
   * Unwraps a clone argument, so clones are ordered by their underlying entries.
   */
  public int compareTo(IFDEntry e) {
    if (e instanceof IFDEntryClone)
      return entry.compareTo(((IFDEntryClone) e).entry);
    return entry.compareTo(e);
  }

  /**
   * @return always -1, a clone has no entry offset
   */
  public long getEntryOffset() {
    return -1;
  }

  /**
   * @return always -1, a clone has no value offset
   */
  public long getValueOffset() {
    return -1;
  }

  public boolean isOffset() {
    return entry.isOffset();
  }

  /**
   * Get IFD Entries value as object.
   * Returns the value set on this clone if there is one,
   * otherwise the value of the cloned entry.
   */
  public Object getValue() throws IOException {
    return value != null ? value : entry.getValue();
  }

  /**
   * Always throws, in line with the -1 offsets above.
   */
  public void writeValue() throws IOException {
    throw new IOException(strings[2]);
  }

  public void writeRawValue() throws IOException {
    throw new IOException(strings[2]);
  }

  /**
   * Reads only the wrapped entry, so a value set on the clone does not change these bytes.
   */
  public byte[] getRawValue() throws IOException {
    return entry.getRawValue();
  }

  public String getDescription() {
    return entry.getDescription();
  }

  /**
   * Entries data type
   */
  public int getType() {
    return entry.getType();
  }

  public String getTypeAsString() {
    return entry.getTypeAsString();
  }

  /**
   * Entries tag.
   */
  public int getTag() {
    return entry.getTag();
  }

  /**
   * Accepts int data only for types 4, 9, 5, 10 and 13. Types 5 and 10 hold two ints per value, so
   * 6 ints for type 5 give valueCount 3.
   */
  public void setValue(int[] newValue) {
    int type = getType();
    if (type == 4 || type == 9 || type == 5 || type == 10 || type == 13) {
      value = newValue;
      valueCount = type == 5 || type == 10 ? newValue.length / 2 : newValue.length;
      if (!IFDEntryMeta.debugFlag)
        return;
    }
    // The message names the expected type and the entry's actual type.
    throw new IllegalArgumentException(new StringBuffer(strings[1]).append(IFDEntryMeta.getType(4)).append(strings[0]).append(entry.getTypeAsString()).append("").toString());
  }

  public void setValue(short[] newValue) {
    int type = getType();
    if (type == 3 || type == 8) {
      value = newValue;
      valueCount = newValue.length;
      if (!IFDEntryMeta.debugFlag)
        return;
    }
    throw new IllegalArgumentException(new StringBuffer(strings[1]).append(IFDEntryMeta.getType(3)).append(strings[0]).append(entry.getTypeAsString()).append("").toString());
  }

  /**
   * Byte data fits types 0, 1, 2, 6 and 7. For type 2 the count is one more than the array, so 5
   * bytes give valueCount 6.
   */
  public void setValue(byte[] newValue) {
    int type = getType();
    if (type == 1 || type == 6 || type == 0 || type == 2 || type == 7) {
      value = newValue;
      valueCount = type == 2 ? newValue.length + 1 : newValue.length;
      if (!IFDEntryMeta.debugFlag)
        return;
    }
    throw new IllegalArgumentException(new StringBuffer(strings[1]).append(IFDEntryMeta.getType(1)).append(strings[0]).append(entry.getTypeAsString()).append("").toString());
  }

  public void setValue(float[] newValue) {
    int type = getType();
    if (type == 11) {
      value = newValue;
      valueCount = newValue.length;
      if (!IFDEntryMeta.debugFlag)
        return;
    }
    throw new IllegalArgumentException(new StringBuffer(strings[1]).append(IFDEntryMeta.getType(11)).append(strings[0]).append(entry.getTypeAsString()).append("").toString());
  }

  public void setValue(double[] newValue) {
    int type = getType();
    if (type == 12) {
      value = newValue;
      valueCount = newValue.length;
      if (!IFDEntryMeta.debugFlag)
        return;
    }
    throw new IllegalArgumentException(new StringBuffer(strings[1]).append(IFDEntryMeta.getType(12)).append(strings[0]).append(entry.getTypeAsString()).append("").toString());
  }

  /**
   * XORs every character with a repeating 5-value key.
   */
  private static String decode(String encoded) {
    // The key position follows i % 5, so characters 0 and 5 share a key. The result is interned.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 61;
          break;
        default:
          key = 11;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
