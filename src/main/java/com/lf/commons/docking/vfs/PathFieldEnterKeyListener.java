/*
 * Enter in the path field acts like pressing the Go button: focus moves to the button and it is
 * clicked, but only while the button is enabled.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PathFieldEnterKeyListener extends KeyAdapter {
    final  VFSSessionTab  tab;

    PathFieldEnterKeyListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
            if (tab.buttonGo_I18N.isEnabled()) {
                tab.buttonGo_I18N.requestFocus();
                tab.buttonGo_I18N.doClick();
            }
    }
}
