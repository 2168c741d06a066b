/*
 * Integer IDs of image resource blocks, together with a file signature, gathered in an interface
 * so implementing classes can use the names unqualified. Several IDs have two names with the same
 * value, for example 1006, 1012 to 1017, 1024, 1032, 1033, 1038, 1040, 1044 and 1046. The two path
 * ranges also repeat each other. Because of this, two names for one value can never both appear as
 * case labels in the same switch.
 */
package com.cytania.reader.ps6;

public interface IRBConstants {
	public static final int RESOLUTION_INFO = 1005;
	public static final int ALPHA_NAMES = 1006;
	public static final int DISPLAY_INFO = 1007;
	public static final int CAPTION = 1008;
	public static final int BORDER_INFO = 1009;
	public static final int BACKGROUND_COLOR = 1010;
	public static final int PRINT_FLAGS = 1011;
	public static final int GRAYSCALE_HALFTONONG = 1012;
	public static final int COLOR_HALFTONONG = 1013;
	public static final int DUOTONE_HALFTONONG = 1014;
	public static final int GRAYSCALE_TRANSFER_FUNCTION = 1015;
	public static final int COLOR_TRANSFER_FUNCTION = 1016;
	public static final int DUOTONE_TRANSFER_FUNCTION = 1017;
	public static final int DUOTONE_IMAGE_INFO = 1018;
	public static final int DOT_RANGE = 1019;
	public static final int EPS_OPTIONS = 1021;
	public static final int QUICK_MASK_INFO = 1022;
	public static final int LAYER_STATE_INFO = 1024;
	public static final int WORKING_PATH = 1025;
	public static final int LAYERS_GROUP_INFO = 1026;
	/**
	 * IRBFactory gives this ID to every block it builds from IPTC entries or an IPTC entry
	 * collection.
	 */
	public static final int IPTC_NAA_RECORD = 1028;
	public static final int RAW_IMAGE_MODE = 1029;
	public static final int JPEG_QUALITY = 1030;
	public static final int GRID_INFO = 1032;
	public static final int THUMBNAIL_RESOURCE_1 = 1033;
	public static final int COPYRIGHT_FLAG = 1034;
	public static final int URL = 1035;
	public static final int THUMBNAIL_RESOURCE_2 = 1036;
	public static final int GLOBAL_ANGLE = 1037;
	public static final int COLOR_SAMPLERS_RESOURCE = 1038;
	public static final int ICC_PROFILE = 1039;
	public static final int WATERMARK = 1040;
	public static final int ICC_UNTAGGED = 1041;
	public static final int EFFECTS_VISIBLE = 1042;
	public static final int SPOT_HALFTONE = 1043;
	public static final int LAYER_IDS = 1044;
	public static final int UNICODE_ALPHA_NAMES = 1045;
	public static final int COLOR_TABLE_LENGTH = 1046;
	public static final int TRANSPARENT_INDEX = 1047;
	public static final int GLOBAL_ALTITUDE = 1049;
	public static final int SLICES = 1050;
	public static final int WORKFLOW_URL = 1051;
	public static final int ALPHA_IDS = 1053;
	public static final int URL_LIST = 1054;
	public static final int VERSION_INFO = 1057;

	/**
	 * Together with SAVED_PATH_LAST this bounds a range of IDs rather than naming a single block,
	 * so a match needs a range test and not equality.
	 */
	public static final int SAVED_PATH_FIRST = 2000;
	public static final int SAVED_PATH_LAST = 2998;
	public static final int CLIPPING_PATH_NAME = 2999;

	public static final int PRINT_FLAGS_INFO = 10000;

	/**
	 * Unlike the other members this is not a block ID but a 4-byte value compared as one
	 * big-endian int.
	 */
	public static final int SIGNATURE = 0x38425053; //'8BPS'
	public static final int PRINT_INFO_RECORD = 1001;
	public static final int ALPHA_CHANNEL_NAMES = 1006;
	public static final int GRAYSCALE_HALFTONING_INFO = 1012;
	public static final int COLOR_HALFTONING_INFO = 1013;
	public static final int DUOTONE_HALFTONING_INFO = 1014;
	public static final int GRAYSCALE_TRANSFER_FUNCTIONS = 1015;
	public static final int COLOR_TRANSFER_FUNCTIONS = 1016;
	public static final int DUOTONE_TRANSFER_FUNCTIONS = 1017;
	public static final int LAYER_STATE = 1024;
	public static final int GRID_AND_GUIDES_INFO = 1032;
	public static final int THUMBNAIL_RESOURCE = 1033;
	public static final int COLOR_SAMPLES_RESOURCE = 1038;
	public static final int WATERMARK_BYTE = 1040;
	public static final int DOCUMENT_IDS = 1044;
	public static final int INDEXED_COLOR_COUNT = 1046;
	public static final int LUMP_TO_XPED = 1052;
	public static final int XMP = 1060;
	/**
	 * Same bounds as SAVED_PATH_FIRST and SAVED_PATH_LAST.
	 */
	public static final int PATH_INFO_FIRST = 2000;
	public static final int PATH_INFO_LAST = 2998;
}
