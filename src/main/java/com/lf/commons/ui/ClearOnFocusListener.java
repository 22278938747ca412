package com.lf.commons.ui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * Listen for focus gained events received by the given text component,
 * removes any content shown and restores the text field foreground color
 * from the UIManager defaults. After receiving the event, this listener
 * unregisters himself from the list of listeneres of the component.
 * </p>
 * <p>
 * Only application internal.
 * </p>
 */
class ClearOnFocusListener extends FocusAdapter {

    final JTextComponent field;

    ClearOnFocusListener(JTextComponent field) {
        super();
        this.field = field;
    }

    public void focusGained(FocusEvent e) {
        // Taken from the look and feel each time, so a changed look and feel is followed.
        Color foreColor = UIManager.getDefaults().getColor(
                "TextField.foreground");
        field.setForeground(foreColor);
        // Clears the text, as with a placeholder shown in a different color.
        field.setText(null);
        // Removing itself means only the first focus clears the field.
        field.removeFocusListener(this); // only run once
    }
}
