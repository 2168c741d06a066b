package com.cytania.reader;

import java.io.IOException;

/**
 * Thrown when a licence check refuses a production.
 */
public class SecureIOException extends IOException {

    /**
     * An IOException, so callers that handle read errors also get a refused production.
     */
    public SecureIOException(String message)
    {
        super(message);
    }
}
