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
     * The menu is shown on a release that the platform marks as popup trigger.
     */
    PopupMenuMouseAdapter(JPopupMenu menu) {
        super();
        this.menu = menu;
    }

    /**
     * Only releases are checked; platforms whose trigger comes on press will not open the menu
     * here.
     */
    public void mouseReleased(MouseEvent mouseEvent) {
        showPopup(mouseEvent);
    } // End of mouseReleased

    private void showPopup(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger())
            menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }
}
