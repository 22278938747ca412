/*
 * When the files table gains focus, calls the controller's tableSelectionChanged, treating the
 * focus change like a selection change in the table.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FileTableFocusListener extends FocusAdapter {
    final  VFSSessionTab  tab;

    FileTableFocusListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void focusGained(FocusEvent focusevent) {
        tab.controller.tableSelectionChanged();
    }
}
