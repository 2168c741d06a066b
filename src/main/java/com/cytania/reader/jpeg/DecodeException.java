package com.cytania.reader.jpeg;

/** Stops decoding: end of image, end of the region of interest or past the image height. */
class DecodeException extends Exception {
    /**
     * Without a message; getMessage returns null.
     */
    DecodeException() {
    }

    DecodeException(String message) {
        super(message);
    }
}
