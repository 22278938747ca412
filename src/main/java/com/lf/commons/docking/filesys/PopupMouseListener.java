package com.lf.commons.docking.filesys;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseListener extends MouseAdapter {
    final FileSystemWindow window;

    PopupMouseListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * A double click on the folder tree only sets the flag; any other press on the tree clears it.
     */
    public void mousePressed(MouseEvent mouseevent) {
        // A tree double click sets treeDoubleClicked and any other tree press clears it. Presses
        // on other components leave the flag as it is.
        if (mouseevent.getSource() == window.treeFolders) {
            if (mouseevent.getClickCount() == 2) {
                window.treeDoubleClicked = true;
                // A double click returns before the popup check.
                return;
            }
            window.treeDoubleClicked = false;
        }
        maybeShowPopup(mouseevent);
    }

    public void mouseReleased(MouseEvent mouseevent) {
        maybeShowPopup(mouseevent);
    }

    /**
     * The popup shows on the platform's popup trigger while the window is activated.
     */
    private void maybeShowPopup(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger() && window.isActivated()) {
            // The menu is rebuilt each time, just before it is shown.
            window.controller.populatePopupMenu();
            window.popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
    }
}
