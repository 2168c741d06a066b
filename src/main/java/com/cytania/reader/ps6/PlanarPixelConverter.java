/*
 * Declares a conversion that takes per-plane source objects and a width and fills an int buffer
 * from an offset.
 */
package com.cytania.reader.ps6;

public interface PlanarPixelConverter
{
	public int[] convert(int[] buffer, int offset, Object[] src, int width);
}
