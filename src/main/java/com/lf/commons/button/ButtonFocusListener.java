package com.lf.commons.button;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Makes a focused, enabled button look hovered, and restores its normal colors when focus leaves.
 */
class  ButtonFocusListener implements FocusListener {
	final JButton button;
	final ColoredButtonUI ui;
	
	ButtonFocusListener(ColoredButtonUI ui, JButton button) {
		this.ui = ui;
		this.button = button;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		// Colors are changed later, through SwingUtilities.invokeLater()
		SwingUtilities.invokeLater(() -> {
			// When the button gains the focus, if it is enabled its colors change as they are mouse hovered
			if (button.isEnabled()) {
				// Deferred with invokeLater so the colors apply after the other handlers of the
				// focus change.
				button.getModel().setRollover(true);
				button.setBackground(ui.rolloverBackground);
				button.setForeground(ui.rolloverForeground);
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
		// A disabled button keeps its colors on focus loss, so the inner else branch is never
		// reached.
		if (button.isEnabled()) {
			button.getModel().setRollover(false);
			if (button.isEnabled()) {
				button.setBackground(ui.normalBackground);
				button.setForeground(ui.normalForeground);
			}
			else {
				button.setBackground(ui.disabledBackground);
				button.setForeground(ui.disabledForeground);
			}
		}
	}
}
