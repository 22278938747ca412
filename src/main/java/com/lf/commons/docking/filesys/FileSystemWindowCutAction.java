package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemWindowCutAction extends AbstractAction {
    final FileSystemWindow window;

    FileSystemWindowCutAction(FileSystemWindow fileSystemWindow, String s) {
        super(s);
        window = fileSystemWindow;
    }

    /**
     * Deletes the selection of whichever of the tree or file table last held focus, as the window's
     * Cut command does.
     */
    public void actionPerformed(ActionEvent actionevent) {
        // If neither the tree nor the file table was the last active component, the action does
        // nothing.
        if (window.activeComponent == window.treeFolders)
            window.controller.deleteEntries(window.getSelectedFolders());
        else if (window.activeComponent == window.tableFiles)
            window.controller.deleteEntries(window.getSelectedFiles());
    }
}
