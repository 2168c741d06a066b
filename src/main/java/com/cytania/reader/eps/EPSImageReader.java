/*
 * Reads the single image in an EPS file described by an EpsImageHeader. The data offset is found
 * by scanning lines from the header's data offset until a trimmed line equals the header's marker
 * text, and it is then cached. getProducer passes the data to a JpegReader through hex decoding,
 * when the next line read starts with headerPattern, or through ASCII85 decoding when the encoding
 * is 5; otherwise an EPSImageProducer decodes it. The channel methods turn image mode, bits per
 * sample and block size into bit masks of the available and the original channels.
 */
package com.cytania.reader.eps;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.ASCII85InputStream;
import com.cytania.uio.io.HexInputStream;
import com.cytania.uio.io.RandomAccessInputStream;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.IOException;

class EPSImageReader extends AbstractImageReader {

 /**
  * Compared with the first four characters of the line read after the data marker.
  */
 final static TextSequence headerPattern;

 EpsImageHeader header;
 Rectangle roi;
 ASCII85InputStream asciiStream;
 /**
  * Stays -1 until the marker is found; if it is never found, every call scans again.
  */
 long dataOffset = -1;

 /**
  * Entries 0 to 2 start the messages for a bad image mode, bad bits per sample and bad colour
  * code; entry 3 builds headerPattern.
  */
 private static String[] strings;

 static {
  final String[] s = new String[4];
  s[0] = decode("");
  s[1] = decode("");
  s[2] = decode("");
  s[3] = decode("");
  strings = s;
  headerPattern = new StringTextSequence(strings[3]);
 }

 private static String decode(String str) {
  char[] cs = str.toCharArray();
  int i = 0;
  int ln = cs.length;
  while (i < ln) {
   // Uses the same scheme as EPSHeader with a different key: each character is XORed with key
   // entry i mod 5, e.g. index 5 uses 0x2f.
   cs[i] ^= new int[] { 0x2f, 0x2b, 0x34, 0x35, 0x60 }[i % 5];
   i++;
  }
  return (new String(cs)).intern();
 }

 public EPSImageReader(EpsImageHeader header) {
  super();
  this.header = header;
  this.ro = header.file;
 }

 public int getImageCount() {
  return 1;
 }

 public ImageProducer getProducer(int ch) {
  try {
   long offset = findDataOffset();
   ByteTextSequence firstLine = new ByteTextSequence(ro.readByteLine());
   if (firstLine.subSequence(0, 4).equals(headerPattern)) {
    // On the hex path the reader seeks back to the data start, so the pattern line is decoded
    // along with the rest.
    ro.seek(offset);
    HexInputStream his = new HexInputStream(new RandomAccessInputStream(
      ro, offset));
    UIOStreamBuilder isb = new UIOStreamBuilder(his);
    RandomAccessRO in = isb.create();
    JpegReader jr = new JpegReader(in);
    // The region of interest set on this reader is passed to the JPEG reader's only image.
    jr.setROI(0, roi);
    return jr.getProducer(0);
   }
   if (offset >= 0) {
    // With encoding 5, the ASCII85-decoded bytes are wrapped as a random-access input for the JPEG
    // reader.
    if (header.encoding == 5) {
     ASCII85InputStream ascii = openAsciiStream(ro);
     UIOStreamBuilder isb = new UIOStreamBuilder(ascii);
     RandomAccessRO in = isb.create();
     JpegReader jr = new JpegReader(in);
     jr.setROI(0, roi);
     return jr.getProducer(0);
    } else {
     // Any other encoding goes to EPSImageProducer, which gets this reader and the listener for
     // channel ch.
     return new EPSImageProducer(this, getListener(ch));
    }
   }
  } catch (IOException ex) {
   ex.printStackTrace();
  }
  // Null is also returned after an IOException, which is printed, and when the marker is missing
  // and the line does not match.
  return null;
 }

 long findDataOffset() throws IOException {
  if (dataOffset < 0) {
   ro.seek(header.dataOffset);
   TextSequence decoded;
   // Reads line by line up to end of file; after a matching line, the file pointer is the first
   // byte of the image data.
   while (ro.getFilePointer() < ro.length()) {
    byte[] encoded = ro.readByteLine();
    ByteTextSequence encodedSequence = new ByteTextSequence(encoded);
    decoded = EpsStringUtils.trim(encodedSequence);
    if (header.header.equals(decoded)) {
     dataOffset = ro.getFilePointer();
     break;
    }
   }
  }
  return dataOffset;
 }

 /**
  * Follows getProducer(int), but passes hint on to the JPEG reader or the producer.
  */
 public ImageProducer getProducer(int ch, int hint) {
  try {
   long offset = findDataOffset();
   ByteTextSequence firstLine = new ByteTextSequence(ro.readByteLine());
   if (firstLine.subSequence(0, 4).equals(headerPattern)) {
    ro.seek(offset);
    HexInputStream his = new HexInputStream(new RandomAccessInputStream(
      ro, offset));
    UIOStreamBuilder isb = new UIOStreamBuilder(his);
    RandomAccessRO in = isb.create();
    JpegReader jr = new JpegReader(in);
    jr.setROI(0, roi);
    return jr.getProducer(0, hint);
   }
   if (offset >= 0) {
    if (header.encoding == 5) {
     ASCII85InputStream ascii = openAsciiStream(ro);
     UIOStreamBuilder isb = new UIOStreamBuilder(ascii);
     RandomAccessRO in = isb.create();
     JpegReader jr = new JpegReader(in);
     jr.setROI(0, roi);
     return jr.getProducer(0, hint);
    } else {
     return new EPSImageProducer(this, hint, getListener(ch));
    }
   }
  } catch (IOException ex) {
   ex.printStackTrace();
  }
  return null;
 }

 public int getWidth(int ch) {
  return header.width;
 }

 public int getHeight(int ch) {
  return header.height;
 }

 public void setROI(int ch, Rectangle roi) {
  // Only channel 0 exists; any other index throws.
  if (ch != 0)
   throw new ArrayIndexOutOfBoundsException();
  this.roi = roi;
 }

 public Rectangle getROI(int ch) {
  if (ch != 0)
   throw new ArrayIndexOutOfBoundsException();
  return roi;
 }

 public int getChannelCount(int ch) {
  // Mode 2 reports 3 channels, like mode 3; an unknown mode throws with strings[0].
  switch (header.imageMode) {
  case 1:
   return 1;
  case 3:
   return 3;
  case 4:
   return 4;
  case 2:
   return 3;
  }
  throw new IllegalArgumentException(strings[0] + header.imageMode);
 }

 ASCII85InputStream openAsciiStream(RandomAccessRO ro) throws IOException {
  long pos = findDataOffset();
  // The stream is kept in asciiStream as well as returned.
  RandomAccessInputStream ras = new RandomAccessInputStream(ro, pos);
  asciiStream = new ASCII85InputStream(ras);
  return asciiStream;
 }

 public long getAvailableChannels(int ch) {
  // Block size 1 picks masks by colorCode, other sizes by sampleCode.
  if (header.blockSize == 1) {
   ch = colorCode(this);
   switch (ch) {
   case 0x01:
   case 0x00: {
    switch (header.bitsPerSample) {
    case 1:
     // 1-bit grey offers bits 18 and 16 (0x50000), while its original channel is bit 16 alone.
     return (1 << 18) | (1 << 16);
    case 8:
     return (1 << 18);
    case 0x10:
     return (1 << 18);
    }
    throw new IllegalArgumentException(strings[1] + header.bitsPerSample);
   }
   case 0x02:
    return 1 | (1 << 1) | (1 << 1 << 1);
   case 0x08:
    // The masks are 0x380 plus 0x7, giving 0x387.
    return (0x80 | (0x80 << 1) | (0x80 << 1 << 1) | (1 | (1 << 1) | (1 << 1 << 1)));
   case 0x05:
    // The masks are 0x7 plus 0x78, giving 0x7F.
    return (1 | (1 << 1) | (1 << 1 << 1) | (8 | (8 << 1)
      | (8 << 1 << 1) | (8 << 1 << 1 << 1)));
   default:
    throw new IllegalArgumentException(strings[2] + ch);
   }
  } else {
   switch (sampleCode(this)) {
   case 0x01:
    return (1 << 18);
   case 0x00:
    return (1 << 18) | (1 << 16);
   case 0x09:
    return 1 | (1 << 1) | (1 << 1 << 1) | (0x80 | (0x80 << 1) | (0x80 << 1 << 1));
   case 0x03:
    return 1 | (1 << 1) | (1 << 1 << 1);
   case 0x02:
    // The mask is bit 17 plus the low three bits, giving 0x20007.
    return (1 << 17) | 1 | (1 << 1) | (1 << 1 << 1);
   case 0x04:
    return (1 | (1 << 1) | (1 << 1 << 1) | (8 | (8 << 1)
      | (8 << 1 << 1) | (8 << 1 << 1 << 1)));
   }
   throw new IllegalArgumentException(strings[0] + header.imageMode);
  }
 }

 public long getOriginalChannels(int ch) {
  if (header.blockSize == 1) {
   ch = colorCode(this);
   switch (ch) {
   case 0x01:
   case 0x00: {
    switch (header.bitsPerSample) {
    case 1:
     return (1 << 16);
    case 8:
     return (1 << 18);
    case 0x10:
     return (1 << 18);
    }
    throw new IllegalArgumentException(strings[1] + header.bitsPerSample);
   }
   case 0x02:
    return 1 | (1 << 1) | (1 << 1 << 1);
   case 0x08:
    return (0x80 | (0x80 << 1) | (0x80 << 1 << 1));
   case 0x05:
    return (8 | (8 << 1) | (8 << 1 << 1) | (8 << 1 << 1 << 1));
   default:
    throw new IllegalArgumentException(strings[2] + ch);
   }
  } else {
   switch (sampleCode(this)) {
   case 0x01:
    return (1 << 18);
   case 0x00:
    return (1 << 16);
   case 0x09:
    return 0x80 | (0x80 << 1) | (0x80 << 1 << 1);
   case 0x03:
    return 1 | (1 << 1) | (1 << 1 << 1);
   case 0x02:
    return (1 << 17);
   case 0x04:
    return (8 | (8 << 1) | (8 << 1 << 1) | (8 << 1 << 1 << 1));
   }
   throw new IllegalArgumentException(strings[0] + header.imageMode);
  }
 }

 static int colorCode(EPSImageReader instance) {
  switch (instance.header.imageMode) {
  case 1:
   // A 1-bit depth falls through to case 0, so mode 1 gives 0x00 at 1 bit and 0x01 at other
   // depths.
   if (instance.header.bitsPerSample != 1)
    return 0x01;
  case 0:
   return 0x00;
  case 3:
   return 0x02;
  case 4:
   return 0x05;
  case 2:
   return 0x08;
  }
  throw new IllegalArgumentException(strings[0] + instance.header.imageMode);
 }

 static int sampleCode(EPSImageReader instance) {
  switch (instance.header.imageMode) {
  case 1:
   // Other depths of mode 1 fall through and return 1; modes 3 and 4 return their own number.
   if (instance.header.bitsPerSample == 1)
    return 0;
  case 3:
  case 4:
   return instance.header.imageMode;
  case 2:
   return 0x09;
  default:
   throw new IllegalArgumentException(strings[0] + instance.header.imageMode);
  }
 }
}
