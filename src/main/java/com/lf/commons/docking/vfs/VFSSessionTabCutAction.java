package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.vfs2.FileObject;

class VFSSessionTabCutAction extends AbstractAction {
    final  VFSSessionTab  tab;

    VFSSessionTabCutAction( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    /**
     * Deletes the selection of whichever of the tree or file table last held focus; any other
     * active component does nothing.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if (tab.activeComponent == tab.treeFolders) {
            FileObject folders[] = tab.getSelectedFolders();
            tab.controller.deleteEntries(folders);
        } else if (tab.activeComponent == tab.tableFiles) {
            FileObject files[] = tab.getSelectedFiles();
            tab.controller.deleteEntries(files);
        }
    }
}
