/*
 * Swing action with the given name that calls the tab's copyURLs each time it is performed,
 * whatever component is active.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSSessionTabCopyAction extends AbstractAction {
    final  VFSSessionTab  tab;

    VFSSessionTabCopyAction( VFSSessionTab  vfsSessionTab, String s) {
        super(s);
        tab = vfsSessionTab;
    }

    public void actionPerformed(ActionEvent actionevent) {
        tab.copyURLs();
    }
}
