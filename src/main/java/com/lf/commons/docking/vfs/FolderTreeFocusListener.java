/*
 * When the folder tree gains focus, calls the controller's treeSelectionChanged, treating the
 * focus change like a selection change in the tree.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FolderTreeFocusListener extends FocusAdapter {
    final  VFSSessionTab  tab;

    FolderTreeFocusListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void focusGained(FocusEvent focusevent) {
        tab.controller.treeSelectionChanged();
    }
}
