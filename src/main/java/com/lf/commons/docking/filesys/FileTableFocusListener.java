/*
 * Reports a table selection change to the controller whenever the file table gains focus, even if
 * the selection itself stayed the same.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FileTableFocusListener extends FocusAdapter {
    final FileSystemWindow window;

    FileTableFocusListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    public void focusGained(FocusEvent focusevent) {
        window.controller.tableSelectionChanged();
    }
}
