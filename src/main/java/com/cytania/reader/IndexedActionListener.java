package com.cytania.reader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the progress events of the producers of one image to the ProgressListeners registered for it.
 */
class IndexedActionListener implements ActionListener {

    private final AbstractImageReader reader;
    private final int imageIndex;

    IndexedActionListener(AbstractImageReader reader, int imageIndex)
    {
        this.reader = reader;
        this.imageIndex = imageIndex;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Listeners are kept under the image index as an Integer key.
        Integer key = new Integer(imageIndex);
        // The count is read again each round, so listeners added or removed during the loop change
        // how many are called.
        for (int i = 0; i < reader.readProgressListeners.getCount(key); i++) {
            try {
                ((ProgressListener) reader.readProgressListeners.get(key, i)).readProgress(imageIndex, e.getID());
            } catch (RuntimeException ex) {
                // A listener that throws is printed and skipped, so the others are still told.
                ex.printStackTrace();
            }
        }
    }
}
