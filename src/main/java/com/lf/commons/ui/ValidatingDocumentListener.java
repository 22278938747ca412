package com.lf.commons.ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener of GuiUtils.addTextFieldListener: after each change the validator checks the
 * field; a valid field gets the given neutral background, an invalid one the error colors of the
 * keys "ui.lf.TextField.errorBackground/errorForeground".
 */
class ValidatingDocumentListener implements DocumentListener {
	final JTextField field;
	final TextValidator validator;
	final Color validBackground;

	ValidatingDocumentListener(JTextField field, TextValidator validator, Color validBackground) {
		this.field = field;
		this.validator = validator;
		this.validBackground = validBackground;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		check();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		check();
	}

	/**
	 * Attribute changes are checked too, so the colors always match the field after any document
	 * event.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		check();
	}

	/**
	 * Runs on every document event with the field already changed, so the validator sees the new
	 * text.
	 */
	private void check() {
		if (validator.validate(field)) {
			field.setBackground(validBackground);
			// The valid branch restores the look-and-feel foreground, undoing the error foreground
			// set by the other branch.
			field.setForeground(UIManager.getColor("TextField.foreground"));
		} else {
			field.setBackground(UIManager.getColor("ui.lf.TextField.errorBackground"));
			field.setForeground(UIManager.getColor("ui.lf.TextField.errorForeground"));
		}
	}
}
