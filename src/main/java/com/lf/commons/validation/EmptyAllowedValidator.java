/*
 * Accepts text that StringUtils2.isValidRegex accepts, and also accepts empty text when the
 * constructor flag allows it.
 */
package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;

import javax.swing.text.JTextComponent;

/**
 * Validate a text that is itself a valid regular expression, optionally allowing empty text.
 *
 */
public class EmptyAllowedValidator implements TextValidator {

	private boolean allowEmpty;

	/**
	 * Throws outside design time, so code must pass allowEmpty to the other constructor.
	 */
	public EmptyAllowedValidator() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public EmptyAllowedValidator(final boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	@Override
	public boolean validate(final JTextComponent textComponent) {
		return StringUtils2.isValidRegex(textComponent.getText()) || (this.allowEmpty && textComponent.getText().isEmpty());
	}

}
