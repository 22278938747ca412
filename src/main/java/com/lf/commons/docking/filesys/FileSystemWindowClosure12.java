package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemWindowClosure12 extends AbstractAction {
    final FileSystemWindow window;

    FileSystemWindowClosure12(FileSystemWindow fileSystemWindow, String s) {
        super(s);
        window = fileSystemWindow;
    }

    /**
     * Copies the selected files to the clipboard.
     */
    public void actionPerformed(ActionEvent actionevent) {
        window.copyFiles();
    }
}
