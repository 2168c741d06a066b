/*
 * Feeds a GIF page's decoded index rows to the ImageProducerAdapter machinery. Decoding runs on
 * loadImage only while page.palettes is still null, so later loads reuse the stored indices. Rows
 * are passed one per setPixels call, with the page's color model, or the one from
 * getColorModelForIndex when a channel other than -1 is given.
 */
package com.cytania.reader.gif;

import com.cytania.reader.ImageProducerAdapter;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * @see com.cytania.reader.ImageProducerAdapter
 */
class PageImageProducer extends ImageProducerAdapter {
	GIFPage page;

	int channel = -1;

	public PageImageProducer(GIFPage page, ActionListener l) {
		this(page, -1, l);
	}

	public PageImageProducer(GIFPage page, int channel, ActionListener l) {
		this.page = page;
		this.channel = channel;
		setListener(l);
		// A channel of -1 selects the page's full palette model. Any other value is passed to
		// getColorModelForIndex.
		if (channel == -1) {
			model = page.getColorModel();
			return;
		}
		model = page.getColorModelForIndex(channel);
	}

	/**
	 * @return color model for this page
	 */
	protected ColorModel createColorModel() {
		if (channel == -1) {
			return page.getColorModel();
		}
		return page.getColorModelForIndex(channel);
	}

	/**
	 * @return image width
	 */
	public int getWidth() {
		return page.descriptor.width;
	}

	/**
	 * @return image height
	 */
	public int getHeight() {
		return page.descriptor.height;
	}

	protected void loadImage() throws IOException {
		if (page.palettes == null) {
			new LzwDecoder(page).decode();
		}
		fillPixels();
	}

	/**
	 * passes the decoded rows (or the region of interest) to setPixels
	 */
	private void fillPixels() {
		ColorModel colorModel = createColorModel();

		int w = getWidth();
		int h = getHeight();
		if (roi == null) {
			for (int y = 0; y < h; y++) {
				// color model, values, offset = 0, scanSize
				setPixels(0, y, w, 1, colorModel, page.palettes[y], 0, w);
			}
		} else {
			// Only the region's rows are sent, each taken from roi.x with the full row width as
			// scan size and placed at x 0. Example: roi x=10, y=5, width 20, height 3 sends bytes
			// 10-29 of rows 5-7.
			for (int y = 0; y < roi.height; y++) {
				setPixels(0, roi.y + y, roi.width, 1, colorModel,
						page.palettes[roi.y + y], roi.x, w);
			}
		}
	}
}
