/*
 * Reads four space-separated integers from a bounding box line into xMin, yMin, xMax and yMax in
 * that order, and records the file position current at construction.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

import static com.cytania.reader.eps.EpsStringUtils.parseInt;
import static com.cytania.reader.eps.EpsStringUtils.trim;

/**
 * Stores four bounding box values parsed from a text line
 */
class EpsBoundingBox {
    int xMin;
    int yMin;
    int xMax;
    int yMax;

    long startPosition;
    RandomAccessRO file;

    public EpsBoundingBox(TextSequence boundingBox, RandomAccessRO file) throws IOException {
        this.file = file;
        startPosition = file.getFilePointer();

        // Each token is trimmed before parsing. A line with fewer than four tokens throws
        // ArrayIndexOutOfBoundsException, and a non-numeric token throws NumberFormatException.
        Tokenizer tok = new Tokenizer(EpsImageHeader.SEPARATOR);
        TextSequence tokens[] = tok.tokenize(boundingBox);

        int count = 0;
        xMin = parseInt(trim(tokens[count++]));
        yMin = parseInt(trim(tokens[count++]));
        xMax = parseInt(trim(tokens[count++]));
        yMax = parseInt(trim(tokens[count++]));
    }
}
