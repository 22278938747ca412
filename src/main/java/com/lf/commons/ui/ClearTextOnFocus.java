package com.lf.commons.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * <p>
 * Listen for focus gained events received by a text component and
 * removes any content shown. After receiving the event, this listener
 * unregisters himself from the list of listeneres of the component.
 * </p>
 * <p>
 * Only application internal.
 * </p>
 */
class ClearTextOnFocus extends FocusAdapter {

    public void focusGained(final FocusEvent e) {
        // Uses the event source, so one instance can serve several text components.
        final JTextComponent field = (JTextComponent) e.getSource();
        field.setText("");
        // Only removed from the component that got focus; others still clear on their first focus.
        field.removeFocusListener(this); // only run once
    }
}
