package com.cytania.reader.iptc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The IPTC datasets of one image, in the order they were added.
 */
public class IPTCEntryCollection {
    private final List<IPTCEntry> entries = new ArrayList<>();

    /**
     * @throws IllegalArgumentException when the dataset is not repeatable and is already present
     */
    public void addEntry(IPTCEntry entry) {
        // Only non-repeatable datasets are checked, with a linear scan, so a repeatable one may be
        // added any number of times.
        if (!entry.getEntryMeta().repeatable) {
            for (IPTCEntry e : entries) {
                if (e.recordNumber == entry.recordNumber && e.dataSetNumber == entry.dataSetNumber) {
                    throw new IllegalArgumentException("Dataset " + entry.recordNumber + ":" + entry.dataSetNumber
                            + " is not repeatable");
                }
            }
        }
        entries.add(entry);
    }

    public IPTCEntry[] getEntries() {
        // A new array each call; changing it does not change the collection.
        return entries.toArray(new IPTCEntry[0]);
    }

    /** Writes the datasets as IPTC-IIM. */
    public void writeFields(OutputStream out) throws IOException {
        // Written in the order they were added, with no sorting by record or dataset number.
        for (IPTCEntry entry : entries) {
            entry.writeEntry(out);
        }
    }
}
