package com.cytania.reader.eps;

import java.util.Vector;

/**
 * Splits a text at a separator into its non-empty parts
 */
class Tokenizer {
    TextSequence separator;

    /**
     * The separator is kept by reference and matched as a whole sequence.
     */
    public Tokenizer(TextSequence separator) {
        this.separator = separator;
    }

    /**
     * @return the parts between the separators, as sub-sequences of the text
     */
    public TextSequence[] tokenize(TextSequence text) {
        Vector tokens = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = EpsStringUtils.indexOfFrom(text, separator, start);
            if (end < 0) {
                end = text.length();
            }
            if (end > start) {
                tokens.addElement(text.subSequence(start, end));
            }
            // Skips the whole separator. After the last part, end is text.length(), so this moves
            // start past the end and the loop stops.
            start = end + separator.length();
        }
        TextSequence[] result = new TextSequence[tokens.size()];
        tokens.copyInto(result);
        return result;
    }
}
