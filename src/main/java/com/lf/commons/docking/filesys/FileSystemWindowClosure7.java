package com.lf.commons.docking.filesys;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FileSystemWindowClosure7 extends FocusAdapter {
    final FileSystemWindow window;

    FileSystemWindowClosure7(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Focus on the tree refreshes the state driven by the tree selection.
     */
    public void focusGained(FocusEvent focusevent) {
        window.controller.treeSelectionChanged();
    }
}
