package com.cytania.reader.gif;

public interface GIFExtensionBlock {

	/**
	 * Plain Text Extension
	 */
	public static final int PLAIN_TEXT_EXTENSION = 1;

	/**
	 * Graphic Control Extension
	 */
	public static final int GRAPHIC_CONTROL_EXTENSION = 249;

	/**
	 * Comment Extension
	 */
	public static final int COMMENT_EXTENSION = 254;

	/**
	 * Application Extension
	 */
	public static final int APPLICATION_EXTENSION = 255;

	public int getExtensionType();
}
