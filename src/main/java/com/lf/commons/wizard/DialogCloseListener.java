/*
 * Turns a window-closing request into an action event on the wizard dialog, fired from its root
 * pane with the "allowEscapeOnKeyStroke" command, so closing the window acts like that command.
 */
package com.lf.commons.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final WizardDialog dialog;
    
    DialogCloseListener(WizardDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.actionPerformed(new ActionEvent(this.dialog.getRootPane(), 0, "allowEscapeOnKeyStroke"));
    }
}
