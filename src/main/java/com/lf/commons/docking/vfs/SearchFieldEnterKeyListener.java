/*
 * Key listener for the search field that turns Enter into a click on the tab's search button, so a
 * search started from the field runs the same button action.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldEnterKeyListener extends KeyAdapter {
    final  VFSSessionTab  tab;

    SearchFieldEnterKeyListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    /**
     * Enter clicks the search button only when enabled, focusing it first.
     */
    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
            if (tab.buttonSearch_I18N.isEnabled()) {
                tab.buttonSearch_I18N.requestFocus();
                tab.buttonSearch_I18N.doClick();
            }
    }
}
