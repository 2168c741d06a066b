package com.cytania.uio.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;

/**
 * class implements notifying functionality in case
 * when buffer is full and also works in combination
 * with {@link #drain(byte[])}, which empties the internal buffer.
 *
 */
public class ByteArrayOutputStreamExt extends ByteArrayOutputStream {

    public static final String BUFFER_FULL = unscramble("");

    ActionListener listener;

    boolean drained;

    /**
     * constructor
     */
    public ByteArrayOutputStreamExt() {
        super();
    }

    /**
     * constructor
     *
     * @param size size of internal buffer
     */
    public ByteArrayOutputStreamExt(int size) {
        super(size);
    }

    /**
     * constructor
     *
     * @param al listener which will be notified in case of overflow(not max buffer size)
     */
    public ByteArrayOutputStreamExt(ActionListener al) {
        super();
        listener = al;
    }

    /**
     * constructor
     *
     * @param size       size of internal buffer
     * @param actionListener listener which will be notified in case of overflow(not max buffer size)
     */
    public ByteArrayOutputStreamExt(int size, ActionListener actionListener) {
        super(size);
        listener = actionListener;
    }

    // decodes the scrambled string constant above
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected void fireBufferFullEvent() {
        if (listener != null) {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, BUFFER_FULL);
            listener.actionPerformed(event);
        }
    }

    /**
     * drain all currently available data into dest
     *
     * @param dest destination buffer
     * @return number of bytes which was copied
     */
    synchronized public int drain(byte[] dest) {
        int ret = Math.min(dest.length, count);
        if (ret > 0) {
            System.arraycopy(buf, 0, dest, 0, ret);
            System.arraycopy(buf, ret, buf, 0, count - ret);
            count -= ret;
        }
        drained = true;
        return ret;
    }

    synchronized public void write(int b) {
        if (listener == null || count + 1 <= buf.length) {
            super.write(b);
        } else {
            fireBufferFullEvent();
            super.write(b);
        }
    }

    synchronized public void write(byte[] b, int off, int len) {
        int c = buf.length - count;
        if (c > len || listener == null) {
            super.write(b, off, len);
            if (!IOutils.retry) {
                return;
            }
        }
        super.write(b, off, c);
        fireBufferFullEvent();
        writeOverflow(b, off + c, len - c);
    }

    private void writeOverflow(byte[] b, int off, int len) {
        if (!drained) {
            super.write(b, off, len);
            if (!IOutils.retry) {
                return;
            }
        }
        drained = false;
        int c = buf.length - count;
        if (c > len) {
            super.write(b, off, len);
            if (!IOutils.retry) {
                return;
            }
        }
        super.write(b, off, c);
        fireBufferFullEvent();
        writeOverflow(b, off + c, len - c);
    }
}
