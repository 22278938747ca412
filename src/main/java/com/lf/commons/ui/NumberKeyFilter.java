package com.lf.commons.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Key filter of GuiUtils.installKeyFilter: swallows every typed character that is not a digit,
 * or, when decimals are accepted, a single decimal separator ('.' or ',').
 */
class NumberKeyFilter extends KeyAdapter {
	final boolean acceptDecimal;
	final JTextField field;

	NumberKeyFilter(boolean acceptDecimal, JTextField field) {
		this.acceptDecimal = acceptDecimal;
		this.field = field;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Control characters such as backspace pass, so editing keys keep working.
		if (Character.isDigit(c) || Character.isISOControl(c)) {
			return;
		}
		if (acceptDecimal && (c == '.' || c == ',')) {
			String text = field.getText();
			String selected = field.getSelectedText();
			if (selected != null) {
				// Typing replaces the selection, so selected text does not count. String.replace
				// drops every occurrence of it, not only the selected one.
				text = text.replace(selected, "");
			}
			// '.' and ',' count alike: in "1.5" a typed ',' is swallowed, but with the '.'
			// selected it is accepted.
			if (text.indexOf('.') < 0 && text.indexOf(',') < 0) {
				return;
			}
		}
		e.consume();
	}
}
