package com.lf.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Listen for mouse events on any of the source components and sets the
 * action command of the menu items to the index of the source component.
 * Also shows the popup menu if the popup trigger was received.
 * <p>
 * Only application internal.
 */
class RowPopupMouseAdapter extends MouseAdapter {

    final Vector sources;
    final JMenuItem firstItem;
    final JMenuItem secondItem;
    final JMenuItem thirdItem;
    final JPopupMenu menu;

    RowPopupMouseAdapter(Vector sources, JMenuItem firstItem,
                         JMenuItem secondItem, JMenuItem thirdItem, JPopupMenu menu) {
        super();
        this.sources = sources;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.menu = menu;
    }

    public void mousePressed(MouseEvent m) {
        updateAndShow(m);
    }

    public void mouseReleased(MouseEvent m) {
        updateAndShow(m);
    }

    private void updateAndShow(MouseEvent m) {
        // The row is the index of the source in the vector, or -1 if the source is not there.
        int nRow = sources.indexOf(m.getSource());
        // All three items get the row on every press and release, so the chosen item knows which
        // row it belongs to.
        firstItem.setActionCommand(String.valueOf(nRow));
        secondItem.setActionCommand(String.valueOf(nRow));
        thirdItem.setActionCommand(String.valueOf(nRow));
        // Checked on both press and release because platforms differ in which one is the popup
        // trigger.
        if (m.isPopupTrigger())
            menu.show(m.getComponent(), m.getX(), m.getY());
    }

}
