/*
 * Turns a buffer of consecutive IPTC datasets into IPTCEntry objects, collected either into an
 * IPTCEntryCollection or into a HashBag. Both loops call parseEntry, which reports how many bytes
 * it consumed through a one-element array. The offset advances by that count until fewer than 5
 * bytes, the size of a header, remain. Parsing reads, and may flip, the shared static
 * IPTCEntry.alternate flag, so the result depends on the order of calls.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.util.HashBag;

public class IPTCParser {

	public static IPTCEntryCollection readIPTC(byte[] iptc) {
		return readIPTC(new IPTCEntryCollection(), iptc, 0);
	}

	public static IPTCEntryCollection readIPTC(byte[] iptc, int offset) {
		return readIPTC(new IPTCEntryCollection(), iptc, offset);
	}

	public static IPTCEntryCollection readIPTC(IPTCEntryCollection iptc,
			byte[] data) {
		return readIPTC(iptc, data, 0);
	}

	/**
	 * A null collection is replaced by a new one. When addEntry rejects an entry, parsing stops
	 * and returns what was added so far, unless alternate is set.
	 */
	public static IPTCEntryCollection readIPTC(IPTCEntryCollection iptc,
			byte[] data, int offset) {

		if (iptc == null) {
			iptc = new IPTCEntryCollection();
		}

		// One-element array used as an out parameter for the bytes consumed.
		int[] bytesRead = new int[1];
		IPTCEntry entry;
		do {
			entry = parseEntry(data, bytesRead, offset);
			offset += bytesRead[0];
			try {
				iptc.addEntry(entry);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if(!IPTCEntry.alternate) {
					return iptc;
				}
			}
		} while (offset + 5 <= data.length);

		return iptc;
	}
	
	public static HashBag parseIPTC(byte[] iptc) {
		HashBag ret = new HashBag();
		int offset = 0;
		int[] bytesRead = new int[1];
		IPTCEntry entry;
		do {
			entry = parseEntry(iptc, bytesRead, offset);
			offset += bytesRead[0];
			// The key joins both numbers in decimal, so record 2 with dataset 5 gives "25" and
			// record 2 with dataset 105 gives "2105".
			String recordDataSet = new StringBuffer(String.valueOf(entry.getRecordNumber()))
			.append(entry.getDataSetNumber()).toString();			
			ret.put(recordDataSet, entry);
		} while (offset + 5 <= iptc.length);
		return ret;
	}
	
	/**
	 * Always reads a 5-byte header (marker, record, dataset, two length bytes), so the caller must
	 * leave at least 5 bytes after offset.
	 */
	static IPTCEntry parseEntry(byte[] data, int[] bytesRead, int offset) {
		boolean alternate = IPTCEntry.alternate;
		int pos = offset;
		int markerTag = data[pos++] & 0xFF;
		int recordNumber = data[pos++] & 0xFF;

		int dataSetNumber = data[pos++] & 0xFF;
		int entryLength = 0;
		int entryDataOffset = -1;
		byte[] entryData = new byte[]{};
		int n = 3;
		int lengthHigh = data[pos++] & 0xFF;
		int lengthLow = data[pos++] & 0xFF;
		n += 2;
		// When the high bit is set, the low 15 bits count the length bytes that follow. For
		// example, 0x80 0x04 reads four bytes big-endian, and a nonzero byte before the last four
		// throws.
		if ((lengthHigh & 0x80) != 0) {
			// extended field
			int count = ((lengthHigh & 0x7F) << 8) + lengthLow - 1;
			while(count >= 0) {
				int nextLength = data[pos++] & 0xFF; n++;				
				if(nextLength > 0 && count > 3) {
					throw new RuntimeException(errorMessage);
				}
				entryLength = (entryLength << 8) + nextLength;
				count--;
			}
			// In alternate mode, the header's raw two-byte value is added to the length as well.
			if (alternate) {
				entryLength += (lengthHigh << 8) + lengthLow;
			}
		} else {
			entryLength += (lengthHigh << 8) + lengthLow;
		}

		// A marker other than 0x1C skips the payload, so the entry keeps an empty array and offset
		// -1 unless alternate is set.
		if (markerTag != 28) {
			// skip the data
			pos += entryLength;n+=entryLength;
		}
		if (markerTag == 28 || alternate) {
			//read into an array.
			entryData = new byte[entryLength];
			entryDataOffset = pos;
			int i = 0;
			while (i < entryLength) {
				entryData[i++] = data[pos++]; n++;
			}
		}

		bytesRead[0] = n;
		IPTCEntry ret = new IPTCEntry(recordNumber, dataSetNumber,
					entryDataOffset, entryData);
		// When AbstractChunk.alternate is set, the shared flag is inverted after each entry, so
		// successive entries are parsed in alternating modes.
		if (AbstractChunk.alternate) {
			IPTCEntry.alternate = !alternate;
		}
		return ret;
	}

	private static String errorMessage;
	
	static {
		int[] key = new int[]{112, 48, 89, 22, 93};
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int len = chars.length;
		int i = 0;
		while(len>i) {
			chars[i]^=(char)(key[i%5]);
			++i;
		}
		errorMessage = new String(chars).intern();
	}
}
