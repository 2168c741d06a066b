/*
 * Splits one text line into key and value pairs with a three-state scan run once from the
 * constructor, filling the entries table. State 0 is outside any entry, 1 is inside a key begun at
 * a '/', 2 is inside its value. A new '/', a line break or the end of the text closes the value,
 * which is trimmed and stored under its key.
 */
package com.cytania.reader.eps;

import java.util.Hashtable;

import static com.cytania.reader.eps.EpsStringUtils.trim;

/**
 * Parses "/key value" entries of a text line into a table
 */
class DscEntryParser {
    Hashtable entries = new Hashtable();
    TextSequence text;

    public DscEntryParser(ByteTextSequence commentLine) {
        text = commentLine;
        parseEntries();
    }

    /**
     * Example: for "/Title (x) /Creator y\n" the key spans 0..5 and keeps its slash as "/Title",
     * and its value 7..9 trims to "(x)". Then "/Creator" maps to "y". Any '/' inside a value ends
     * that value, and a repeated key replaces the earlier value.
     */
    private void parseEntries() {
        TextSequence key = null;
        TextSequence value;
        int start = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = (char)text.charAt(i);
            switch (ch) {
                case '/': {
                    if (state == 0) {
                        setState(1);
                        start = i;
                        continue;
                    }
                    if (state == 2) {
                        // The end index i - 1 leaves out the character just before the slash,
                        // normally the space that separates entries.
                        value = trim(text.subSequence(start, i - 1));
                        entries.put(key, value);
                        setState(1);
                        start = i;
                    }
                    break;
                }
                case ' ': {
                    if (state == 1) {
                        key = text.subSequence(start, i);
                        setState(2);
                        start = i + 1;
                    }
                    break;
                }
                case '\n':
                case '\r': {
                    if (state == 2) {
                        value = trim(text.subSequence(start, i));
                        entries.put(key, value);
                        setState(0);
                        start = i + 1;
                    }
                    break;
                }
            }
        }
        if (state == 2) {
            entries.put(key, trim(text.subSequence(start, text.length())));
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    private int state;
}
