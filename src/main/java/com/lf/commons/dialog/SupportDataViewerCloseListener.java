/*
 * Turns a window-closing request on a SupportDataViewer into an action event sourced from the
 * viewer's root pane, so closing is handled by the viewer's own actionPerformed.
 */
package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SupportDataViewerCloseListener extends WindowAdapter {
    final SupportDataViewer viewer;

    SupportDataViewerCloseListener(SupportDataViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        viewer.actionPerformed(new ActionEvent(viewer.getRootPane(), 0, "allowEscapeOnKeyStroke"));
    }
}
