package com.cytania.reader.jpeg;

/** Entropy-coded data that breaks the format. */
class FormatException extends Exception {
    /**
     * Thrown for a code longer than 16 bits and for an AC run past coefficient 63.
     */
    FormatException(String message) {
        super(message);
    }
}
