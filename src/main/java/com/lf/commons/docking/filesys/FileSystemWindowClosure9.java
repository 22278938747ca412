package com.lf.commons.docking.filesys;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FileSystemWindowClosure9 extends KeyAdapter {
    final FileSystemWindow window;

    FileSystemWindowClosure9(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Enter clicks the Go button when it is enabled.
     */
    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ENTER && window.buttonGo_I18N.isEnabled()) {
            window.buttonGo_I18N.requestFocus();
            window.buttonGo_I18N.doClick();
        }
    }
}
