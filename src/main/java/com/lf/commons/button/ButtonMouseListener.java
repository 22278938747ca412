/*
 * Tracks the pointer over a button and sets its model's rollover and pressed state, its colors and
 * its cursor from the ColoredButtonUI it shares with the key and focus listeners. Entering shows
 * the rollover colors and a hand cursor, and pressing shows the pressed colors. Exiting restores
 * the normal or disabled colors with the default cursor. A release picks the rollover or the
 * normal colors from the hovered flag.
 */
package com.lf.commons.button;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Mouse listener updating the rollover/pressed state, the colors and the cursor of a button
 *   handled by a ColoredButtonUI.
 */
class ButtonMouseListener extends MouseAdapter {
	final JButton button;
	final ColoredButtonUI ui;
	/**
	 * Set on enter and cleared on exit; for example, press inside, drag out and release:
	 * mouseExited has cleared it, so the release restores the normal colors rather than the
	 * rollover ones.
	 */
	private boolean hovered = false;
	
	ButtonMouseListener(ColoredButtonUI ui, JButton button) { 
		super();
		this.ui = ui; 
		this.button = button; 
	}
	
	@Override
	public void mouseEntered(MouseEvent evt) {
		hovered = true;
		if (button.isEnabled()) {
			// Deferred to the event queue, so these changes run after the current event has been
			// dispatched.
			SwingUtilities.invokeLater(() -> {
				button.getModel().setRollover(true);
				button.setBackground(ui.rolloverBackground);
				button.setForeground(ui.rolloverForeground);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        	});
		}
	}
	
	@Override
	public void mouseExited(MouseEvent evt) {
		hovered = false;
		button.getModel().setRollover(false);
		if (button.isEnabled()) {
			button.setBackground(ui.normalBackground);
			button.setForeground(ui.normalForeground);
		}
		else {
			button.setBackground(ui.disabledBackground);
			button.setForeground(ui.disabledForeground);
		}
		button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	@Override
	public void mousePressed(MouseEvent evt) {
		if (button.isEnabled()) {
			SwingUtilities.invokeLater(() -> {
				button.getModel().setPressed(true);
				button.getModel().setRollover(true);
				button.setBackground(ui.pressedBackground);
				button.setForeground(ui.pressedForeground);
			});
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent evt) {
		if (button.isEnabled()) {
			if (hovered) {
				button.getModel().setPressed(false);
				button.setBackground(ui.rolloverBackground);
				button.setForeground(ui.rolloverForeground);
			}
			else {
				button.getModel().setPressed(false);
				button.setBackground(ui.normalBackground);
				button.setForeground(ui.normalForeground);
			}
		}
	}
}
