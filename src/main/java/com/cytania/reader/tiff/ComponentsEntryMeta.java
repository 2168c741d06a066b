package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * Metadata of ComponentsConfiguration: one byte a channel, 0 = none, 1..6 = Y, Cb, Cr, R, G, B.
 */
class ComponentsEntryMeta extends IFDEntryMeta {
    /**
     * Index 0 stands for "no channel"; indices 1..6 follow the channel codes of the class comment.
     */
    static final String[] COMPONENTS = {"", "Y", "Cb", "Cr", "R", "G", "B"};

    ComponentsEntryMeta(String name, int tag, int type, int count) {
        super(name, tag, type, count);
    }

    public String toString(IFDEntry e) {
        try {
            StringBuffer sb = new StringBuffer();
            byte[] b = e.getRawValue();
            for (int i = 0; i < b.length; i++) {
                // Negative bytes and bytes above 6 show as "?" rather than failing on the array
                // index.
                sb.append(b[i] >= 0 && b[i] < COMPONENTS.length ? COMPONENTS[b[i]] : "?");
            }
            return sb.toString();
        } catch (IOException ex) {
            return ex.getMessage();
        }
    }
}
