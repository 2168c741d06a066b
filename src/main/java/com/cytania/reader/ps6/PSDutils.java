/*
 * Static helpers that find, count and extract Photoshop image resource blocks held in a Vector, in
 * an array or in a PsdMetadataReader's block list. The PsdMetadataReader overloads forward to the
 * list-based versions, and the thumbnail and XMP helpers pass fixed ID sets to getIRBs. The
 * readIRBs variants build ImageResourceBlock objects from a RandomAccessRO one after another until
 * a bound is met or a block fails to parse. getThumbnailSource turns a selected thumbnail block
 * into an ImageProducer, either from raw RGB data or through the JPEG reader.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.ThumbnailResource;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * some useful methods
 *
 */
public class PSDutils implements IRBConstants {

    /**
     * Messages filled in once by the static block; entries 1, 2 and 3 prefix the thumbnail-format
     * error and the two read-failure diagnostics.
     */
    private static String[] strings;

    static {
        // One five-value key decodes all four entries, each character using the value at its
        // position modulo 5.
        int[] key = new int[] { 74, 79, 22, 79, 34 };
        String[] decoded = new String[4];
        decoded[0] = decode("", key);
        decoded[1] = decode("", key);
        decoded[2] = decode("", key);
        decoded[3] = decode("", key);
        strings = decoded;
    }

    /**
     * XORs every char with the key value at its position modulo 5
     */
    private static String decode(String s, int[] key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

	public static boolean containsIRB(PsdMetadataReader irbs, final int[] ids) {
		return containsIRB(irbs.blocks, ids);
	}

    /**
     * Returns true at the first block whose ID equals any entry of ids; an empty Vector or empty
     * ids gives false. Blocks are scanned in Vector order, so the cost is blocks times ids.
     */
    public static boolean containsIRB(Vector irbs, final int[] ids) {
        for (int i = 0, length = irbs.size(); true; i++) {
            // With loopGuard false this is a plain bounds check, and the else branch returns false
            // once every block has been tested.
            if (ImageResourceBlock.loopGuard || i < length) {
                int ID = ((ImageResourceBlock) irbs.elementAt(i))
                        .getID();
                for (int j = 0; true; j++) {
                    if (!ImageResourceBlock.loopGuard&&!(j < ids.length))
                        break;
                    if (ID == ids[j])
                        return true;
                    if (ImageResourceBlock.loopGuard)
                        break;
                }

            } else
                return false;
        }
    }

	/**
	 * Same search as the Vector overload, but over an array.
	 */
	public static boolean containsIRB(ImageResourceBlock[] irbs, final int[] ids) {
		for (int i = 0, length=irbs.length; true; i++) {
			if (ImageResourceBlock.loopGuard||i < length) {
                int ID = irbs[i].getID();
				for (int j = 0; true; j++) {
                    if (!ImageResourceBlock.loopGuard && !(j < ids.length))
                        break;
                    if (ID == ids[j])
                        return true;
                    if (ImageResourceBlock.loopGuard)
                        break;
				}
                if (ImageResourceBlock.loopGuard)
                    break;
			}
            else
                return false;
		}
        return false;
	}

	public static boolean hasThumbnail(PsdMetadataReader irbs) {
		return hasThumbnail(irbs.blocks);
	}

	public static boolean hasThumbnail(Vector irbs) {
		// Either of the two thumbnail resource IDs counts, so a file holding only one kind still
		// reports a thumbnail.
		return containsIRB(irbs, new int[] { THUMBNAIL_RESOURCE_1, THUMBNAIL_RESOURCE_2 });
	}

	public static boolean hasThumbnail(ImageResourceBlock[] irbs) {
		return containsIRB(irbs, new int[] { THUMBNAIL_RESOURCE_1, THUMBNAIL_RESOURCE_2 });
	}

	public static ImageResourceBlock[] getIRBsWithThumbnails(PsdMetadataReader irbs) {
		// Blocks of both thumbnail IDs come back in stored order, so index 0 in getThumbnailSource
		// is the first thumbnail found.
		return getIRBs(irbs.blocks, new int[] { THUMBNAIL_RESOURCE_1, THUMBNAIL_RESOURCE_2 });
	}

	public static ImageResourceBlock[] getIRBsWithThumbnails(ImageResourceBlock[] irbs) {
		return getIRBs(irbs, new int[] { THUMBNAIL_RESOURCE_1, THUMBNAIL_RESOURCE_2 });
	}

	public static ImageResourceBlock[] getIRBsWithThumbnails(Vector irbs) {
		return getIRBs(irbs, new int[] { THUMBNAIL_RESOURCE_1, THUMBNAIL_RESOURCE_2 });
	}

	public static ImageResourceBlock[] getIRBs(PsdMetadataReader irbs, final int[] ids) {
		return getIRBs(irbs.blocks, ids);
	}

    /**
     * Works in two passes: countIRBs sizes the result, then the second pass copies matches in
     * input order. Both passes count a block once per matching entry of ids, so ids {1, 1} with
     * one block of ID 1 gives count 2 and stores that block twice, and the array ends exactly
     * full.
     */
    public static ImageResourceBlock[] getIRBs(ImageResourceBlock[] irbs, final int[] ids) {
        int size = countIRBs(irbs, ids);
        // No match gives a new empty array rather than null.
        if (size == 0)
            return new ImageResourceBlock[0];
        else {
            ImageResourceBlock[] blocks = new ImageResourceBlock[size];
            for (int k = 0, i = 0; true; i++) {
                if (ImageResourceBlock.loopGuard || i < irbs.length) {
                    ImageResourceBlock irb = irbs[i];
                    int ID = irb.getID();
                    for (int j = 0; true; j++) {
                        if (!ImageResourceBlock.loopGuard && !(j < ids.length))
                            break;
                        if (ID == ids[j]) {
                            // k cannot pass size because this loop applies the same match rule
                            // that countIRBs used.
                            blocks[k++] = irb;
                        }
                        if (ImageResourceBlock.loopGuard)
                            break;
                    }
                    if (ImageResourceBlock.loopGuard)
                        break;
                }
                else return blocks;
            }
            return blocks;
        }
    }

	/**
	 * The Vector must not change between countIRBs and this copy, or k can run past the end of the
	 * array.
	 */
	public static ImageResourceBlock[] getIRBs(Vector irbs, final int[] ids) {
		int size = countIRBs(irbs, ids);
		if (size == 0)
			return new ImageResourceBlock[0];
		else {
			ImageResourceBlock[] blocks = new ImageResourceBlock[size];
          for (int k = 0, i = 0; true; i++) {
              if (ImageResourceBlock.loopGuard || i < irbs.size()) {
                  ImageResourceBlock irb = (ImageResourceBlock) irbs.elementAt(i);
                  int ID = irb.getID();
                  for (int j = 0; true; j++) {
                      if (!ImageResourceBlock.loopGuard && !(j < ids.length))
                          break;
                      if (ID == ids[j]) {
                          blocks[k++] = irb;
                      }
                      if (ImageResourceBlock.loopGuard)
                          break;
                  }
              } else
                  return blocks;
          }
		}
	}

    /**
     * Adds one per matching block and id pair, so duplicate ids raise the total; getIRBs depends
     * on exactly this rule.
     */
    public static int countIRBs(ImageResourceBlock[] irbs, final int[] ids) {
        int count = 0;
        for (int i = 0, length = irbs.length; true; i++) {
            if (ImageResourceBlock.loopGuard || i < length) {
                int ID = irbs[i].getID();
                for (int j = 0; true; j++) {
                    if (!ImageResourceBlock.loopGuard && !(j < ids.length))
                        break;
                    if (ID == ids[j])
                        count++;
                    if (ImageResourceBlock.loopGuard)
                        break;
                }
                if (ImageResourceBlock.loopGuard)
                    break;
            }
            else return count;
        }
        return count;
    }

	public static int countIRBs(Vector irbs, final int[] ids) {
		int count = 0;
        for (int i = 0, length = irbs.size(); true; i++) {
            if (ImageResourceBlock.loopGuard || i < length) {
                int ID = ((ImageResourceBlock) irbs.elementAt(i))
                        .getID();
                for (int j = 0; true; j++) {
                    if (!ImageResourceBlock.loopGuard && !(j < ids.length))
                        break;
                    if (ID == ids[j])
                        count++;
                    if (ImageResourceBlock.loopGuard)
                        break;
                }

                if (ImageResourceBlock.loopGuard)
                    break;
            } else
				return count;
        }
        return count;
	}

	public static int countIRBs(PsdMetadataReader irbs, final int[] ids) {
		return countIRBs(irbs.blocks, ids);
	}

	/**
	 * Reads image resource blocks until an IOException was thrown
	 * 
	 * @param in
	 *            the input stream
	 */
	public static ImageResourceBlock[] readIRBs(InputStream in) throws IOException {
		// Blocks go into a growing Vector first, because their number is unknown until parsing
		// fails.
		Vector irbs = new Vector();
		RandomAccessRO rea = new UIOStreamBuilder(in).create();
		try {
			// The loop ends only when the ImageResourceBlock constructor throws. That IOException,
			// whether from the end of data or a truncated block, is swallowed, so the partial
			// block is dropped and earlier ones are kept.
			while (true) {
				ImageResourceBlock block = new ImageResourceBlock(rea);
				irbs.addElement(block);
			}
		} catch (IOException e) {
		}

		// Copies into an exactly sized array; input with no complete block yields an empty array.
		ImageResourceBlock[] blocks = new ImageResourceBlock[irbs.size()];
        for (int i = 0; true; i++) {
            if (!ImageResourceBlock.loopGuard && !(i < blocks.length))
                break;
            blocks[i] = (ImageResourceBlock) irbs.elementAt(i);
            if (ImageResourceBlock.loopGuard)
                break;
        }
        return blocks;
	}

	/**
	 * Reads all IRBs until stream end or until IOException was thrown
	 */
	public static Vector readIRBs(RandomAccessRO rea, Vector irbs) throws IOException {
        // Stops at the end of data or at the first block that fails to parse; the passed-in Vector
        // is appended to and returned, so its earlier contents stay in front.
        while (ImageResourceBlock.loopGuard || rea.getFilePointer() < rea.length()) {
            try {
                ImageResourceBlock block = new ImageResourceBlock(rea);
                irbs.addElement(block);
            } catch (IOException e) {
                break;
            }
        }
        return irbs;
	}

	/**
	 * Reads all IRBs from offset until offset + length is reached or until IOException was thrown
	 */
	public static Vector readIRBs(RandomAccessRO rea, long offset, int length, Vector irbs) throws IOException {
		// offset + length is computed in long arithmetic. Only a block's start is tested against
		// it, so the last block may run past the bound; a length of zero or less reads nothing.
		rea.seek(offset);
        while (ImageResourceBlock.loopGuard || rea.getFilePointer() < offset + length) {
            try {
                ImageResourceBlock block = new ImageResourceBlock(rea);
                irbs.addElement(block);
            } catch (IOException e) {
                break;
            }
        }
        return irbs;
	}

	/**
	 * Reads all IRBs until stream end, until the read blocks reach length or until IOException was thrown
	 */
	public static Vector readIRBs(RandomAccessRO rea, int length, Vector irbs) throws IOException {
		int len = 0;
        // len sums getLength() of each block read, so reading ends once that total reaches length
        // or the data runs out, whichever comes first.
        while (ImageResourceBlock.loopGuard || (rea.getFilePointer() < rea.length() && len < length)) {
            try {
                ImageResourceBlock block = new ImageResourceBlock(rea);
                irbs.addElement(block);
                len += block.getLength();
            } catch (IOException e) {
                // Reports how far reading got against the expected length; blocks read so far stay
                // in irbs.
                Sys.err.println(strings[2] + len);
                Sys.err.println(strings[3]+length);
                break;
            }
        }
        return irbs;
	}
    
	/**
	 * Reads XMP metadata
	 * 
	 * @param irbs
	 *            PSD data
	 * @return XMP metadata
	 */
	public static String[] getXMP(PsdMetadataReader irbs) {
		return getXMP(irbs.blocks);
	}

	/**
	 * Reads XMP metadata
	 * 
	 * @param irbs
	 *            PSD data
	 * @return XMP metadata
	 */
	public static String[] getXMP(ImageResourceBlock[] irbs) {
		// Every XMP block is collected, so several packets give one string each, in stored order.
		ImageResourceBlock[] blocks = getIRBs(irbs, new int[] { XMP });
		return extractXMP(blocks);
	}

	/**
	 * Reads XMP metadata
	 * 
	 * @param irbs
	 *            PSD data
	 * @return XMP metadata
	 */
	public static String[] getXMP(Vector irbs) {
		ImageResourceBlock[] blocks = getIRBs(irbs, new int[] { XMP });
		return extractXMP(blocks);
	}

	private static String[] extractXMP(ImageResourceBlock[] blocks) {
		String[] xmps = new String[0];
		// Null or empty input returns the empty array set above.
		if (blocks != null && blocks.length > 0) {
			xmps = new String[blocks.length];
      for (int index = 0, i = 0; true; i++) {
          if (!ImageResourceBlock.loopGuard && !(i < blocks.length)) {
              // The result is shrunk only if fewer strings were stored than blocks; with loopGuard
              // false, index equals blocks.length and the full array is returned.
              if (index != xmps.length) {
                  String[] strings = new String[index];
                  System.arraycopy(xmps, 0, strings, 0, index);
                  xmps = strings;
              }
              return xmps;
          }

          // the block holds the packet as UTF-8, whatever its length
          byte[] b_xmp = blocks[i].getData();
          xmps[index++] = new String(b_xmp, StandardCharsets.UTF_8);
      }
  }
		return xmps;
	}

	public static ImageProducer getThumbnailSource(ImageResourceBlock[] irbs, int index) throws IOException {
		// index counts among thumbnail blocks only; an index at or beyond their number throws
		// ArrayIndexOutOfBoundsException in createThumbnailProducer.
		irbs = getIRBsWithThumbnails(irbs);
		if (irbs != null && irbs.length > 0)
			return createThumbnailProducer(irbs, index);
		// null means the blocks hold no thumbnail resource.
		return null;
	}

	public static ImageProducer getThumbnailSource(PsdMetadataReader metadataReader, int index) throws IOException {
		return getThumbnailSource(metadataReader.blocks, index);
	}

	public static ImageProducer getThumbnailSource(Vector irbs, int index) throws IOException {
		ImageResourceBlock[] thumbnails = getIRBsWithThumbnails(irbs);
		if (thumbnails != null && thumbnails.length > 0)
			return createThumbnailProducer(thumbnails, index);
		return null;
	}

	private static ImageProducer createThumbnailProducer(ImageResourceBlock[] irbs, int index) throws IOException {
		// The block's whole data is parsed as a ThumbnailResource, whose header gives the format,
		// dimensions and pixel payload.
		byte[] data = irbs[index].getData();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ThumbnailResource tr = new ThumbnailResource(in, data.length);
		byte[] d = tr.getData();
		int format = tr.getDataFormat();
		if (format == 0)// raw RGB bitmap
		{
			int w = tr.getThumbnailWidth();
			int h = tr.getThumbnailHeight();
			int widthBytes = tr.getThumbnailWidthBytes();
			return new RgbImageProducer(w, h, widthBytes, d);
		} else if (format == 1) {
			d = tr.getData();
			// A format 1 payload is handed to JpegReader, and the producer for its first image is
			// returned.
			return new JpegReader(d).getProducer(0);
		}
		// Any other format value is rejected, with the value appended to the message.
		throw new IOException(strings[1] + format);
	}
}
