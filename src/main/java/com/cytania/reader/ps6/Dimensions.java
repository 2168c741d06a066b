/*
 * Plain holder for an integer width and height pair.
 */
package com.cytania.reader.ps6;

class Dimensions {

	int width;
	int height;

}
