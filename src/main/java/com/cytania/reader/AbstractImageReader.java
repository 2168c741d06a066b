package com.cytania.reader;

import com.cytania.uio.RandomAccessRO;
import com.cytania.util.HashBag;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;

public abstract class AbstractImageReader implements ImageReader {

    protected RandomAccessRO ro;

    static boolean loadInNewThread = false;

    //
    // generic information
    //

    protected static final Hashtable properties = new Hashtable();

    //
    // listeners
    //
    HashBag readProgressListeners = new HashBag();

    private Hashtable actionListeners = new Hashtable();

    public static boolean fastPathEnabled = false;

    public AbstractImageReader() {
        ReaderFactory.getLicenseType();
    }

    public void addReadProgressListener(ProgressListener listener, int imageIdx)
    {
        if (listener != null)
            readProgressListeners.put(new Integer(imageIdx), listener);
    }

    public static final Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void removeReadProgressListener(ProgressListener listener, int imageIdx)
    {
        readProgressListeners.remove(new Integer(imageIdx), listener);
    }

    /**
     * Creates the ActionListener for the given image and caches it.
     *
     * @param imageIndex index of the image
     * @return ActionListener for the given image
     */
    private ActionListener createListener(int imageIndex)
    {
        ActionListener listener = new IndexedActionListener(this, imageIndex);
        actionListeners.put(new Integer(imageIndex), listener);
        return listener;
    }

    protected ActionListener getListener(int imageIndex)
    {
        Object listener = actionListeners.get(new Integer(imageIndex));
        if (listener != null)
            return ((ActionListener) listener);
        else
            return createListener(imageIndex);
    }

    /**
     * Returns RandomAccessRO object of this reader.
     *
     * @return RandomAccessRO
     */
    public RandomAccessRO getInput()
    {
        return ro;
    }

    public Object getAsArray(int imageIndex, boolean preferRGB)
    {
        ImageProducer p = getProducer(imageIndex);
        ArrayImageConsumer aic = new ArrayImageConsumer(preferRGB);
        p.startProduction(aic);
        return aic.getArray();
    }

    public Object getAsArray(int imageIndex, int channel, boolean preferRGB)
    {
        ImageProducer p = getProducer(imageIndex, channel);
        ArrayImageConsumer aic = new ArrayImageConsumer(preferRGB);
        p.startProduction(aic);
        return aic.getArray();
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public final String getLT()
    {
        return ReaderFactory.getLicenseType().toString();
    }

    /**
     * @return the channels of the image, or null when the format does not give them apart
     */
    public ImageChannel[] getChannels(int imageIndex)
    {
        return null;
    }

    /**
     * @return the producer of the input's thumbnail, or null when the format has none
     */
    public ImageProducer getThumbnail() throws IOException
    {
        return null;
    }

    /**
     * Saves the image's data as stored in the input, where the format allows it.
     *
     * @return false when the format cannot save the image
     */
    public boolean saveImage(int imageIndex, String fileName) throws IOException
    {
        return false;
    }

    /**
     * Saves the thumbnail's data as stored in the input, where the format allows it.
     *
     * @return false when the format cannot save a thumbnail
     */
    public boolean saveThumbnail(String fileName) throws IOException
    {
        return false;
    }

    public static boolean isLoadInNewThread()
    {
        return loadInNewThread;
    }

    public static void setLoadInNewThread(boolean b)
    {
        loadInNewThread = b;
    }

    // abstract methods

    public abstract int getImageCount();

    public abstract ImageProducer getProducer(int imageIndex);

    public abstract ImageProducer getProducer(int imageIndex, int channel);


    public abstract int getWidth(int imageIndex);

    public abstract int getHeight(int imageIndex);

    public abstract void setROI(int imageIndex, Rectangle roi);

    public abstract Rectangle getROI(int imageIndex);

    public abstract int getChannelCount(int imageIndex);

    public abstract long getAvailableChannels(int imageIndex);

    public abstract long getOriginalChannels(int imageIndex);

}
