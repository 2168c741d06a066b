package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

public class TargaRLEInputStream extends RLEInputStream {

	byte[] rowBuffer;
	boolean rawRun;
	int runRemaining;
	int bytesPerPixel;
	int bufferIndex;

	public TargaRLEInputStream(InputStream in, int bytesPerPixel) {
		super(in);
		this.bytesPerPixel = bytesPerPixel;
		rowBuffer = new byte[bytesPerPixel];
	}

	/**
	 * Returns the next decoded byte of Targa RLE data.
	 * <p>
	 * Each packet starts with a header byte. If bit 7 of the header is set,
	 * the packet is a run-length packet: one pixel of <code>bytesPerPixel</code>
	 * bytes follows and is repeated (lower 7 bits + 1) times. Otherwise the
	 * packet is a raw packet of (header + 1) pixels which are read directly
	 * from the underlying stream.
	 *
	 * @return the next decoded byte or -1 at the end of the stream
	 */
	public int read() throws IOException {
		if (runRemaining == 0) {
			int b = in.read();
			if (b == -1) {
				return -1;
			}
			if (b >> 7 == 1) {
				// rle block
				for (int i = 0; i < rowBuffer.length; i++) {
					rowBuffer[i] = (byte) in.read();
				}
				runRemaining = ((b & 0x7F) + 1) * bytesPerPixel;
				rawRun = false;
			} else {
				// raw block
				runRemaining = (b + 1) * bytesPerPixel;
				rawRun = true;
			}
		}
		runRemaining--;
		if (rawRun) {
			return in.read();
		} else {
			int val = (rowBuffer[bufferIndex++] & 0xFF);
			if (bufferIndex == bytesPerPixel) {
				bufferIndex = 0;
			}
			return val;
		}
	}
}
