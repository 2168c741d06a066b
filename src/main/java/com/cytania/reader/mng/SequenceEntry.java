package com.cytania.reader.mng;

/**
 * One entry of a DBYK chunk: chunk name, polarity and keyword.
 */
class SequenceEntry {
    /**
     * The chunk name is kept as raw bytes, not as a string.
     */
    byte[] name;
    int polarity;
    String keyword;
}
