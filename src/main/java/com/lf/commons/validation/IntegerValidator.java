package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;

import javax.swing.text.JTextComponent;

/**
 * Validate input that is an integer number.
 *
 */
public class IntegerValidator implements TextValidator {

	/**
	 * Only text that Integer.parseInt accepts passes; empty text, whitespace and values beyond int
	 * range fail.
	 */
	@Override
	public boolean validate(final JTextComponent textComponent) {

		try {
			Integer.parseInt(textComponent.getText());
			return true;
		}
		catch (final Exception e) { /* Ignore exception */
		}

		return false;
	}

}
