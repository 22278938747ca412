package com.lf.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Listen for mouse events and shows the given popup
 * if applicable.
 * <p>
 * Only application internal.
 *
 */
class PopupMenuMouseAdapter extends MouseAdapter {

    final JPopupMenu menu;

    /**
     * The menu is shown on a press or release that the platform marks as popup trigger.
     */
    PopupMenuMouseAdapter(JPopupMenu menu) {
        super();
        this.menu = menu;
    }

    /**
     * Presses are checked for platforms whose trigger comes on press.
     */
    public void mousePressed(MouseEvent mouseEvent) {
        showPopup(mouseEvent);
    } // End of mousePressed

    /**
     * Releases are checked for platforms whose trigger comes on release.
     */
    public void mouseReleased(MouseEvent mouseEvent) {
        showPopup(mouseEvent);
    } // End of mouseReleased

    private void showPopup(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger())
            menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }
}
