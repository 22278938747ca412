package com.lf.commons.docking.task;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener on the task table: shows the popup menu of the task window on the popup trigger.
 */
class PopupMenuMouseListener extends MouseAdapter {

    final TaskWindow window;

    PopupMenuMouseListener(TaskWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The popup trigger comes on press or on release depending on the platform, so both are
        // checked.
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            window.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
