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

    //4 bounding box entries
    int boundsX1;
    int boundsY1;
    int boundsX2;
    int boundsY2;

    //resolution
    int resolutionX;
    int resolutionY;

    //color depth
    int colorDepth;

    ByteTextSequence header;

    long dataOffset; //offset of image data

    public EpsImageHeader(TextSequence imgHeader, RandomAccessRO file) throws IOException {
        this.file = file;

        dataOffset = file.getFilePointer();

        Tokenizer tok = new Tokenizer(SEPARATOR);
        TextSequence tokens[] = tok.tokenize(imgHeader);

        int count = 0;
        boundsX1 = parseInt(trim(tokens[count++]));
        boundsY1 = parseInt(trim(tokens[count++]));
        boundsX2 = parseInt(trim(tokens[count++]));
        boundsY2 = parseInt(trim(tokens[count++]));

        resolutionX = parseInt(trim(tokens[count++]));
        resolutionY = parseInt(trim(tokens[count++]));

        colorDepth = parseInt(trim(tokens[count++]));

        header = (ByteTextSequence)tokens[count++];
        for (int i = count; i < tokens.length; i++) {
            ByteTextSequence token = (ByteTextSequence)tokens[i];
            header = append(header, token);
        }
        header = (ByteTextSequence)trim(replace(header, '\"', ' '));
    }
}
