/*
 * Passes id, data and name unchanged to ImageResourceBlock.
 */
package com.cytania.reader.ps6;

class ImageResourceBlockImpl extends ImageResourceBlock {

	public ImageResourceBlockImpl(int id, byte[] data, String name) {
		super(id, data, name);
	}

}
