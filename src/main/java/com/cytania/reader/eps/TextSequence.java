package com.cytania.reader.eps;

/**
 * A read-only sequence of characters, backed by a String or by bytes
 */
interface TextSequence {

    char charAt(int index);

    int length();

    TextSequence subSequence(int start, int end);
}
