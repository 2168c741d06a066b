package com.cytania.reader.ps6;

import static com.cytania.reader.ps6.PSDCompositeTest.b;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.iptc.IPTCEntry;
import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PSDResourcesTest {

	static final String XMP = "<x:xmpmeta xmlns:x='adobe:ns:meta/'/>";

	/** A thumbnail resource of the given format: 28-byte header, then the data. */
	static byte[] thumbnail(int format, int w, int h, int widthBytes, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Format, width, height, bytes per row, their total (bytes per row times height) and the
		// size of the data that follows.
		for (int v : new int[]{format, w, h, widthBytes, widthBytes * h, data.length}) {
			out.writeInt(v);
		}
		// 24 bits per pixel in one plane.
		out.writeShort(24);
		out.writeShort(1);
		out.write(data);
		return bytes.toByteArray();
	}

	static int[] pixels(ImageProducer producer) {
		ArrayImageConsumer consumer = new ArrayImageConsumer(true);
		producer.startProduction(consumer);
		return (int[]) consumer.getArray();
	}

	@Test
	void readsTheImageResources() throws IOException {
		ByteArrayOutputStream resources = new ByteArrayOutputStream();
		// 2x2 raw RGB thumbnail, rows padded to 8 bytes
		resources.write(PsdBuilder.irb(1036, thumbnail(0, 2, 2, 8, b(1, 2, 3, 4, 5, 6, 0, 0, 7, 8, 9, 10, 11, 12, 0, 0))));
		resources.write(PsdBuilder.irb(1060, XMP.getBytes("UTF-8")));
		// 16-bit grey 3x1, so one plane of 3 two-byte samples.
		byte[] psd = PsdBuilder.psd(1, 16, 3, 1, null, resources.toByteArray(), null, false, new byte[6]);

		PsdMetadataReader metadata = new PsdMetadataReader(new UIOStreamBuilder(psd).create());
		assertEquals(3, metadata.getWidth());
		assertEquals(1, metadata.getHeight());
		assertEquals(16, metadata.getBPPs());
		assertTrue(metadata.hasThumbnail());
		assertArrayEquals(new int[]{0xff010203, 0xff040506, 0xff070809, 0xff0a0b0c}, pixels(metadata.getThumbnail()));

		assertArrayEquals(new String[]{XMP}, PSDutils.getXMP(metadata));
		// a packet of more than 65535 bytes, not only ASCII
		String big = XMP + "caf\u00e9 \ud83d\ude00 ".repeat(7000);
		assertTrue(big.equals(PSDutils.getXMP(new ImageResourceBlock[]{IRBFactory.createIRB(1060, big.getBytes("UTF-8"),
				null)})[0]));
		// Only the XMP block matches, as no 1039 block is present.
		assertEquals(1, PSDutils.countIRBs(metadata, new int[]{1060, 1039}));
		assertFalse(PSDutils.containsIRB(metadata, new int[]{1039}));
		ImageResourceBlock[] xmp = PSDutils.getIRBs(metadata, new int[]{1060});
		assertEquals(1060, xmp[0].getID());

		// a JPEG thumbnail is decoded by the JpegReader
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
		// Format 1 marks the data as JPEG; the cast gives access to the decoded size.
		ImageProducerAdapter producer = (ImageProducerAdapter) PSDutils.getThumbnailSource(new ImageResourceBlock[]{
				IRBFactory.createIRB(1033, thumbnail(1, 4, 3, 12, jpeg.toByteArray()), null)}, 0);
		assertEquals(4, producer.getWidth());
		assertEquals(3, producer.getHeight());

		PSDReader reader = new PSDReader(psd);
		// The thumbnail and the XMP block, in file order, so index 1 is the XMP.
		assertEquals(2, reader.getResources().getIRBCount());
		assertArrayEquals(xmp[0].getData(), reader.getResources().getIRB(1).getData());
	}

	@Test
	void parsesAndWritesAnImageResourceBlock() throws IOException {
		// odd data size, so a pad byte follows; a second block follows it
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(PsdBuilder.irb(1028, b(1, 2, 3)));
		out.write(PsdBuilder.irb(0x7fff, b(4, 5)));
		byte[] irbs = out.toByteArray();
		ImageResourceBlock[] blocks = PSDutils.readIRBs(new ByteArrayInputStream(irbs));
		assertEquals(2, blocks.length);
		// 4 signature, 2 ID, 2 empty name, 4 size, 3 data and 1 pad byte make 16.
		assertEquals(16, blocks[0].getLength());
		out.reset();
		blocks[0].writeIrb(out);
		IRBFactory.createIRB(0x7fff, b(4, 5), null).writeIrb(out);
		assertArrayEquals(irbs, out.toByteArray());
		// The first block fills bytes 0 to 15 of the 30, the second 16 to 29.
		assertArrayEquals(irbs, blocks[1].getIrb(blocks[0].getIrb(new byte[30], 0), 16));
		assertSame(IRBMeta.UNKNOWN, blocks[1].getMeta());

		// the data is written back in place into a writable source
		RandomAccess source = (RandomAccess) new UIOStreamBuilder(irbs).create();
		ImageResourceBlock block = new ImageResourceBlock(source);
		block.getData()[0] = 9;
		block.writeData();
		// The first block's data starts after 4 signature, 2 ID, 2 name and 4 size bytes.
		source.seek(12);
		assertEquals(9, source.read());
	}

	@Test
	void buildsAnIptcBlock() throws IOException {
		IPTCEntry title = new IPTCEntry(2, 5, 0, "Title".getBytes("UTF-8"));
		ImageResourceBlock irb = IRBFactory.createIRB(new IPTCEntry[]{title});
		assertEquals(IRBConstants.IPTC_NAA_RECORD, irb.getID());
		// Marker 0x1c, record 2, dataset 5, a two-byte length of 5, then the text.
		assertArrayEquals(b(0x1c, 2, 5, 0, 5, 'T', 'i', 't', 'l', 'e'), irb.getData());
		IPTCEntryCollection entries = new IPTCEntryCollection();
		entries.addEntry(title);
		assertArrayEquals(irb.getIrb(), IRBFactory.createIRB(entries).getIrb());
	}

	@Test
	void keepsTheLengthOfAnEvenName() throws IOException {
		// "Path 1": length byte 6, padded with one byte to an even size
		byte[] irb = b('8', 'B', 'I', 'M', 7, 0xd0, 6, 'P', 'a', 't', 'h', ' ', '1', 0, 0, 0, 0, 2, 1, 2);
		ImageResourceBlock block = PSDutils.readIRBs(new ByteArrayInputStream(irb))[0];
		assertEquals("Path 1", block.getName());
		assertArrayEquals(irb, block.getIrb());
		assertArrayEquals(irb, IRBFactory.createIRB(2000, b(1, 2), "Path 1").getIrb());
	}
}
