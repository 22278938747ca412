package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;

import javax.swing.text.JTextComponent;

/**
 * Accept all input with this validator.
 *
 */
public class AcceptAllValidator implements TextValidator {

	/**
	 * Every text is valid, including empty text.
	 */
	@Override
	public boolean validate(final JTextComponent textComponent) {
		return true;
	}

}
