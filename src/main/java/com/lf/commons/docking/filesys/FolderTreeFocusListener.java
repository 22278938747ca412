/*
 * Reports a tree selection change to the controller whenever the folder tree gains focus, even if
 * the selection itself stayed the same.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FolderTreeFocusListener extends FocusAdapter {
    final FileSystemWindow window;

    FolderTreeFocusListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    public void focusGained(FocusEvent focusevent) {
        window.controller.treeSelectionChanged();
    }
}
