/*
 * Holds tag metadata as static constants, each built from a name in the strings table, a tag
 * number and a field type, some with a fixed count, a default value or value-to-description pairs.
 * Two static Hashtables index metadata by name and by tag, filled through indexMeta. The getMeta
 * methods look up either key and fall back to IFDEntryMeta.UNKNOWN. Static fields initialize in
 * textual order, so the tables and the strings array must stay above the constants.
 */
package com.cytania.reader.tiff;

import com.cytania.util.MutableInteger;

import java.util.Hashtable;

public class NEFMakerNoteMeta extends IFDEntryMeta {
	/**
	 * Meta information by name
	 */
	static final Hashtable metaByName = new Hashtable();

	/**
	 * Meta information by tag
	 */
	static final Hashtable metaByTag = new Hashtable();

	/**
	 * Get tag meta information.
	 * A MutableInteger holding the tag is the search key.
	 *
	 * @param tag tag
	 * @return NEFMakerNoteMeta instance registered for given tag,
	 *         or IFDEntryMeta.UNKNOWN if there is none.
	 */
	public static IFDEntryMeta getMeta(int tag) {
		// Reuses the shared tagKey instead of allocating a key per call. It matches metaByTag
		// because indexMeta also stores MutableInteger keys.
		tagKey.setValue(tag);
		IFDEntryMeta meta = (IFDEntryMeta)metaByTag.get(tagKey);
		// Callers get UNKNOWN rather than null for an unindexed tag, so they need no null check.
		if(meta == null) {
			meta = IFDEntryMeta.UNKNOWN;
		}
		return meta;
	}

	/**
	 *
	 * @param name entry name
	 * @return NEFMakerNoteMeta instance registered for given name,
	 *         or IFDEntryMeta.UNKNOWN if there is none.
	 */
	public static IFDEntryMeta getMeta(String name) {
		// A null name makes Hashtable.get throw NullPointerException. A miss on a non-null name
		// yields UNKNOWN.
		IFDEntryMeta meta = (IFDEntryMeta)metaByName.get(name);
		if(meta == null) {
			meta = IFDEntryMeta.UNKNOWN;
		}
		return meta;
	}

	/**
	 * The constants read this array during class initialization. A constant's index is unrelated
	 * to its position, e.g. FIRMWARE_VERSION takes entry 6 and COLOR_MODE entry 0. Each entry
	 * passes through decodeChars and then decodeString.
	 */
	private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
		};

    // 0x0001
	public static final NEFMakerNoteMeta FIRMWARE_VERSION = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[6], 0x0001, 7).setCount(1);
	// 0x0002
	public static final NEFMakerNoteMeta ISO = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[5], 0x0002, 3).setCount(1);
	// 0x0004
	public static final NEFMakerNoteMeta QUALITY = new NEFMakerNoteMeta(strings[2], 0x0004, 2);
	// 0x0005
	public static final NEFMakerNoteMeta WHITE_BALANCE = new NEFMakerNoteMeta(strings[16], 0x0005, 2);
	// 0x0006
	public static final NEFMakerNoteMeta SHARPENING = new NEFMakerNoteMeta(strings[9], 0x0006, 2);
	// 0x0007
	public static final NEFMakerNoteMeta FOCUS_MODE = new NEFMakerNoteMeta(strings[3], 0x0007, 2);
	// 0x0008
	public static final NEFMakerNoteMeta FLASH_SETTINGS = new NEFMakerNoteMeta(strings[7], 0x0008, 2);
	// 0x0009
	public static final NEFMakerNoteMeta FLASH_MODE = new NEFMakerNoteMeta(strings[1], 0x0009, 2);
	// 0x000b
	public static final NEFMakerNoteMeta WHITE_BALANCE_FINE = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[13], 0x000b, 8).setCount(1);
	// 0x000c
	public static final NEFMakerNoteMeta WHITE_BALANCE_RB = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[12], 0x000c, 5).setCount(4);
	// 0x0081
	public static final NEFMakerNoteMeta TONE_COMPENSATION = new NEFMakerNoteMeta(strings[14], 0x0081, 2);
	// 0x0083
	public static final NEFMakerNoteMeta LENS_TYPE = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[17], 0x0083, 1).setCount(1).setDefaultValue(0)
			.setDescriptionValues(new int[] {0, 1, 2, 6, 10})
			.setDescriptions(new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")),
					decodeString(decodeChars("")), decodeString(decodeChars("")),
					decodeString(decodeChars(""))});
	// 0x0084
	public static final NEFMakerNoteMeta LENS = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[15], 0x0084, 5).setCount(4);
	// 0x0087
	public static final NEFMakerNoteMeta FLASH_USED = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[10], 0x0087, 1).setCount(1).setDefaultValue(0)
			.setDescriptionValues(new int[] {0, 4, 7, 9})
			.setDescriptions(new String[] {decodeString(decodeChars("")),
					decodeString(decodeChars("")),
					decodeString(decodeChars("")),
					decodeString(decodeChars(""))});
	// 0x008c
	public static final NEFMakerNoteMeta CURVE = new NEFMakerNoteMeta(strings[8], 0x008c, 7);
	// 0x008d
	public static final NEFMakerNoteMeta COLOR_MODE= (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[0], 0x008d, 2).setCount(9);
	// 0x0090
	public static final NEFMakerNoteMeta LIGHT_TYPE = (NEFMakerNoteMeta)new NEFMakerNoteMeta(strings[11], 0x0090, 2).setCount(12);
	// 0x0092
	public static final NEFMakerNoteMeta HUE = (NEFMakerNoteMeta)	new NEFMakerNoteMeta(strings[4], 0x0092, 8).setCount(1);


	/**
	 * Sets flags to 16 after the superclass constructor, replacing whatever value it left. The
	 * other constructor does the same.
	 */
	public NEFMakerNoteMeta(String name, int tag, int type) {
		super(name, tag, type);
		flags = 16;
	}

	public NEFMakerNoteMeta(String name, int tag, int[] descriptionValues) {
		super(name, tag, descriptionValues);
		flags = 16;
	}

	/** Register a new Meta instance */
	void register(IFDEntryMeta meta) {
		// Instance hook that forwards to the static indexer, so registration always lands in the
		// shared tables.
		indexMeta(meta);
	}

	/**
	 * Puts the meta into both tables. A later meta with the same name or tag replaces the earlier
	 * one there, because Hashtable.put overwrites.
	 */
	static void indexMeta(IFDEntryMeta meta) {
		metaByName.put(meta.name, meta);
		metaByTag.put(new MutableInteger(meta.tag), meta);
	}

	/**
	 * XORs every character with a repeating 5-value key.
	 */
	private static String decodeString(char[] chars) {
		// Positions 0 and 3 share key 100, and the pattern repeats every five characters. The
		// array is changed in place.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Single-character strings get an extra mask on their only character.
	 */
	private static char[] decodeChars(String string) {
		// Runs before decodeString, so a one-character input is XORed with 0x3f and then with 100.
		// Longer inputs pass through unchanged here.
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x3f);
		}
		return chars;
	}
}
