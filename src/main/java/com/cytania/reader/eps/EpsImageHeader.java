package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

import static com.cytania.reader.eps.EpsStringUtils.append;
import static com.cytania.reader.eps.EpsStringUtils.parseInt;
import static com.cytania.reader.eps.EpsStringUtils.replace;
import static com.cytania.reader.eps.EpsStringUtils.trim;

/**
 * Image header line: seven integer values followed by a text part
 */
class EpsImageHeader {

    static final StringTextSequence SEPARATOR = new StringTextSequence(" ");

    RandomAccessRO file;

    //width and height in pixels, bits per sample, image mode (1 bitmap or gray, 2 Lab, 3 RGB, 4 CMYK)
    int width;
    int height;
    int bitsPerSample;
    int imageMode;

    //pad channels, block size (1: interleaved)
    int padChannels;
    int blockSize;

    //data encoding (2: hex, 5: ASCII85 JPEG)
    int encoding;

    ByteTextSequence header;

    long dataOffset; //offset of image data

    public EpsImageHeader(TextSequence imgHeader, RandomAccessRO file) throws IOException {
        this.file = file;

        dataOffset = file.getFilePointer();

        Tokenizer tok = new Tokenizer(SEPARATOR);
        TextSequence tokens[] = tok.tokenize(imgHeader);

        int count = 0;
        width = parseInt(trim(tokens[count++]));
        height = parseInt(trim(tokens[count++]));
        bitsPerSample = parseInt(trim(tokens[count++]));
        imageMode = parseInt(trim(tokens[count++]));

        padChannels = parseInt(trim(tokens[count++]));
        blockSize = parseInt(trim(tokens[count++]));

        encoding = parseInt(trim(tokens[count++]));

        header = (ByteTextSequence)tokens[count++];
        for (int i = count; i < tokens.length; i++) {
            ByteTextSequence token = (ByteTextSequence)tokens[i];
            header = append(header, token);
        }
        header = (ByteTextSequence)trim(replace(header, '\"', ' '));
    }
}
