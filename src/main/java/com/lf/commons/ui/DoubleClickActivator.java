package com.lf.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JList;

/**
 * Listen for click events. On a double click, sends the same action event
 * as if the given button has been clicked.
 * <p>
 * Only application internal.
 */
class DoubleClickActivator extends MouseAdapter {

    final AbstractButton button;

    DoubleClickActivator(AbstractButton button) {
        super();
        this.button = button;
    }

    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() == 2) {
            // Assumes the adapter is registered only on a JList; any other source throws
            // ClassCastException.
            JList source = (JList) mouseEvent.getSource();
            // Returns -1 on an empty list, which getElementAt then rejects.
            int nIndex = source.locationToIndex(mouseEvent.getPoint());
            source.getModel().getElementAt(nIndex);
            source.ensureIndexIsVisible(nIndex);
            button.doClick();
        }
    } // End of #mouseClicked()

}
