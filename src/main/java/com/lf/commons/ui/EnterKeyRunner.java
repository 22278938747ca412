package com.lf.commons.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listen for ENTER key events and calls the run() method of the given
 * action when ENTER is pressed.
 * <p>
 * Only application internal.
 */
class EnterKeyRunner extends KeyAdapter {

    final Runnable action;

    EnterKeyRunner(Runnable action) {
        super();
        this.action = action;
    }

    public void keyPressed(KeyEvent e) {
        // Runs the action on the event thread, so it should return quickly.
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        // run the given action
        action.run();
    }

}
