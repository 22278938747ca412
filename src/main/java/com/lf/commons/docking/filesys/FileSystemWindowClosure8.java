package com.lf.commons.docking.filesys;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FileSystemWindowClosure8 extends FocusAdapter {
    final FileSystemWindow window;

    FileSystemWindowClosure8(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Focus on the file table refreshes the state driven by the table selection.
     */
    public void focusGained(FocusEvent focusevent) {
        window.controller.tableSelectionChanged();
    }
}
