/*
 * An action that leaves copying entirely to the window: each trigger calls copyFiles, whatever the
 * action event carries, so menus and key bindings share one copy path.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemWindowCopyAction extends AbstractAction {
    final FileSystemWindow window;

    FileSystemWindowCopyAction(FileSystemWindow fileSystemWindow, String s) {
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
