package com.cytania.reader.png;

import com.cytania.reader.jng.JDAAchunk;
import com.cytania.reader.jng.JDATchunk;
import com.cytania.reader.jng.JHDRchunk;
import com.cytania.reader.jng.JSEPchunk;
import com.cytania.reader.mng.BACKchunk;
import com.cytania.reader.mng.CLIPchunk;
import com.cytania.reader.mng.CLONchunk;
import com.cytania.reader.mng.DBYKchunk;
import com.cytania.reader.mng.DEFIchunk;
import com.cytania.reader.mng.DHDRchunk;
import com.cytania.reader.mng.DISCchunk;
import com.cytania.reader.mng.ENDLchunk;
import com.cytania.reader.mng.FRAMchunk;
import com.cytania.reader.mng.LOOPchunk;
import com.cytania.reader.mng.MAGNchunk;
import com.cytania.reader.mng.MENDchunk;
import com.cytania.reader.mng.MHDRchunk;
import com.cytania.reader.mng.MOVEchunk;
import com.cytania.reader.mng.ORDRchunk;
import com.cytania.reader.mng.PASTchunk;
import com.cytania.reader.mng.PPLTchunk;
import com.cytania.reader.mng.PROMchunk;
import com.cytania.reader.mng.SAVEchunk;
import com.cytania.reader.mng.SEEKchunk;
import com.cytania.reader.mng.SHOWchunk;
import com.cytania.reader.mng.TERMchunk;
import com.cytania.reader.mng.eXPIchunk;
import com.cytania.reader.mng.fPRIchunk;
import com.cytania.reader.mng.nEEDchunk;
import com.cytania.reader.mng.pHYgchunk;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.cytania.reader.png.PngChunksTest.cat;
import static com.cytania.reader.png.PngChunksTest.i16;
import static com.cytania.reader.png.PngChunksTest.i32;
import static com.cytania.reader.png.PngReaderTest.chunk;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MngJngChunksTest {

    /** Reads the chunks after the 8-byte signature, one by one, as readChunk gives them. */
    static List<PNGchunk> chunks(Object... parts) throws Exception {
        RandomAccessRO ro = new UIOStreamBuilder(cat(parts)).create();
        ro.seek(8);
        PNGchunkFactory factory = new PNGchunkFactory();
        List<PNGchunk> list = new ArrayList<>();
        while (ro.getFilePointer() < ro.length()) {
            PNGchunk chunk = factory.readChunk(ro);
            ((AbstractChunk) chunk).getData(); // read on demand, between two readChunk calls
            list.add(chunk);
        }
        return list;
    }

    @Test
    void parsesMngStreamChunkByChunk() throws Exception {
        // MNG signature: 0x8a, "MNG", CR LF, 0x1a, LF.
        List<PNGchunk> c = chunks(new byte[]{(byte) 0x8a, 'M', 'N', 'G', 13, 10, 26, 10},
                chunk("MHDR", cat(i32(13), i32(11), i32(100), i32(3), i32(2), i32(50), i32(0x41))),
                chunk("TERM", cat(3, 0, i32(0), i32(0x7fffffff))),
                chunk("FRAM", cat(1, "f", 0, 0, 0, 2, 0, 0, i32(1), i32(2), i32(3), i32(-4))),
                chunk("DEFI", cat(i16(1), 0, 1, i32(10), i32(-5))),
                chunk("LOOP", cat(0, i32(200), 0, i32(1), i32(0x80000000))),
                chunk("ENDL", cat(0)),
                chunk("MOVE", cat(i16(1), i16(2), 1, i32(-3), i32(4))),
                chunk("ORDR", cat("tIME", 0, "gAMA", 4)),
                chunk("PAST", cat(i16(5), 0, i32(6), i32(7), i16(1), 0, 1, 2, i32(8), i32(9), 0, i32(0), i32(10), i32(0), i32(11))),
                chunk("PPLT", cat(0, 2, 3, 255, 128, 0, 1, 2, 3, 9, 9, 4, 5, 6)),
                chunk("PROM", cat(6, 16, 1)),
                chunk("SAVE", cat(4, 0, i32(100), i32(200), i32(3), i32(4), "seg", 0, 2, "sub")),
                chunk("SEEK", cat("seg")),
                chunk("SHOW", cat(i16(2), i16(7), 3)),
                chunk("SHOW", cat()),
                chunk("eXPI", cat(i16(9), "snap")),
                chunk("fPRI", cat(1, 200)),
                chunk("nEED", cat("draft 100", 0, "CACHEOFF")),
                chunk("pHYg", cat(i32(2835), i32(2835), 1)),
                chunk("zzZz", cat(1, 2)),
                chunk("MEND", cat()));
        MHDRchunk mhdr = (MHDRchunk) c.get(0);
        assertArrayEquals(new int[]{13, 11, 100, 3, 2, 50, 0x41}, new int[]{mhdr.getFrameWidth(), mhdr.getFrameHeight(),
                mhdr.getTicksPerSecond(), mhdr.getNominalLayerCount(), mhdr.getNominalFrameCount(),
                mhdr.getNominalPlayTime(), mhdr.getSimplicityProfile()});
        TERMchunk term = (TERMchunk) c.get(1);
        assertArrayEquals(new int[]{3, 0, 0, 0x7fffffff}, new int[]{term.getTerminationAction(),
                term.getActionAfterIterations(), term.getDelay(), term.getIterationMax()});
        FRAMchunk fram = (FRAMchunk) c.get(2);
        assertEquals("f", fram.getSubfameName());
        // Delay 1 and timeout Integer.MAX_VALUE are defaults, because their change flags were 0.
        assertArrayEquals(new int[]{1, 1, Integer.MAX_VALUE, 1, 2, 3, -4}, new int[]{fram.getFramingMode(), fram.getInterframeDelay(),
                fram.getTimeout(), fram.getLeft(), fram.getRight(), fram.getTop(), fram.getBottom()});
        DEFIchunk defi = (DEFIchunk) c.get(3);
        assertArrayEquals(new int[]{1, 10, -5}, new int[]{defi.getObjectId(), defi.getLocationX(), defi.getLocationY()});
        assertFalse(defi.isAbstract());
        LOOPchunk loop = (LOOPchunk) c.get(4);
        // An iteration max with the top bit set comes back as a negative int.
        assertArrayEquals(new int[]{200, 1, 0x80000000}, new int[]{loop.getIterationCount(), loop.getIterationsMin(),
                loop.getIterationsMax()});
        assertEquals(0, ((ENDLchunk) c.get(5)).getNestLevel());
        MOVEchunk move = (MOVEchunk) c.get(6);
        assertArrayEquals(new int[]{1, 2, 1, -3, 4}, new int[]{move.getFirstObject(), move.getLastObject(),
                move.getTypeOfChange(), move.getX(), move.getY()});
        ORDRchunk ordr = (ORDRchunk) c.get(7);
        // Index 1 is the second entry, gAMA with order type 4.
        assertArrayEquals(new int[]{2, PNGchunk.gAMA, 4}, new int[]{ordr.getEntryCount(), ordr.getChunkType(1), ordr.getOrderType(1)});
        PASTchunk past = (PASTchunk) c.get(8);
        assertArrayEquals(new int[]{5, 0, 6, 7, 1}, new int[]{past.getDestinationId(), past.getTargetDeltaType(),
                past.getTargetX(), past.getTargetY(), past.getSourceCount()});
        // The source entry's fields in stored order: id, composition mode, orientation, offset
        // origin, x, y, boundary origin, left, right, top, bottom.
        assertArrayEquals(new int[]{1, 0, 1, 2, 8, 9, 0, 0, 10, 0, 11}, past.getSource(0));
        PPLTchunk pplt = (PPLTchunk) c.get(9);
        // Values pack red, green and blue as 0xRRGGBB. The entry count totals both groups.
        assertArrayEquals(new int[]{3, 2, 0xff8000, 3, 0x010203, 9, 0x040506}, new int[]{pplt.getEntryCount(), pplt.getIndex(0),
                pplt.getValue(0), pplt.getIndex(1), pplt.getValue(1), pplt.getIndex(2), pplt.getValue(2)});
        PROMchunk prom = (PROMchunk) c.get(10);
        assertArrayEquals(new int[]{6, 16, 1}, new int[]{prom.getNewColorType(), prom.getNewSampleDepth(), prom.getFillMethod()});
        SAVEchunk save = (SAVEchunk) c.get(11);
        assertArrayEquals(new long[]{2, 0, 100, 200, 3, 4, 2}, new long[]{save.getEntryCount(), save.getEntryType(0),
                save.getOffset(0), save.getNominalStartTime(0), save.getLayer(0), save.getFrame(0), save.getEntryType(1)});
        assertEquals("seg sub", save.getName(0) + " " + save.getName(1));
        assertEquals("seg", ((SEEKchunk) c.get(12)).getSegmentName());
        SHOWchunk show = (SHOWchunk) c.get(13), all = (SHOWchunk) c.get(14);
        // Without data, SHOW gives first image 1, last image 65535 and mode 0.
        assertArrayEquals(new int[]{2, 7, 3, 1, 65535, 0}, new int[]{show.getFirstImage(), show.getLastImage(),
                show.getShowMode(), all.getFirstImage(), all.getLastImage(), all.getShowMode()});
        eXPIchunk expi = (eXPIchunk) c.get(15);
        assertEquals("9 snap", expi.getSnapshotId() + " " + expi.getSnapshotName());
        fPRIchunk fpri = (fPRIchunk) c.get(16);
        assertArrayEquals(new int[]{1, 200}, new int[]{fpri.getDeltaType(), fpri.getPriority()});
        assertArrayEquals(new String[]{"draft 100", "CACHEOFF"}, ((nEEDchunk) c.get(17)).getKeywords());
        pHYgchunk phyg = (pHYgchunk) c.get(18);
        assertArrayEquals(new int[]{2835, 2835, 1}, new int[]{phyg.getPixelPerUnitX(), phyg.getPixelPerUnitY(), phyg.getUnit()});
        // The case of the type letters decides the flags. A lowercase first letter means
        // ancillary, a lowercase second means private, and a lowercase fourth means safe to copy.
        AbstractChunk unknown = (AbstractChunk) c.get(19);
        assertEquals("zzZz", unknown.getTypeAsString());
        assertArrayEquals(new boolean[]{false, false, true}, new boolean[]{unknown.isCritical(), unknown.isPublic(), unknown.isSaveToCopy()});
        assertArrayEquals(new byte[]{1, 2}, unknown.getData());
        assertEquals(MENDchunk.class, c.get(20).getClass());
    }

    @Test
    void parsesJngStreamChunkByChunk() throws Exception {
        // JNG signature: 0x8b, "JNG", CR LF, 0x1a, LF.
        List<PNGchunk> c = chunks(new byte[]{(byte) 0x8b, 'J', 'N', 'G', 13, 10, 26, 10},
                chunk("JHDR", cat(i32(13), i32(11), 14, 8, 8, 8, 8, 8, 0, 0)),
                chunk("JDAT", cat(0xff, 0xd8, 1)), chunk("JDAT", cat(2, 0xff, 0xd9)),
                chunk("JSEP", cat()), chunk("JDAA", cat(0xff, 0xd8)), chunk("IEND", cat()));
        JHDRchunk jhdr = (JHDRchunk) c.get(0);
        assertArrayEquals(new int[]{13, 11, 14, 8, 8, 8, 8, 8, 0, 0}, new int[]{jhdr.getWidth(), jhdr.getHeight(),
                jhdr.getColorType(), jhdr.getImageSampleDepth(), jhdr.getImageCompressionMethod(),
                jhdr.getImageInterlaceMethod(), jhdr.getAlphaSampleDepth(), jhdr.getAlphaCompressionMethod(),
                jhdr.getAlphaFilterMethod(), jhdr.getAlphaInterlaceMethod()});
        // Each JDAT chunk keeps only its own bytes; nothing is joined.
        assertArrayEquals(cat(2, 0xff, 0xd9), ((JDATchunk) c.get(2)).getData());
        assertEquals(JSEPchunk.class, c.get(3).getClass());
        assertArrayEquals(cat(0xff, 0xd8), ((JDAAchunk) c.get(4)).getData());
        assertEquals(IENDchunk.class, c.get(5).getClass());
    }

    @Test
    void parsesShortDhdrAndDbykKeywordList() throws Exception {
        // The first DHDR has only its 4 fixed bytes. The second adds block width and height but no
        // location.
        List<PNGchunk> c = chunks(new byte[8], chunk("DHDR", cat(i16(3), 1, 0)), chunk("DHDR", cat(i16(4), 1, 4, i32(5), i32(6))),
                chunk("DBYK", cat("tEXt", 1, "Author", 0, "Title")));
        DHDRchunk d = (DHDRchunk) c.get(0), e = (DHDRchunk) c.get(1);
        // Missing trailing fields read as 0.
        assertArrayEquals(new int[]{3, 1, 0, 0, 0, 4, 4, 5, 6, 0}, new int[]{d.getObjectId(), d.getImageType(), d.getDeltaType(),
                d.getBlockWidth(), d.getBlockHeight(), e.getObjectId(), e.getDeltaType(), e.getBlockWidth(), e.getBlockHeight(),
                e.getLocationX()});
        DBYKchunk k = (DBYKchunk) c.get(2);
        // Index 1 still reports the chunk name and polarity given once at the front.
        assertEquals("2 tEXt 1 Author Title", k.getSequenceCount() + " " + new String(k.getName(1)) + " " + k.getPolarity(1)
                + " " + k.getKeyword(0) + " " + k.getKeyword(1));
    }

    @Test
    void parsesMngChunksGivenAsBytes() throws Exception {
        // Blue 0x8000 stays positive, so 16-bit samples are read unsigned. The mandatory and tile
        // bytes are both 1.
        BACKchunk back = new BACKchunk(PNGchunk.BACK, cat(i16(1), i16(2), i16(0x8000), 1, i16(7), 1), 0);
        assertArrayEquals(new int[]{1, 2, 0x8000, 7}, new int[]{back.getRed(), back.getGreen(), back.getBlue(), back.getImageId()});
        assertTrue(back.isMandatory() && back.isImageTiled());
        // Delta type 1 makes isDelta true, and left -1 is read signed.
        CLIPchunk clip = new CLIPchunk(PNGchunk.CLIP, cat(i16(3), i16(4), 1, i32(-1), i32(2), i32(3), i32(4)), 0);
        assertArrayEquals(new int[]{3, 4, -1, 2, 3, 4}, new int[]{clip.getFirstObject(), clip.getLastObject(), clip.getLeft(),
                clip.getRight(), clip.getTop(), clip.getBottom()});
        assertTrue(clip.isDelta());
        // the clone type follows the clone id; a subframe name may end the FRAM chunk without a null
        Field cloneId = CLONchunk.class.getDeclaredField("cloneObjectId");
        cloneId.setAccessible(true);
        FRAMchunk fram = new FRAMchunk(PNGchunk.FRAM, cat(3, "f1"), 0);
        assertEquals("3 f1", fram.getFramingMode() + " " + fram.getSubfameName());
        // Each shortened chunk holds only its leading fields. DISC's two 2-byte ids give an object
        // count of 2.
        assertArrayEquals(new int[]{0x102, 5, 6, 2, 7, 1, 8, 9}, new int[]{
                cloneId.getInt(new CLONchunk(PNGchunk.CLON, cat(i16(1), i16(0x102), 2, 0, 1, 0, i32(5), i32(6)), 0)),
                new DEFIchunk(PNGchunk.DEFI, cat(i16(5)), 0).getObjectId(),
                new DHDRchunk(PNGchunk.DHDR, cat(i16(6), 1, 0), 0).getObjectId(),
                new DISCchunk(PNGchunk.DISC, cat(i16(1), i16(2)), 0).getObjectCount(),
                new ENDLchunk(PNGchunk.ENDL, cat(7), 0).getNestLevel(),
                new DBYKchunk(PNGchunk.DBYK, cat("tEXt", 1, "Author"), 0).getSequenceCount(),
                new LOOPchunk(PNGchunk.LOOP, cat(0, i32(8)), 0).getIterationCount(),
                new MAGNchunk(PNGchunk.MAGN, cat(i16(9)), 0).getFirstObjectID()});
    }
}
