package com.cytania.reader.png;

/**
 * A text chunk (tEXt, zTXt, iTXt): a keyword and its text.
 */
public interface PNGTextChunk {
    /**
     * The keyword names what the text is about.
     */
    String getKeyword();

    String getText();
}
