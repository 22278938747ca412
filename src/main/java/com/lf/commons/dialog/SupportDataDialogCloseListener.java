package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window closing to the dialog's controller
 * like an escape key stroke.
 */
class SupportDataDialogCloseListener extends WindowAdapter {
    final SupportDataDialog dialog;

    /**
     * Register this on the same dialog it is given, since the event source is that dialog's root
     * pane.
     */
    SupportDataDialogCloseListener(SupportDataDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // Uses the root pane as the event source so the controller treats closing the window the
        // same way as the escape key.
        dialog.controller.actionPerformed(new ActionEvent(dialog.getRootPane(), 0, "allowEscapeOnKeyStroke"));
    }
}
