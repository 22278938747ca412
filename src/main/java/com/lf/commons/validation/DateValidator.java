/*
 * Checks that a text component holds a date in one fixed SimpleDateFormat pattern, optionally also
 * matching a regular expression, and turns such text into a Date. The constructor builds a single
 * strict formatter that validate and parseDate both reuse, and each of them requires the parse to
 * use up the whole text.
 */
package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.JTextComponent;

public class DateValidator implements TextValidator {

	private SimpleDateFormat dateFormat = null;

	private String format = null;
	private String regex = null;

	/**
	 * Usable only when Beans.isDesignTime() is true; the formatter then stays null, so validate
	 * returns false through its catch.
	 */
	public DateValidator() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public DateValidator(final String format, final String term) {

		if (format == null) {
			throw new NullPointerException();
		}

		try {
			this.dateFormat = new SimpleDateFormat(format);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			this.dateFormat.setLenient(false);
		}
		catch (final Exception e) {
			throw new IllegalArgumentException("Given format " + format + " is not a valid date format");
		}

		if ((term != null) && !StringUtils2.isValidRegex(term)) {
			throw new IllegalArgumentException("Given term " + term + " is not a valid regular expression");
		}

		this.format = format;
		this.regex = term;
	}

	@Override
	public boolean validate(final JTextComponent textComponent) {

		try {

			boolean flag = true;

			if (this.regex != null) {
				flag = StringUtils2.matches(textComponent.getText(), this.regex);
			}

			final String text = textComponent.getText();
			final ParsePosition pos = new ParsePosition(0);
			// Parsing stops at the first character it cannot use: with pattern dd.MM.yyyy,
			// "01.02.2020x" stops at index 10 of 11 and fails.
			return flag && (this.dateFormat.parse(text, pos) != null) && (pos.getIndex() == text.length());
		}
		catch (final Exception e) {
			return false;
		}

	}

	public String getFormat() {
		return this.format;
	}

	/**
	 * Skips the regex check; returns null for trailing characters or any parse failure.
	 */
	public Date parseDate(final String value) {
		try {
			final ParsePosition pos = new ParsePosition(0);
			final Date date = this.dateFormat.parse(value, pos);
			return (pos.getIndex() == value.length()) ? date : null;
		}
		catch (final Exception e) {
			return null;
		}
	}

}
