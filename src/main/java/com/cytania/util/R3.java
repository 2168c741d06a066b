/*
 * Contract for types that hand out a string array; Lic implements it.
 */
package com.cytania.util;

public interface R3 {
	String[] get();
}
