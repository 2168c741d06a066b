/*
 * Holds a mutable width and height pair, both zero until assigned.
 */
package com.cytania.reader.jpeg;

class Dimension2 {
    int width, height;
}
