/*
 * Lets Enter in the search field start a search by clicking the search button, as the path field's
 * Enter listener does for Go.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldEnterKeyListener extends KeyAdapter {
    final FileSystemWindow window;

    SearchFieldEnterKeyListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Enter clicks the search button when it is enabled, focusing it first.
     */
    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ENTER && window.buttonSearch_I18N.isEnabled()) {
            window.buttonSearch_I18N.requestFocus();
            // doClick fires the button's action listeners right away on this thread.
            window.buttonSearch_I18N.doClick();
        }
    }
}
