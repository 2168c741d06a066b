package com.cytania.reader.ps6;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Describes an image resource block ID: one descriptor for every ID of {@link IRBConstants}, named after its
 * constant, and one for unknown IDs.
 */
public class IRBMeta {

	/**
	 * This is declared before the static block that fills it; moved below that block, it would
	 * still be null there.
	 */
	static final Hashtable metas = new Hashtable();

	public static final IRBMeta UNKNOWN = new IRBMeta(-1, "UNKNOWN");

	static {
		Field[] fields = IRBConstants.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				int id = fields[i].getInt(null);
				// When two constants share an ID, the first field found keeps the name.
				if (!metas.containsKey(new Integer(id))) {
					metas.put(new Integer(id), new IRBMeta(id, fields[i].getName()));
				}
			} catch (IllegalAccessException e) {
				// public constants are always accessible
			}
		}
	}

	int id;
	String shortDescription;

	IRBMeta(int id, String shortDescription) {
		this.id = id;
		this.shortDescription = shortDescription;
	}

	public static IRBMeta getIrbMeta(int id) {
		// Every ID in the saved-path range maps to the one descriptor of SAVED_PATH_FIRST.
		if (id >= IRBConstants.SAVED_PATH_FIRST && id <= IRBConstants.SAVED_PATH_LAST) {
			id = IRBConstants.SAVED_PATH_FIRST;
		}
		IRBMeta meta = (IRBMeta) metas.get(new Integer(id));
		return meta != null ? meta : UNKNOWN;
	}

	public String getShortDescription() {
		return shortDescription;
	}
}
