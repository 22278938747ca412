package com.lf.commons.util;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Parses numbers written in the form of a locale.
 */
public final class NumberParser {

	private NumberParser() {
	}

	/**
	 * Parses the whole text as a number in the locale's form (plain Java form, e.g. "1.5E3", is
	 * accepted too).
	 *
	 * @param separator the separator of a range, which a single number must not contain
	 * @param max the largest magnitude allowed
	 * @throws NumberFormatException when the text is no number of at most that magnitude
	 */
	public static double parseNumber(String text, Locale locale, String separator, double max) {
		if (text == null || text.isEmpty() || (separator != null && !separator.isEmpty() && text.contains(separator)
				&& !text.startsWith(separator)))
			throw new NumberFormatException("Not a number: " + text);
		double value;
		ParsePosition pos = new ParsePosition(0);
		// Only a locale parse that consumes the whole text is taken, e.g. "1,5" with Locale.GERMAN
		// gives 1.5; otherwise Double.parseDouble decides and throws on anything else.
		Number number = NumberFormat.getNumberInstance(locale).parse(text, pos);
		if (number != null && pos.getIndex() == text.length())
			value = number.doubleValue();
		else
			value = Double.parseDouble(text);
		// NaN would pass the range test, since NaN > max is false; infinities exceed any finite
		// max.
		if (Double.isNaN(value) || Math.abs(value) > max)
			throw new NumberFormatException("Number out of range: " + text);
		return value;
	}

	/** As {@link #parseNumber(String, Locale, String, double)}, for float values. */
	public static float parseNumber(String text, Locale locale, String separator, float max) {
		return (float) parseNumber(text, locale, separator, (double) max);
	}
}
