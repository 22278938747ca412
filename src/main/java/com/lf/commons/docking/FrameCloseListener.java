/*
 * Window listener tied to one DockingWindow that, when its frame is closing, asks the controller's
 * parent to close that window, requesting a full close only when the parent's windowCloseAction
 * equals DockingUnit.CLOSE_FULL.
 */
package com.lf.commons.docking;

import com.lf.commons.dialog.options.DockingUnit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter {

    final DockingWindow window;
    final DockingManagerController controller;

    FrameCloseListener(DockingManagerController controller,
            DockingWindow window) {
        super();
        this.controller = controller;
        this.window = window;
    }

    public void windowClosing(WindowEvent e) {
        boolean fullClose = controller.parent.windowCloseAction == DockingUnit.CLOSE_FULL;
        controller.parent.closeWindow(window, fullClose);
    }
}
