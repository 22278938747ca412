/*
 * Swing action with the given name that calls the tab's pasteEntries(false) each time it is
 * performed.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PasteAction extends AbstractAction {
    final  VFSSessionTab  tab;

    PasteAction( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    public void actionPerformed(ActionEvent actionevent) {
        tab.pasteEntries(false);
    }
}
