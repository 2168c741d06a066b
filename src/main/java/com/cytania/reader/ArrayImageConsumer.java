package com.cytania.reader;

import com.cytania.util.ActionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * Collects the pixels delivered by a producer into an image array.
 */
public class ArrayImageConsumer implements ImageConsumer {

    byte[] pixelBytes;
    int[] pixelInts;

    int pixelCount;
    int width;
    int height;

    ColorModel colorModel;

    boolean useBytes;

    boolean complete;
    int completionStatus;

    private final Object lock = new Object();

    ActionManager actionManager = new ActionManager(lock);

    public ArrayImageConsumer(boolean preferBytes)
    {
        this.useBytes = preferBytes;
    }

    public ArrayImageConsumer(boolean preferBytes, ActionListener listener)
    {
        this.useBytes = preferBytes;
        actionManager.addActionListener(listener);
    }

    public void setDimensions(int width, int height)
    {
        pixelCount = width * height;

        this.width = width;
        this.height = height;
    }

    public void setColorModel(ColorModel model)
    {
        this.colorModel = model;
    }

    public void setProperties(Hashtable props)
    {
    }

    public void setHints(int hints)
    {
    }

    public void imageComplete(int status)
    {
        complete = true;
        completionStatus = status;
        actionManager.sendAction(lock, new ActionEvent(this, status, strings[1]));
        actionManager.removeAll();
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        if (useBytes) {
            if (pixelInts == null) {
                pixelInts = new int[pixelCount];
            }
            for (int r = 0; r < h; r++) {
                for (int j = 0, bPos = r * scansize + off, iPos = (r + y) * width + x; j < w; j++) {
                    pixelInts[iPos + j] = colorModel.getRGB(pixels[bPos + j] & 0xff);
                }
            }
        } else {
            if (pixelBytes == null) {
                pixelBytes = new byte[pixelCount];
            }
            for (int row = 0; row < h; row++) {
                for (int j = 0, bPos = row * scansize + off, iPos = (row + y) * width + x; j < w; j++) {
                    pixelBytes[iPos + j] = pixels[bPos + j];
                }
            }
        }

    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        if (!useBytes || colorModel == ColorModel.getRGBdefault()) {
            if (pixelInts == null) {
                pixelInts = new int[pixelCount];
            }
            for (int row = 0; row < h; row++) {
                for (int j = 0, bPos = row * scansize + off, iPos = (row + y) * width + x; j < w; j++) {
                    pixelInts[iPos + j] = pixels[bPos + j];
                }
            }
        } else {
            if (pixelInts == null) {
                pixelInts = new int[pixelCount];
            }
            for (int row = 0; row < h; row++) {
                for (int j = 0, iPos = (row + y) * width + x; j < w; j++) {
                    pixelInts[iPos + j] = model.getRGB(pixels[row * scansize + off + j]);
                }
            }

        }
    }

    public ActionManager getManager()
    {
        return actionManager;
    }

    public Object getArray()
    {
        if (!complete) {
            throw new RuntimeException(strings[0]);
        }
        if (completionStatus == IMAGEERROR) {
            return null;
        }
        return (pixelBytes != null) ? pixelBytes : pixelInts;
    }
    static{
        // each string is masked with a repeating five-value XOR key
        int[] key = {88, 46, 23, 125, 50};
        char[] chars1 = "".toCharArray(); for(int i = 0, length = chars1.length; i < length; i++) chars1[i] ^= key[i % 5]; String constPool1 = new String(chars1).intern();
char[] chars2 = "".toCharArray(); for(int i = 0, length = chars2.length; i < length; i++) chars2[i] ^= key[i % 5]; String constPool2 = new String(chars2).intern();
        strings = new String[]{constPool1, constPool2};}
    private static String[] strings;
}
