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
    int bitDepth;
    int colorType;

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
        int length = IOutils.readInt4D(raf);
        long filepos = raf.getFilePointer();
        int type = IOutils.readInt4D(raf);

        AbstractChunk chunk = null;
        switch (type | 0x20202020) {
            case PNGchunk.IHDR | 0x20202020:
                IHDRchunk ihdr = new IHDRchunk(type, raf, filepos, length);
                bitDepth = ihdr.bitDepth;
                colorType = ihdr.colorType;
                width = ihdr.width;
                height = ihdr.height;

                chunk = ihdr;
                break;
            case PNGchunk.IDAT | 0x20202020:
                chunk = new IDATchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IEND | 0x20202020:
                chunk = new IENDchunk(type, raf, filepos, length);
                break;
            //ancillary Chunks
            case PNGchunk.bKGD | 0x20202020:
                chunk = new bKGDchunk(type, raf, colorType, filepos, length);
                break;
            case PNGchunk.cHRM | 0x20202020:
                chunk = new cHRMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.gAMA | 0x20202020:
                chunk = new gAMAchunk(type, raf, filepos, length);
                break;
            case PNGchunk.hIST | 0x20202020:
                chunk = new hISTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.iCCP | 0x20202020:
                chunk = new iCCPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.iTXt | 0x20202020:
                chunk = new iTXtchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PLTE | 0x20202020:
                chunk = new PLTEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.pHYs | 0x20202020:
                chunk = new pHYschunk(type, raf, filepos, length);
                break;
            case PNGchunk.sBIT | 0x20202020:
                chunk = new sBITchunk(type, raf, filepos, length);
                break;
            case PNGchunk.sPLT | 0x20202020:
                chunk = new sPLTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.sRGB | 0x20202020:
                chunk = new sRGBchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tEXt | 0x20202020:
                chunk = new tEXtchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tIME | 0x20202020:
                chunk = new tIMEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.tRNS | 0x20202020:
                chunk = new tRNSchunk(type, raf, filepos, length, colorType, bitDepth);
                break;
            case PNGchunk.zTXt | 0x20202020:
                chunk = new zTXtchunk(type, raf, filepos, length);
                break;
            //storage of xmp metadata
            case PNGchunk.tXMP | 0x20202020:
                chunk = new tXMPchunk(type, raf, filepos, length);
                break;

            // JNG Chunks
            case PNGchunk.JHDR | 0x20202020:
                chunk = new JHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JDAA | 0x20202020:
                chunk = new JDAAchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JDAT | 0x20202020:
                chunk = new JDATchunk(type, raf, filepos, length);
                break;
            case PNGchunk.JSEP | 0x20202020:
                chunk = new JSEPchunk(type, raf, filepos, length);
                break;

            //MNG Chunks
            case PNGchunk.BACK | 0x20202020:
                chunk = new BACKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.BASI | 0x20202020:
                chunk = new BASIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.CLIP | 0x20202020:
                chunk = new CLIPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.CLON | 0x20202020:
                chunk = new CLONchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DBYK | 0x20202020:
                chunk = new DBYKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DEFI | 0x20202020:
                chunk = new DEFIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DHDR | 0x20202020:
                chunk = new DHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DISC | 0x20202020:
                chunk = new DISCchunk(type, raf, filepos, length);
                break;
            case PNGchunk.DROP | 0x20202020:
                chunk = new DROPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.ENDL | 0x20202020:
                chunk = new ENDLchunk(type, raf, filepos, length);
                break;
            case PNGchunk.FRAM | 0x20202020:
                chunk = new FRAMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IJNG | 0x20202020:
                chunk = new IJNGchunk(type, raf, filepos, length);
                break;
            case PNGchunk.IPNG | 0x20202020:
                chunk = new IPNGchunk(type, raf, filepos, length);
                break;
            case PNGchunk.LOOP | 0x20202020:
                chunk = new LOOPchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MAGN | 0x20202020:
                chunk = new MAGNchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MEND | 0x20202020:
                chunk = new MENDchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MHDR | 0x20202020:
                chunk = new MHDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.MOVE | 0x20202020:
                chunk = new MOVEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.ORDR | 0x20202020:
                chunk = new ORDRchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PAST | 0x20202020:
                chunk = new PASTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PPLT | 0x20202020:
                chunk = new PPLTchunk(type, raf, filepos, length);
                break;
            case PNGchunk.PROM | 0x20202020:
                chunk = new PROMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SAVE | 0x20202020:
                chunk = new SAVEchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SEEK | 0x20202020:
                chunk = new SEEKchunk(type, raf, filepos, length);
                break;
            case PNGchunk.SHOW | 0x20202020:
                chunk = new SHOWchunk(type, raf, filepos, length);
                break;
            case PNGchunk.TERM | 0x20202020:
                chunk = new TERMchunk(type, raf, filepos, length);
                break;
            case PNGchunk.eXPI | 0x20202020:
                chunk = new eXPIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.fPRI | 0x20202020:
                chunk = new fPRIchunk(type, raf, filepos, length);
                break;
            case PNGchunk.nEED | 0x20202020:
                chunk = new nEEDchunk(type, raf, filepos, length);
                break;
            case PNGchunk.pHYg | 0x20202020:
                chunk = new pHYgchunk(type, raf, filepos, length);
                break;
            default:
                chunk = new AbstractChunk(type, raf, filepos, length);
        }
        raf.seek(filepos + 4 + length);
        // crc
        IOutils.readInt4D(raf);
        return chunk;
    }
}
