package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSSessionTabClosure12 extends AbstractAction {
    final  VFSSessionTab  tab;

    VFSSessionTabClosure12( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    /**
     * Copies the URLs of the current selection.
     */
    public void actionPerformed(ActionEvent actionevent) {
        tab.copyURLs();
    }
}
