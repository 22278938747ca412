package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;
import com.lf.commons.util.Utils;

import javax.swing.text.JTextComponent;

/**
 * Validate input that is either an integer number or a value accepted by {@link Utils#parseByteSize(String)}.
 *
 */
public class NumericValidator implements TextValidator {

	/**
	 * Accepts the text if it parses as an int or as a byte size; any exception from either parser
	 * counts as a failed attempt.
	 */
	@Override
	public boolean validate(final JTextComponent textComponent) {

		final String text = textComponent.getText();

		try {
			Integer.parseInt(text);
			return true;
		}
		catch (final Exception e) {
			// not an integer, try the byte size notation next
		}

		// Reached only when the text is not a plain int.
		try {
			Utils.parseByteSize(text);
			return true;
		}
		catch (final Exception e) {
			// neither notation matched
		}

		return false;
	}

}
