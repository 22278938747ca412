/*
 * Lets a double-click on a component act as a press of the given button, which fires that button's
 * action listeners as if it had been clicked.
 */
package com.lf.commons.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ButtonMouseListener extends MouseAdapter {
	final JButton button;

	final TablePanel table;

	ButtonMouseListener(TablePanel manager, JButton button) {
		this.table = manager;
		this.button = button;
	}

	/**
	 * On double-click clicks the button.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			this.button.doClick();
		}
	}// mouseClicked
} // class ButtonMouseListener
