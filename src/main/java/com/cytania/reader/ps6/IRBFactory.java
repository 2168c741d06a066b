package com.cytania.reader.ps6;

import com.cytania.reader.iptc.IPTCEntry;
import com.cytania.reader.iptc.IPTCEntryCollection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IRBFactory {
	/**
	 * Creates IRB from 8BIM ID, name and data
	 *
	 * @param ID   IRB Id
	 * @param data IRB data
	 * @param name name (may be <code>null</code>)
	 */
	public static ImageResourceBlock createIRB(int ID, byte[] data, String name) {
		return new ImageResourceBlockImpl(ID, data, name);
	}

	/**
	 * Creates IptcNaaRecord (IRB)
	 *
	 * @param entries IPTC entries
	 */
	public static ImageResourceBlock createIRB(IPTCEntry[] entries) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean firstResult = true;
		int i = 0;
		while (true) {
			if (firstResult) {
				if (i < entries.length) {
					firstResult = false;
				} else {
					break;
				}
			} else {
				entries[i].writeEntry(data);
				firstResult = true;
				i++;
			}
		}
		return new ImageResourceBlockImpl(IRBConstants.IPTC_NAA_RECORD,
				data.toByteArray(), null);
	}

	/**
	 * Creates IPTC NAA record (IRB)
	 *
	 * @param entries IPTC Entry Collection
	 */
	public static ImageResourceBlock createIRB(
			IPTCEntryCollection entries) throws
			IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		entries.writeFields(data);
		return new ImageResourceBlockImpl(IRBConstants.IPTC_NAA_RECORD,
				data.toByteArray(), null);
	}
}
