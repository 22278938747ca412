/*
 * Action that deletes the selected folders or files through the controller, depending on whether
 * the tree or the table is the tab's active component; otherwise nothing happens.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSSessionTabCutAction extends AbstractAction {
    final  VFSSessionTab  tab;

    VFSSessionTabCutAction( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    public void actionPerformed(ActionEvent actionevent) {
        if (tab.activeComponent == tab.treeFolders) {
            tab.controller.deleteEntries(tab.getSelectedFolders());
        } else if (tab.activeComponent == tab.tableFiles) {
            tab.controller.deleteEntries(tab.getSelectedFiles());
        }
    }
}
