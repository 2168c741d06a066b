/*
 * Parses one chunk at a time from a random-access source and builds the matching chunk object for
 * PNG, JNG and MNG types, with a generic AbstractChunk for any type not listed. readChunk expects
 * the source to be positioned at a chunk's length field and leaves it at the next chunk's length
 * field, so repeated calls walk the file chunk by chunk. The IHDR case stores header fields in the
 * instance, and later bKGD and tRNS chunks are built from them. For that reason one factory has to
 * serve one stream, read in file order.
 */
package com.cytania.reader.png;

import com.cytania.reader.jng.JDAAchunk;
import com.cytania.reader.jng.JDATchunk;
import com.cytania.reader.jng.JHDRchunk;
import com.cytania.reader.jng.JSEPchunk;
import com.cytania.reader.mng.BACKchunk;
import com.cytania.reader.mng.BASIchunk;
import com.cytania.reader.mng.CLIPchunk;
import com.cytania.reader.mng.CLONchunk;
import com.cytania.reader.mng.DBYKchunk;
import com.cytania.reader.mng.DEFIchunk;
import com.cytania.reader.mng.DHDRchunk;
import com.cytania.reader.mng.DISCchunk;
import com.cytania.reader.mng.DROPchunk;
import com.cytania.reader.mng.ENDLchunk;
import com.cytania.reader.mng.FRAMchunk;
import com.cytania.reader.mng.IJNGchunk;
import com.cytania.reader.mng.IPNGchunk;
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
import com.cytania.uio.io.IOutils;

import java.io.IOException;

public class PNGchunkFactory {
    /**
     * Bit depth from the most recent IHDR. It stays 0 until one is read, so a tRNS seen first is
     * built with depth 0.
     */
    int bitDepth;
    /**
     * Color type from the most recent IHDR, passed to bKGD and tRNS. It is 0 (GRAYSCALE) until an
     * IHDR arrives.
     */
    int colorType;

    /**
     * Image width and height, copied from IHDR like the fields above. readChunk itself never reads
     * them back.
     */
    int width;
    int height;
    /**
     * Read png chunk from a RandomAccessRO.
     * Type of Chunk is determined automaticaly (case-insensitive).
     * From the stream is read:
     * - chunk length
     * - chunk type
     * - chunk data
     * - chunk crc
     */
    public PNGchunk readChunk(RandomAccessRO raf) throws IOException {
        // The length counts only the data bytes; the type field before the data and the CRC after
        // it are stepped over separately below.
        int length = IOutils.readInt4D(raf);
        // filepos is the offset of the type field. Every chunk constructor receives it, and the
        // final seek is computed from it.
        long filepos = raf.getFilePointer();
        // The type is kept with its original letter case. Only the switch key below is
        // case-folded, so constructors still see the case bits.
        int type = IOutils.readInt4D(raf);

        AbstractChunk chunk = null;
        // OR-ing both sides with TYPE_MASK makes the match case-insensitive: iHDR (0x69484452) and
        // IHDR (0x49484452) both become 0x69686472. Because the labels are constants, two names
        // that differ only in case would be duplicate labels and fail to compile.
        switch (type | PNGchunk.TYPE_MASK) {
            case PNGchunk.IHDR | PNGchunk.TYPE_MASK:
                // The IHDR fields are cached here before any later chunk needs them. A second IHDR
                // overwrites them.
                IHDRchunk ihdr = new IHDRchunk(type, raf, filepos, length);
                bitDepth = ihdr.bitDepth;
                colorType = ihdr.colorType;
                width = ihdr.width;
                height = ihdr.height;

                chunk = ihdr;
                break;
            case PNGchunk.IDAT | PNGchunk.TYPE_MASK:
                chunk = new IDATchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IEND | PNGchunk.TYPE_MASK:
                chunk = new IENDchunk(type, raf, filepos, length);
                break;
            //ancillary Chunks
            case PNGchunk.bKGD | PNGchunk.TYPE_MASK:
                // Uses the colorType cached from IHDR, since the layout of the background value
                // depends on it.
                chunk = new bKGDchunk(type, raf, colorType, filepos, length);
                break;
            case PNGchunk.cHRM | PNGchunk.TYPE_MASK:
                chunk = new cHRMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.gAMA | PNGchunk.TYPE_MASK:
                chunk = new gAMAchunk(type, raf, filepos, length);
                break;
            case PNGchunk.hIST | PNGchunk.TYPE_MASK:
                chunk = new hISTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.iCCP | PNGchunk.TYPE_MASK:
                chunk = new iCCPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.iTXt | PNGchunk.TYPE_MASK:
                chunk = new iTXtchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PLTE | PNGchunk.TYPE_MASK:
                chunk = new PLTEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.pHYs | PNGchunk.TYPE_MASK:
                chunk = new pHYschunk(type, raf, filepos, length);
                break;
            case PNGchunk.sBIT | PNGchunk.TYPE_MASK:
                chunk = new sBITchunk(type, raf, filepos, length);
                break;
            case PNGchunk.sPLT | PNGchunk.TYPE_MASK:
                chunk = new sPLTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.sRGB | PNGchunk.TYPE_MASK:
                chunk = new sRGBchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tEXt | PNGchunk.TYPE_MASK:
                chunk = new tEXtchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tIME | PNGchunk.TYPE_MASK:
                chunk = new tIMEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tRNS | PNGchunk.TYPE_MASK:
                // tRNS is the only chunk that receives both cached header values.
                chunk = new tRNSchunk(type, raf, filepos, length, colorType, bitDepth);
                break;
            case PNGchunk.zTXt | PNGchunk.TYPE_MASK:
                chunk = new zTXtchunk(type, raf, filepos, length);
                break;
            //storage of xmp metadata
            case PNGchunk.tXMP | PNGchunk.TYPE_MASK:
                chunk = new tXMPchunk(type, raf, filepos, length);
                break;

            // JNG Chunks
            case PNGchunk.JHDR | PNGchunk.TYPE_MASK:
                // JNG and MNG chunk classes come from sibling packages but are matched the same
                // case-folded way.
                chunk = new JHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JDAA | PNGchunk.TYPE_MASK:
                chunk = new JDAAchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JDAT | PNGchunk.TYPE_MASK:
                chunk = new JDATchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JSEP | PNGchunk.TYPE_MASK:
                chunk = new JSEPchunk(type, raf, filepos, length);
                break;

            //MNG Chunks
            case PNGchunk.BACK | PNGchunk.TYPE_MASK:
                chunk = new BACKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.BASI | PNGchunk.TYPE_MASK:
                chunk = new BASIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.CLIP | PNGchunk.TYPE_MASK:
                chunk = new CLIPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.CLON | PNGchunk.TYPE_MASK:
                chunk = new CLONchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DBYK | PNGchunk.TYPE_MASK:
                chunk = new DBYKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DEFI | PNGchunk.TYPE_MASK:
                chunk = new DEFIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DHDR | PNGchunk.TYPE_MASK:
                chunk = new DHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DISC | PNGchunk.TYPE_MASK:
                chunk = new DISCchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DROP | PNGchunk.TYPE_MASK:
                chunk = new DROPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.ENDL | PNGchunk.TYPE_MASK:
                chunk = new ENDLchunk(type, raf, filepos, length);
                break;
            case PNGchunk.FRAM | PNGchunk.TYPE_MASK:
                chunk = new FRAMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IJNG | PNGchunk.TYPE_MASK:
                chunk = new IJNGchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IPNG | PNGchunk.TYPE_MASK:
                chunk = new IPNGchunk(type, raf, filepos, length);
                break;
            case PNGchunk.LOOP | PNGchunk.TYPE_MASK:
                chunk = new LOOPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MAGN | PNGchunk.TYPE_MASK:
                chunk = new MAGNchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MEND | PNGchunk.TYPE_MASK:
                chunk = new MENDchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MHDR | PNGchunk.TYPE_MASK:
                chunk = new MHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MOVE | PNGchunk.TYPE_MASK:
                chunk = new MOVEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.ORDR | PNGchunk.TYPE_MASK:
                chunk = new ORDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PAST | PNGchunk.TYPE_MASK:
                chunk = new PASTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PPLT | PNGchunk.TYPE_MASK:
                chunk = new PPLTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PROM | PNGchunk.TYPE_MASK:
                chunk = new PROMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SAVE | PNGchunk.TYPE_MASK:
                chunk = new SAVEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SEEK | PNGchunk.TYPE_MASK:
                chunk = new SEEKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SHOW | PNGchunk.TYPE_MASK:
                chunk = new SHOWchunk(type, raf, filepos, length);
                break;
            case PNGchunk.TERM | PNGchunk.TYPE_MASK:
                chunk = new TERMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.eXPI | PNGchunk.TYPE_MASK:
                chunk = new eXPIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.fPRI | PNGchunk.TYPE_MASK:
                chunk = new fPRIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.nEED | PNGchunk.TYPE_MASK:
                chunk = new nEEDchunk(type, raf, filepos, length);
                break;
            case PNGchunk.pHYg | PNGchunk.TYPE_MASK:
                chunk = new pHYgchunk(type, raf, filepos, length);
                break;
            default:
                // Any type not listed still yields a generic chunk carrying its type, position and
                // length, so parsing continues past it.
                chunk = new AbstractChunk(type, raf, filepos, length);
        }
        // Seeks past the 4-byte type and the data to the CRC, however much the constructor
        // consumed; for example, filepos 12 and length 13 give 29. Without this seek, a
        // constructor that reads less than all of the data would leave the source mid-chunk.
        raf.seek(filepos + 4 + length);
        // crc
        IOutils.readInt4D(raf);
        return chunk;
    }
}
