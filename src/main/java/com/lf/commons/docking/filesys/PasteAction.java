/*
 * An action that leaves pasting entirely to the window; each trigger calls pasteEntries with the
 * same false flag, whatever the action event carries.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PasteAction extends AbstractAction {
    final FileSystemWindow window;

    PasteAction(FileSystemWindow fileSystemWindow, String s) {
        super(s);
        window = fileSystemWindow;
    }

    /**
     * Pastes the clipboard's entries as copies.
     */
    public void actionPerformed(ActionEvent actionevent) {
        window.pasteEntries(false);
    }
}
