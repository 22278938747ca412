/*
 * Lets Enter in the path field trigger the Go button as a user would, focusing the button and then
 * clicking it, but only while the button is enabled.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PathFieldEnterKeyListener extends KeyAdapter {
    final FileSystemWindow window;

    PathFieldEnterKeyListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ENTER && window.buttonGo_I18N.isEnabled()) {
            window.buttonGo_I18N.requestFocus();
            window.buttonGo_I18N.doClick();
        }
    }
}
