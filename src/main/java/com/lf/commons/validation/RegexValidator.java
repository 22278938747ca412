/*
 * Accepts text when removing the first match of a fixed regular expression leaves nothing, which
 * rejects text with characters outside that match; the pattern is checked once in the constructor.
 */
package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;

import javax.swing.text.JTextComponent;

/**
 * Validate a text that matches the given regular expression, optionally allowing empty text.
 *
 */
public class RegexValidator implements TextValidator {

	private String pattern = null;
	private boolean allowEmpty;

	public RegexValidator() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public RegexValidator(final String pattern, final boolean allowEmpty) {

		// A null pattern throws before the validity check, and an invalid one throws
		// IllegalArgumentException.
		if (pattern == null) {
			throw new NullPointerException();
		}

		this.allowEmpty = allowEmpty;

		if (!StringUtils2.isValidRegex(pattern)) {
			throw new IllegalArgumentException("Given term " + pattern + " is not a valid regular expression");
		}

		this.pattern = pattern;
	}

	@Override
	public boolean validate(final JTextComponent textComponent) {

		// Example: pattern [0-9]+ turns "123" into "" and passes, but turns "12a" into "a" and
		// fails.
		return textComponent.getText().replaceFirst(this.pattern, "").isEmpty() || (this.allowEmpty && textComponent.getText().isEmpty());
	}

}
