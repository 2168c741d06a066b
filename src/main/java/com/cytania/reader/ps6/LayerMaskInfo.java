package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Layer and mask information section of a PSD file.
 */
public class LayerMaskInfo {

	static class LayerInfo {
		LayerRecords layerRecords = new LayerRecords();
	}

	static class LayerRecords {
		/**
		 * number of layers (a negative count in the file means that the first alpha channel holds the transparency of the merged result)
		 */
		int count;
		Layer[] layers = new Layer[0];
		/**
		 * file offset of the channel image data of the first layer
		 */
		long channelDataOffset;
	}

	LayerInfo layerInfo = new LayerInfo();
	GlobalLayerMaskInfo globalLayerMaskInfo;

	public LayerMaskInfo(RandomAccessRO ras) throws IOException {
		long startOffset = ras.getFilePointer();
		long length = ras.readInt() & 0xffffffffL;
		// The 4 counts the length field itself, so the section ends 4 + length bytes after
		// startOffset.
		long end = startOffset + 4 + length;
		if (length >= 4) {
			long layerInfoLength = ras.readInt() & 0xffffffffL;
			long layerInfoEnd = ras.getFilePointer() + layerInfoLength;
			if (layerInfoLength >= 2) {
				LayerRecords records = layerInfo.layerRecords;
				// The sign only flags the merged alpha, so a count of -3 reads 3 layer records.
				records.count = Math.abs(ras.readShort());
				records.layers = new Layer[records.count];
				for (int i = 0; i < records.count; i++) {
					records.layers[i] = new Layer(ras);
				}
				// The channel image data follows the last layer record directly.
				records.channelDataOffset = ras.getFilePointer();
			}
			ras.seek(layerInfoEnd);
		}
		// length, overlay color space, 4 color components, opacity, kind
		if (ras.getFilePointer() + 17 <= end) {
			globalLayerMaskInfo = new GlobalLayerMaskInfo(ras);
		} else {
			globalLayerMaskInfo = new GlobalLayerMaskInfo();
		}
		// Ends at the section end whatever was read.
		ras.seek(end);
	}
}
