package com.lf.commons.docking;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

/**
 * Mouse listener on the bar buttons: shows the docking manager's popup menu on the popup trigger,
 * with the pressed button as its invoker (the controller reads the window from the invoker).
 */
class BarButtonPopupListener extends MouseAdapter {

	final DockingManager manager;

	BarButtonPopupListener(DockingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Press and release are both checked because the platform decides which of them is the
		// popup trigger.
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		// Nothing is shown before the popup menu exists, or for components that are not toggle
		// buttons.
		if (e.isPopupTrigger() && e.getComponent() instanceof JToggleButton && manager.popupMenu != null) {
			manager.popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
