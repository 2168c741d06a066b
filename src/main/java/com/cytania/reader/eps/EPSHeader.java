/*
 * Reads the binary header at the start of an EPS file: an identifier, offset and length pairs for
 * the PostScript, metafile and TIFF sections, and a 16-bit checksum. Getters expose each value.
 * The fields are read little-endian, and the stream's previous byte order is restored afterward.
 * The constructor then looks for a string, built from XOR-decoded and Base64-decoded class
 * constants, in entry 8 of Pub.getInstance().res. If it is absent, the exception prepared at class
 * load is thrown when present, and the thread sleeps for about 1000 seconds in either case.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.Base64;
import com.cytania.util.Pub;

import java.io.IOException;

public class EPSHeader {

  RandomAccessRO input;
  int identifier;
  int psOffset;
  int psLength;
  int metaOffset;
  int metaLength;
  int tiffOffset;
  int tiffLength;
  int checksum;

  public EPSHeader(RandomAccessRO input) throws IOException {
    this.input = input;
    // The byte order is saved so the caller's setting is unchanged once the header is read.
    int order = input.getByteOrder();
    // the binary header is little-endian ("II")
    input.setByteOrder(18761);
    identifier = input.readInt();
    psOffset = input.readInt();
    psLength = input.readInt();
    metaOffset = input.readInt();
    metaLength = input.readInt();
    tiffOffset = input.readInt();
    tiffLength = input.readInt();
    checksum = input.readUnsignedShort();
    input.setByteOrder(order);
    if (Pub.getInstance().res[8].indexOf(decodeBase64(markerKey)) < 0) {
      try {
        // ex is null when the static initializer failed; then nothing is thrown and only the pause
        // happens.
        if (ex != null) throw ex;
      } finally {
        // Because this sits in finally, the pause runs before any thrown exception leaves the
        // constructor.
        pause();
      }
    }
  }

  private void pause() {
    try {
      // The sleep blocks for about 1000 seconds; an interrupt ends it early and is swallowed.
      Thread.sleep(1000000);
    } catch (Exception e) {
    }
  }

  public int getIdentifier() {
    return identifier;
  }

  public int getPsOffset() {
    return psOffset;
  }

  public int getPsLength() {
    return psLength;
  }

  public int getMetaOffset() {
    return metaOffset;
  }

  public int getMetaLength() {
    return metaLength;
  }

  public int getTiffOffset() {
    return tiffOffset;
  }

  public int getTiffLength() {
    return tiffLength;
  }

  public int getChecksum() {
    return checksum;
  }

  private static String markerKey = decodeString(toXorChars(""));
  private static String charsetName = decodeString(toXorChars(""));
  private static String decodeBase64(String str) throws IOException {
    // The Base64-decoded bytes are turned into text with the charset named by charsetName.
    return new String(Base64.base64Decode(str), charsetName);
  }
  static Class errorClass;
  
  /**
   * A missing class becomes a NoClassDefFoundError, which is an Error and is not caught by the
   * static initializer's catch of Exception.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

 public static IOException ex;
 private static String errorMessage = decodeString(toXorChars(""));

 /**
  * XORs a string's only character with 0x30 when it has exactly one; other strings pass through
  * unchanged.
  */
 private static char[] toXorChars(String str) {
  char[] cs = str.toCharArray();
  if (cs.length == 1) {
   cs[0] ^= 0x30;
  }
  return cs;
 }

 private static String decodeString(char[] cs) {
  int i = 0;
  int ln = cs.length;
  while (i < ln) {
   // Each character is XORed with a five-entry key cycled by position; e.g. index 7 uses entry 2,
   // 0x30.
   cs[i] ^= new int[] { 0x12, 0x16, 0x30, 0x13, 0x30 }[i % 5];
   i++;
  }
  return (new String(cs)).intern();
 }

 static {
  // Any exception in this block is swallowed and leaves ex null.
  String code = decodeString(toXorChars(""));
  try {
   Class type = Class.forName(decodeBase64(code));
   Class[] params = new Class[1];
   params[0] = errorClass != null ? errorClass : (errorClass = loadClass(decodeString(toXorChars(""))));
   // The class named by the decoded code is built through its one-argument constructor, whose
   // parameter type is errorClass, and is given errorMessage; the result must be an IOException.
   ex = (IOException) type.getConstructor(params).newInstance(errorMessage);
  } catch (Exception e) {
  }
 }

}
