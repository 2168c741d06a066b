package com.cytania.reader;

/**
 *  Marker interface.
 */
public interface Editable {
}
