package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemWindowClosure13 extends AbstractAction {
    final FileSystemWindow window;

    FileSystemWindowClosure13(FileSystemWindow fileSystemWindow, String s) {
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
