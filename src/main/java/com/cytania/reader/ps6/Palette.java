package com.cytania.reader.ps6;

public class Palette {

	/**
	 * colors: int in the form of 0x00rrggbb
	 */
	int[] colors;

	public Palette(int[] colors) {
		this.colors = colors;
	}

	/**
	 * Returns colors[index] with no bounds check, so an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int colorAt(int index) {
		return colors[index];
	}

}
