/*
 * Keeps the window's buttons in step with the search field: every insertion or removal rechecks
 * the pattern through the controller, then refreshes the buttons.
 */
package com.lf.commons.docking.filesys;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldDocumentListener implements DocumentListener {
    final FileSystemWindow window;

    SearchFieldDocumentListener(FileSystemWindow fileSystemWindow) {
        window = fileSystemWindow;
    }

    /**
     * Attribute changes leave the text as it is, so they trigger no check.
     */
    public void changedUpdate(DocumentEvent documentevent) {
    }

    /**
     * Each edit rechecks the search pattern, then refreshes the buttons.
     */
    public void insertUpdate(DocumentEvent documentevent) {
        window.controller.checkPattern(false);
        window.updateButtons();
    }

    public void removeUpdate(DocumentEvent documentevent) {
        window.controller.checkPattern(false);
        window.updateButtons();
    }
}
