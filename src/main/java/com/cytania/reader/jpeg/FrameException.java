package com.cytania.reader.jpeg;

/** A frame that refers to a table it does not define. */
class FrameException extends Exception {
    /**
     * Thrown when the quantization or Huffman table slot a block needs is empty.
     */
    FrameException(String message) {
        super(message);
    }
}
