/*
 * Rejects text that equals, in full and case-sensitively, any entry of the array given at
 * construction, and accepts all other text.
 */
package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;

import java.beans.Beans;

import javax.swing.text.JTextComponent;

/**
 * Accept values as long as they are not forbidden. (Forbidden values cannot be validated)
 *
 */
public class ForbiddenValuesValidator implements TextValidator {

	private String[] forbiddenValues = null;

	public ForbiddenValuesValidator() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public ForbiddenValuesValidator(final String[] forbiddenValues) {
		// The array is kept by reference, so later changes by the caller change what is rejected;
		// a null array rejects nothing.
		this.forbiddenValues = forbiddenValues;
	}

	@Override
	public boolean validate(final JTextComponent textComponent) {

		final String text = textComponent.getText();

		if (this.forbiddenValues != null) {
			for (final String s : this.forbiddenValues) {
				// Null entries are skipped and never block any text.
				if (s != null && s.equals(text)) {
					return false;
				}
			}
		}

		return true;
	}

}
