package com.lf.commons.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * Listen for ENTER key events and sends the same action event as if the
 * given button has been clicked. The clicking is canceled if the button
 * is not enabled.
 * <p>
 * Only application internal.
 */
class EnterKeyClicker extends KeyAdapter {

    final AbstractButton button;

    EnterKeyClicker(AbstractButton button) {
        super();
        this.button = button;
    }

    public void keyPressed(KeyEvent e) {
        // Keys other than ENTER are ignored.
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        // only click if the button can be clicked
        if (button.isEnabled()) {
            // Focus moves to the button first so it is focused when its action runs.
            button.requestFocus();
            button.doClick();
        }
    }
}
