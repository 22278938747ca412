package com.lf.commons.docking.filesys;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PathFieldDocumentListener implements DocumentListener {
    final FileSystemWindow window;

    PathFieldDocumentListener(FileSystemWindow fileSystemWindow) {
        window = fileSystemWindow;
    }

    /**
     * Attribute changes leave the path text unchanged, so they are ignored.
     */
    public void changedUpdate(DocumentEvent documentevent) {
    }

    /**
     * Edits typed by the user recheck the path (an empty one is fine) and refresh the buttons.
     */
    public void insertUpdate(DocumentEvent documentevent) {
        // Changes made off the event dispatch thread are ignored, so neither the check nor the
        // button update runs for them.
        if (SwingUtilities.isEventDispatchThread()) {
            window.controller.checkPath(true);
            window.updateButtons();
        }
    }

    public void removeUpdate(DocumentEvent documentevent) {
        // Deletions are handled like insertions.
        insertUpdate(documentevent);
    }
}
