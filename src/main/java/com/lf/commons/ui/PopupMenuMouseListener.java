package com.lf.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Mouse listener of GuiUtils.attachPopupMenu: shows the menu at the mouse position on the popup
 * trigger of the platform.
 */
class PopupMenuMouseListener extends MouseAdapter {
	final JPopupMenu menu;

	PopupMenuMouseListener(JPopupMenu menu) {
		this.menu = menu;
	}

	/**
	 * Both press and release are checked because the popup trigger arrives on press on some
	 * platforms and on release on others.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	private void showMenu(MouseEvent e) {
		if (e.isPopupTrigger() && e.getComponent().isEnabled()) {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
