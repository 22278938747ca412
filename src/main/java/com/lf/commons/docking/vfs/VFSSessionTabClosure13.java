package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSSessionTabClosure13 extends AbstractAction {
    final  VFSSessionTab  tab;

    VFSSessionTabClosure13( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    /**
     * Pastes entries; false is passed through to pasteEntries unchanged.
     */
    public void actionPerformed(ActionEvent actionevent) {
        tab.pasteEntries(false);
    }
}
