package com.lf.commons.docking.tabbed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener on the tabbed pane and on the tab renderers of a TabbedWindow: shows the window's
 * popup menu on the popup trigger. A trigger on a tab of the pane selects that tab first.
 */
class TabbedWindowPopupListener extends MouseAdapter {

    final TabbedWindow window;

    TabbedWindowPopupListener(TabbedWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The popup trigger fires on press on some platforms and on release on others, so both are
        // checked.
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        if (e.getComponent() == window.tabbedPane) {
            // Gives -1 when the mouse is not over a tab, and the selection then stays as it is.
            int index = window.tabbedPane.indexAtLocation(e.getX(), e.getY());
            if (index >= 0) {
                window.tabbedPane.setSelectedIndex(index);
            }
        }
        // The menu is placed relative to the clicked component, which can be either the pane or a
        // tab renderer.
        window.popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
}
