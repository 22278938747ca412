/*
 * Mirrors key activity on a button into its model's pressed and rollover state and its colors,
 * read from the ColoredButtonUI it shares with the mouse and focus listeners. A key press shows
 * the pressed colors; a release goes back to the rollover colors.
 */
package com.lf.commons.button;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

class  ButtonKeyListener implements KeyListener {
	final JButton button;
	final ColoredButtonUI ui;
	
	ButtonKeyListener(ColoredButtonUI ui, JButton button) {
		this.ui = ui;
		this.button = button;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		// Default: do nothing
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		 // Any other key is treated as a press.
		 if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			 // The SHIFT key alone does not press the button
			 return; 
		 }
		 button.getModel().setPressed(true);
		 button.getModel().setRollover(true);
		 button.setBackground(ui.pressedBackground);
		 button.setForeground(ui.pressedForeground);
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		 // Runs for every key, SHIFT included, and leaves the rollover state as it is.
		 button.getModel().setPressed(false);
		 button.setBackground(ui.rolloverBackground);
		 button.setForeground(ui.rolloverForeground);
	}
}
