import com.cytania.reader.ImageReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Opens an image with the reader for its format, prints the image count, size and channel count,
 * decodes image 0 and writes it as a PNG.
 * <p>
 * After a build: {@code java -cp target/classes examples/Decode.java input output.png}
 */
public class Decode {

    /** The reader for the format of the data (the whole file): one line a format. */
    static ImageReader open(File file, byte[] data) throws IOException {
        // The first reader whose canRead accepts the data is used, so moving a line changes which
        // reader gets data that more than one check would accept.
        if (com.cytania.reader.ppm.PPMReader.canRead(data)) return new com.cytania.reader.ppm.PPMReader(file);
        if (com.cytania.reader.gif.GIFReader.canRead(data)) return new com.cytania.reader.gif.GIFReader(file);
        if (com.cytania.reader.bmp.BmpReader.canRead(data)) return new com.cytania.reader.bmp.BmpReader(file);
        if (com.cytania.reader.ps6.PSDReader.canRead(data)) return new com.cytania.reader.ps6.PSDReader(file);
        if (com.cytania.reader.eps.EPSReader.canRead(data)) return new com.cytania.reader.eps.EPSReader(file);
        if (com.cytania.reader.jpeg.JpegReader.canRead(data)) return new com.cytania.reader.jpeg.JpegReader(file);
        if (com.cytania.reader.png.PngReader.canRead(data)) return new com.cytania.reader.png.PngReader(file);
        if (com.cytania.reader.tiff.TiffReader.canRead(data)) return new com.cytania.reader.tiff.TiffReader(file);
        if (com.cytania.reader.raw.crw.CRWReader.canRead(data)) return new com.cytania.reader.raw.crw.CRWReader(file);
        if (com.cytania.reader.raw.mrw.MRWReader.canRead(data)) return new com.cytania.reader.raw.mrw.MRWReader(file);
        // Targa is tried last and is also chosen by a ".tga" name alone, so a file with that name
        // that no earlier check matched goes to TargaReader.
        if (com.cytania.reader.tga.TargaReader.canRead(data) || file.getName().toLowerCase().endsWith(".tga")) return new com.cytania.reader.tga.TargaReader(file);
        throw new IOException("Unknown image format: " + file);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes examples/Decode.java input output.png");
            // Exit status 2 marks a usage error; without the exit, args[0] below would throw.
            System.exit(2);
        }
        File file = new File(args[0]);
        // The whole file is read here only for the signature checks; the chosen reader opens the
        // file again itself.
        ImageReader reader = open(file, Files.readAllBytes(file.toPath()));
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        System.out.println("images: " + reader.getImageCount() + ", size: " + width + "x" + height
                + ", channels: " + reader.getChannelCount(0));
        // A null producer means image 0 cannot be produced, so getAsArray is not called. With
        // preferRGB true the array is used as one ARGB int a pixel, row by row.
        int[] argb = reader.getProducer(0) == null ? null : (int[]) reader.getAsArray(0, true);
        if (argb == null) {
            throw new IOException("Image 0 could not be decoded");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Scan size is width, so argb[y * width + x] is pixel (x, y).
        image.setRGB(0, 0, width, height, argb, 0, width);
        ImageIO.write(image, "png", new File(args[1]));
        System.out.println("written: " + args[1]);
    }
}
