/*
 * Builds a static registry of IPTC entry descriptors, each holding a record number, field number,
 * name, size limit and repeat flag, plus a separate lookup table of information providers. Each
 * public constant registers itself in two shared Hashtables from its constructor during class
 * initialization, one keyed by name and one by record and field, and some constants are then
 * linked to an XMP schema property through withProperty. Callers look descriptors up by name or by
 * record and field, and an unknown pair yields an unregistered fallback descriptor. Every name and
 * provider string is produced by passing a literal through toXoredChars and then xorToString,
 * which XORs its characters with a fixed key and interns the result.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.xmp.DublinCore;
import com.cytania.reader.xmp.Iptc4XmpCore;
import com.cytania.reader.xmp.PhotoshopShema;
import com.cytania.reader.xmp.XMPShema;

import java.util.Hashtable;

public class IPTCEntryMeta {
	/**
	 * Paired by index with infoValues: the static block reads infoValues[i] for every index of
	 * this array, so infoValues must be at least as long (both hold 19 entries now), and a new key
	 * needs its value at the same position.
	 */
	private static final String[] infoKeys1 = {
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars(""))
	};

	private static final String[] infoValues = {
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),
		xorToString(toXoredChars("")),

		xorToString(toXoredChars(""))
	};

	/**
	 * Raw Hashtable, so get results must be cast to String; if two keys are equal, put keeps only
	 * the value from the later index.
	 */
	static final Hashtable informationProviders = new Hashtable();
	static {
		for (int i = 0; i < infoKeys1.length; i++) {
			informationProviders.put(infoKeys1[i], infoValues[i]);
		}
	}

	/**
	 * Both maps are filled by the constructors of every instance built with pub true. Static
	 * initializers run in text order, so these two fields must stay above the constants that start
	 * at MODEL_VERSION; otherwise the constructors would call put on a still-null field and class
	 * initialization would fail with a NullPointerException.
	 */
	final static Hashtable entriesByName = new Hashtable();
	/**
	 * Keys are the record and field numbers written in decimal and joined with no separator, for
	 * example record 2 and field 25 give "225".
	 */
	final static Hashtable entriesByRecordField = new Hashtable();

	/**
	 * Returns null when no provider key equals id.
	 */
	public static String getInformationProvider(String id) {
		return (String) informationProviders.get(id);
	}

	/**
	 * Matches the name with equals and returns null when nothing is registered under it.
	 */
	public static IPTCEntryMeta getEntryMeta(String name) {
		return (IPTCEntryMeta) entriesByName.get(name);
	}

	/**
	 * Builds the same joined key as the constructors, so record 1 and field 90 look up "190".
	 */
	public static IPTCEntryMeta getEntryMeta(int record, int field) {
		IPTCEntryMeta meta = (IPTCEntryMeta) entriesByRecordField.get("" + record + "" + field);
		// On a miss a new descriptor is created on every call and is not stored (pub is false), so
		// two lookups of the same unknown pair return different objects. That descriptor has
		// maxSize -1, repeatCount 1, repeatable false and no property.
		if (meta == null) {
			meta = new IPTCEntryMeta(record, field, defaultName, -1, 1, false);
		}
		return meta;
	}

	public XMPShema.Property getProperty() {
		return property;
	}

	/**
	 * Sets the property on this instance and returns it so static field initializers can chain the
	 * call. The instance is already in both maps when this runs, so lookups see the property;
	 * descriptors without the call keep a null property and getProperty returns null for them.
	 */
	IPTCEntryMeta withProperty(XMPShema.Property property) {
		this.property = property;
		return this;
	}

	XMPShema.Property property;

	int record;
	int field;
	String name;
	long maxSize;
	/**
	 * Set only by the constructor taking an int count; descriptors from the boolean constructors
	 * keep 0 here.
	 */
	int repeatCount;
	/**
	 * Set only by the boolean constructors; the int-count constructor leaves it false, which is
	 * the case for the fallback descriptor.
	 */
	boolean repeatable;

	/**
	 * Arguments are record, field, name, maxSize and repeatable. The five-argument constructor
	 * registers with pub true, so each constant below is reachable through both lookup maps.
	 */
	public final static IPTCEntryMeta MODEL_VERSION = new IPTCEntryMeta(1, 0, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta DESTINATON = new IPTCEntryMeta(1, 5, xorToString(toXoredChars("")), 1024, true);
	public final static IPTCEntryMeta FILE_FORMAT = new IPTCEntryMeta(1, 20, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta FILE_FORMAT_VERSION = new IPTCEntryMeta(1, 22, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta SERVICE_IDENTIFIER = new IPTCEntryMeta(1, 30, xorToString(toXoredChars("")), 10, false);
	public final static IPTCEntryMeta ENVELOPE_NUMBER = new IPTCEntryMeta(1, 40, xorToString(toXoredChars("")), 8, false);
	public final static IPTCEntryMeta PRODUCT_ID = new IPTCEntryMeta(1, 50, xorToString(toXoredChars("")), 32, true);
	public final static IPTCEntryMeta ENVELOPE_PRIORITY = new IPTCEntryMeta(1, 60, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta DATE_SENT = new IPTCEntryMeta(1, 70, xorToString(toXoredChars("")), 8, false);
	public final static IPTCEntryMeta TIME_SENT = new IPTCEntryMeta(1, 80, xorToString(toXoredChars("")), 11, false);
	public final static IPTCEntryMeta CODED_CHARACTER_SET = new IPTCEntryMeta(1, 90, xorToString(toXoredChars("")), 32, false);
	public final static IPTCEntryMeta UNO = new IPTCEntryMeta(1, 100, xorToString(toXoredChars("")), 80, false);
	public final static IPTCEntryMeta ARM_IDENTIFIER = new IPTCEntryMeta(1, 120, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta ARM_VERSION = new IPTCEntryMeta(1, 122, xorToString(toXoredChars("")), 2, false);

	/**
	 * Constants in this group that chain withProperty are the only ones whose getProperty is
	 * non-null.
	 */
	public final static IPTCEntryMeta RECORD_VERSION = new IPTCEntryMeta(2, 0, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta OBJECT_REFERENCE = new IPTCEntryMeta(2, 3, xorToString(toXoredChars("")), 0x43, false);
	/**
	 * withProperty runs after the constructor has registered the instance, so the stored object
	 * and the constant are the same one carrying the property.
	 */
	public final static IPTCEntryMeta OBJECT_ATTRIBUTE_REFERENCE = new IPTCEntryMeta(2, 4, xorToString(toXoredChars("")), 0x44, true).withProperty(Iptc4XmpCore.INTELLECTUAL_GENRE);
	public final static IPTCEntryMeta OBJECT_NAME = new IPTCEntryMeta(2, 5, xorToString(toXoredChars("")), 64, false).withProperty(DublinCore.TITLE);
	public final static IPTCEntryMeta EDIT_STATUS = new IPTCEntryMeta(2, 7, xorToString(toXoredChars("")), 64, false);
	public final static IPTCEntryMeta EDITORIAL_UPDATE = new IPTCEntryMeta(2, 8, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta URGENCY = new IPTCEntryMeta(2, 10, xorToString(toXoredChars("")), 1, false).withProperty(PhotoshopShema.URGENCY);
	public final static IPTCEntryMeta SUBJECT_REFERENCE = new IPTCEntryMeta(2, 12, xorToString(toXoredChars("")), 236, true).withProperty(Iptc4XmpCore.SUBJECT_CODE);
	public final static IPTCEntryMeta CATEGORY = new IPTCEntryMeta(2, 15, xorToString(toXoredChars("")), 3, false).withProperty(PhotoshopShema.CATEGORY);
	public final static IPTCEntryMeta SUPPLEMENTAL_CATEGORY = new IPTCEntryMeta(2, 20, xorToString(toXoredChars("")), 32, true).withProperty(PhotoshopShema.SUPPLEMENTAL_CATEGORIE);
	public final static IPTCEntryMeta FIXTURE_IDENTIFIER = new IPTCEntryMeta(2, 22, xorToString(toXoredChars("")), 32, false);
	public final static IPTCEntryMeta KEYWORDS = new IPTCEntryMeta(2, 25, xorToString(toXoredChars("")), 64, true).withProperty(DublinCore.SUBJECT);
	public final static IPTCEntryMeta CONTENT_LOCATION_CODE = new IPTCEntryMeta(2, 26, xorToString(toXoredChars("")), 3, true);
	public final static IPTCEntryMeta CONTENT_LOCATION_NAME = new IPTCEntryMeta(2, 27, xorToString(toXoredChars("")), 64, true);
	public final static IPTCEntryMeta RELEASE_DATE = new IPTCEntryMeta(2, 30, xorToString(toXoredChars("")), 8, false);
	public final static IPTCEntryMeta RELEASE_TIME = new IPTCEntryMeta(2, 35, xorToString(toXoredChars("")), 11, false);
	public final static IPTCEntryMeta EXPIRATION_DATE = new IPTCEntryMeta(2, 37, xorToString(toXoredChars("")), 8, false);
	public final static IPTCEntryMeta EXPIRATION_TIME = new IPTCEntryMeta(2, 38, xorToString(toXoredChars("")), 11, false);
	public final static IPTCEntryMeta SPECIAL_INSTRUCTIONS = new IPTCEntryMeta(2, 40, xorToString(toXoredChars("")), 256, false).withProperty(PhotoshopShema.INSTRUCTIONS);
	public final static IPTCEntryMeta ACTION_ADVISED = new IPTCEntryMeta(2, 42, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta REFERENCE_SERVICE = new IPTCEntryMeta(2, 45, xorToString(toXoredChars("")), 10, true);
	public final static IPTCEntryMeta REFERENCE_DATE = new IPTCEntryMeta(2, 47, xorToString(toXoredChars("")), 8, true);
	public final static IPTCEntryMeta REFERENCE_NUMBER = new IPTCEntryMeta(2, 50, xorToString(toXoredChars("")), 8, true);
	public final static IPTCEntryMeta DATE_CREATED = new IPTCEntryMeta(2, 55, xorToString(toXoredChars("")), 8, false).withProperty(PhotoshopShema.DATE_CREATED);
	public final static IPTCEntryMeta TIME_CREATED = new IPTCEntryMeta(2, 60, xorToString(toXoredChars("")), 11, false);
	public final static IPTCEntryMeta DIGITAL_CREATION_DATE = new IPTCEntryMeta(2, 62, xorToString(toXoredChars("")), 8, false);
	public final static IPTCEntryMeta DIGITAL_CREATION_TIME = new IPTCEntryMeta(2, 63, xorToString(toXoredChars("")), 11, false);
	public final static IPTCEntryMeta ORIGINATING_PROGRAM = new IPTCEntryMeta(2, 65, xorToString(toXoredChars("")), 32, false);
	public final static IPTCEntryMeta PROGRAM_VERSION = new IPTCEntryMeta(2, 70, xorToString(toXoredChars("")), 10, false);
	public final static IPTCEntryMeta OBJECT_CYCLE = new IPTCEntryMeta(2, 75, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta BYLINE = new IPTCEntryMeta(2, 80, xorToString(toXoredChars("")), 32, true).withProperty(DublinCore.CREATOR);
	public final static IPTCEntryMeta BYLINE_TITLE = new IPTCEntryMeta(2, 85, xorToString(toXoredChars("")), 32, true).withProperty(PhotoshopShema.AUTHORS_POSITION);
	public final static IPTCEntryMeta CITY = new IPTCEntryMeta(2, 90, xorToString(toXoredChars("")), 32, false).withProperty(PhotoshopShema.CITY);
	public final static IPTCEntryMeta SUBLOCATION = new IPTCEntryMeta(2, 92, xorToString(toXoredChars("")), 32, false).withProperty(Iptc4XmpCore.LOCATION);
	public final static IPTCEntryMeta PROVINCE_STATE = new IPTCEntryMeta(2, 95, xorToString(toXoredChars("")), 32, false).withProperty(PhotoshopShema.STATE);
	public final static IPTCEntryMeta COUNTRY_PRIMARY_LOCATION_CODE = new IPTCEntryMeta(2, 100, xorToString(toXoredChars("")), 3, false).withProperty(Iptc4XmpCore.COUNTRY_CODE);
	public final static IPTCEntryMeta COUNTRY_PRIMARY_LOCATION_NAME = new IPTCEntryMeta(2, 101, xorToString(toXoredChars("")), 64, false).withProperty(PhotoshopShema.COUNTRY);
	public final static IPTCEntryMeta ORIGINAL_TRANSMISSION_REFERENCE = new IPTCEntryMeta(2, 103, xorToString(toXoredChars("")), 32, false).withProperty(PhotoshopShema.TRANSMISSION_REFERENCE);
	public final static IPTCEntryMeta HEADLINE = new IPTCEntryMeta(2, 105, xorToString(toXoredChars("")), 256, false).withProperty(PhotoshopShema.HEADLINE);
	public final static IPTCEntryMeta CREDIT = new IPTCEntryMeta(2, 110, xorToString(toXoredChars("")), 32, false).withProperty(PhotoshopShema.CREDIT);
	public final static IPTCEntryMeta SOURCE = new IPTCEntryMeta(2, 115, xorToString(toXoredChars("")), 32, false).withProperty(PhotoshopShema.SOURCE);
	public final static IPTCEntryMeta COPYRIGHT_NOTICE = new IPTCEntryMeta(2, 116, xorToString(toXoredChars("")), 128, false).withProperty(DublinCore.RIGHTS);
	public final static IPTCEntryMeta CONTACT = new IPTCEntryMeta(2, 118, xorToString(toXoredChars("")), 128, true);
	public final static IPTCEntryMeta CAPTION_ABSTRACT = new IPTCEntryMeta(2, 120, xorToString(toXoredChars("")), 2000, false).withProperty(DublinCore.DESCRIPTION);
	public final static IPTCEntryMeta WRITER_EDITOR = new IPTCEntryMeta(2, 122, xorToString(toXoredChars("")), 32, true).withProperty(PhotoshopShema.CAPTION_WRITER);
	public final static IPTCEntryMeta RASTERIZED_CAPTION = new IPTCEntryMeta(2, 125, xorToString(toXoredChars("")), 7360, false);
	public final static IPTCEntryMeta IMAGE_TYPE = new IPTCEntryMeta(2, 130, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta IMAGE_ORIENTATION = new IPTCEntryMeta(2, 131, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta LANGUAGE_IDENTIFIER = new IPTCEntryMeta(2, 135, xorToString(toXoredChars("")), 3, false);
	public final static IPTCEntryMeta AUDIO_TYPE = new IPTCEntryMeta(2, 150, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta AUDIO_SAMPLING_RATE = new IPTCEntryMeta(2, 151, xorToString(toXoredChars("")), 6, false);
	public final static IPTCEntryMeta AUDIO_SAMPLING_RESOLUTION = new IPTCEntryMeta(2, 152, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta AUDIO_DURATION = new IPTCEntryMeta(2, 153, xorToString(toXoredChars("")), 6, false);
	public final static IPTCEntryMeta AUDIO_OUTCUE = new IPTCEntryMeta(2, 154, xorToString(toXoredChars("")), 64, false);
	public final static IPTCEntryMeta OBJECTDATA_PREVIEW_FILE_FORMAT = new IPTCEntryMeta(2, 200, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta OBJECTDATA_PREVIEW_FILE_FORMAT_VERSION = new IPTCEntryMeta(2, 201, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta OBJECTDATA_PREVIEW = new IPTCEntryMeta(2, 202, xorToString(toXoredChars("")), 256000, false);

	public final static IPTCEntryMeta NEWS_PHOTO_VERSION = new IPTCEntryMeta(3, 0, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta IPTC_PICTURE_NUMBER = new IPTCEntryMeta(3, 10, xorToString(toXoredChars("")), 16, false);
	public final static IPTCEntryMeta PIXELS_PER_LINE = new IPTCEntryMeta(3, 20, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta NUMBER_OF_LINES = new IPTCEntryMeta(3, 30, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta PIXEL_WIDTH = new IPTCEntryMeta(3, 40, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta PIXEL_HEIGHT = new IPTCEntryMeta(3, 50, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta SUPPLEMENTAL_TYPE = new IPTCEntryMeta(3, 55, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta COLOR_REPRESENTATION = new IPTCEntryMeta(3, 60, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta INTERCHANGE_COLOR_SPACE = new IPTCEntryMeta(3, 64, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta COLOR_SEQUENCE = new IPTCEntryMeta(3, 65, xorToString(toXoredChars("")), 4, false);
	public final static IPTCEntryMeta ICC_PROFILE = new IPTCEntryMeta(3, 66, xorToString(toXoredChars("")), 512000, false);
	/**
	 * maxSize -1 here matches the value given to the fallback descriptor for unknown record and
	 * field pairs.
	 */
	public final static IPTCEntryMeta COLOR_CALIBRATION_MATRIX = new IPTCEntryMeta(3, 70, xorToString(toXoredChars("")), -1, false);
	public final static IPTCEntryMeta LOOKUP_TABLE = new IPTCEntryMeta(3, 80, xorToString(toXoredChars("")), 131072, false);
	public final static IPTCEntryMeta NUM_INDEX_ENTRIES = new IPTCEntryMeta(3, 84, xorToString(toXoredChars("")), 2, false);
	/**
	 * 512 * 1024 is computed as the int 524288 and widened to long for the maxSize parameter.
	 */
	public final static IPTCEntryMeta COLOR_PALETTE = new IPTCEntryMeta(3, 85, xorToString(toXoredChars("")), 512 * 1024, false);
	public final static IPTCEntryMeta BITS_PER_SAMPLE = new IPTCEntryMeta(3, 86, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta SAMPLING_STRUCTURE = new IPTCEntryMeta(3, 90, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta SCANNING_DIRECTION = new IPTCEntryMeta(3, 100, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta IMAGE_ROTATION = new IPTCEntryMeta(3, 102, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta DATA_COMPRESSION_METHOD = new IPTCEntryMeta(3, 110, xorToString(toXoredChars("")), 4, false);
	public final static IPTCEntryMeta QUANTIZATION_METHOD = new IPTCEntryMeta(3, 120, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta END_POINTS = new IPTCEntryMeta(3, 125, xorToString(toXoredChars("")), 20, false);
	public final static IPTCEntryMeta EXCURSION_TOLERANCE = new IPTCEntryMeta(3, 130, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta BITS_PER_COMPONENT = new IPTCEntryMeta(3, 135, xorToString(toXoredChars("")), 10, false);
	public final static IPTCEntryMeta MAXIMUM_DENSITY_RANGE = new IPTCEntryMeta(3, 140, xorToString(toXoredChars("")), 2, false);
	public final static IPTCEntryMeta GAMMA_COMPENSATED_VALUE = new IPTCEntryMeta(3, 145, xorToString(toXoredChars("")), 2, false);

	public final static IPTCEntryMeta SIZE_MODE = new IPTCEntryMeta(7, 10, xorToString(toXoredChars("")), 1, false);
	public final static IPTCEntryMeta MAX_SUBFILE_SIZE = new IPTCEntryMeta(7, 20, xorToString(toXoredChars("")), 10, false);
	public final static IPTCEntryMeta OBJECT_DATA_SIZE_ANNOUNCED = new IPTCEntryMeta(7, 90, xorToString(toXoredChars("")), 10, false);
	public final static IPTCEntryMeta MAXIMUM_OBJECT_DATA_SIZE = new IPTCEntryMeta(7, 95, xorToString(toXoredChars("")), 10, false);
	/**
	 * Long.MAX_VALUE is one reason maxSize is a long rather than an int.
	 */
	public final static IPTCEntryMeta SUBFILE = new IPTCEntryMeta(8, 10, xorToString(toXoredChars("")), Long.MAX_VALUE, true);
	public final static IPTCEntryMeta OBJECT_DATA_SIZE_CONFIRMED = new IPTCEntryMeta(9, 10, xorToString(toXoredChars("")), 10, false);

	/**
	 * Delegates with pub true, which is how every public constant gets registered.
	 */
	IPTCEntryMeta(int record, int field, String name, long maxSize, boolean repeatable) {
		this(record, field, name, maxSize, repeatable, true);
	}

	/**
	 * Used with pub false by getEntryMeta(int, int), so those fallback instances are never added
	 * to either map.
	 */
	IPTCEntryMeta(int record, int field, String name, long maxSize, int repeatCount, boolean pub) {
		this.record = record;
		this.field = field;
		this.name = name;
		this.maxSize = maxSize;
		this.repeatCount = repeatCount;
		if (pub) {
			// Hashtable rejects a null key, so name must be non-null; xorToString never returns
			// null.
			entriesByName.put(name, this);
			entriesByRecordField.put("" + record + "" + field, this);
		}
	}

	/**
	 * A later instance with an equal name or an equal joined key replaces the earlier mapping, so
	 * whichever constant is built last wins the lookup.
	 */
	IPTCEntryMeta(int record, int field, String name, long maxSize, boolean repeatable, boolean pub) {
		this.record = record;
		this.field = field;
		this.name = name;
		this.maxSize = maxSize;
		this.repeatable = repeatable;
		if (pub) {
			entriesByName.put(name, this);
			entriesByRecordField.put("" + record + "" + field, this);
		}
	}

	public int getField() {
		return field;
	}

	public int getRecord() {
		return record;
	}

	public String getName() {
		return name;
	}

	public long getMaxSize() {
		return maxSize;
	}

	// a single-char string gets its only char pre-xored with 0x15
	final static private char[] toXoredChars(String from) {
		// toCharArray returns a new array, so the in-place XOR done here and in xorToString never
		// changes the literal passed in.
		char[] fromChars = from.toCharArray();
		char[] chars = fromChars;
		// Both branches of the body end in break, so the loop runs at most once and acts as an if
		// on a length below 2. Arrays of length 0 or of 2 and more come back unchanged.
		while (chars.length < 2) {
			chars = fromChars;
			if (chars.length == 0) {
				break;
			}
			// chars aliases fromChars, so this changes the returned array. Combined with the 0x9
			// that xorToString applies at index 0, a one-character input gets a net XOR of 0x15 ^
			// 0x9 = 0x1C.
			chars[0] ^= 0x15;
			break;
		}
		return fromChars;
	}

	// xors every char with a repeating five-value key
	final static private String xorToString(char[] chars) {
		// The initial value is never used, since the switch sets ch before each XOR.
		char ch = ' ';

		for (int i = 0, l = chars.length; i < l; i++) {
			// The key repeats every five characters; for example index 7 gives 7 % 5 = 2 and is
			// XORed with 0xb, and index 4 falls to the default 0x15.
			switch (i % 5) {
			case 0:
				ch = (char) 0x9;
				break;
			case 1:
				ch = (char) 0x14;
				break;
			case 2:
				ch = (char) 0xb;
				break;
			case 3:
				ch = (char) 0x1a;
				break;
			default:
				ch = (char) 0x15;
				break;
			}
			// Writes back into the caller's array; each caller here passes a fresh array from
			// toXoredChars.
			chars[i] = (char) (chars[i] ^ ch);
		}
		// String has method intern !
		return new String(chars).intern();
	}

    /**
     * Initialized after all the constants because of text order. Its only use is in
     * getEntryMeta(int, int), which runs after class initialization has finished, so it is set by
     * then.
     */
    static private String defaultName = xorToString(toXoredChars(""));
}
