/*
 * Shows the tab's popup menu on mouse press or release, and records double-clicks on the folder
 * tree in tab.treeDoubleClicked. Both events are checked because platforms differ on which one is
 * the popup trigger.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

class PopupMouseListener extends MouseAdapter {
    final  VFSSessionTab  tab;

    PopupMouseListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void mousePressed(MouseEvent mouseevent) {
        // A double press on the tree sets the flag and returns before any popup check. Any other
        // press on the tree clears the flag, and presses elsewhere leave it unchanged.
        if (mouseevent.getSource() == tab.treeFolders)
            if (mouseevent.getClickCount() == 2) {
                tab.treeDoubleClicked = true;
                return;
            } else
                tab.treeDoubleClicked = false;
        maybeShowPopup(mouseevent);
    }

    public void mouseReleased(MouseEvent mouseevent) {
        maybeShowPopup(mouseevent);
    }

    /**
     * Popup shows only on the platform's popup trigger and only while the tab is activated; the
     * menu is filled and shown on the event dispatch thread.
     */
    private void maybeShowPopup(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger())
            if (tab.isActivated()) {
                // The Thread is never started; invokeLater runs its body as a plain Runnable, so
                // the controller fills the menu just before it is shown at the click point.
                Thread thread = new Thread(
                        () -> {
                            tab.controller.populatePopupMenu();
                            tab.popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
                        },
                        "[commons] VFS Session Tab");
                SwingUtilities.invokeLater(thread);
            }
    }
}
