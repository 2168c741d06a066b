/*
 * Serializable holder pairing a data byte array with a key byte array.
 */
package com.cytania.reader;

import java.io.Serializable;

final class BytePair implements Serializable {
	private byte[] dataBytes;
	private byte[] keyBytes;
}
