/*
 * Checks range text such as "3-7", "3-", "-7" or a single value against fixed bounds, and reads
 * the lower and upper numbers back out. Text is stripped of whitespace and checked by isBalanced
 * for flat bracket pairs. splitRange then cuts it into two tokens, where a minus right after "("
 * is a sign and any other minus is the separator. The runtime class of minimum picks how tokens
 * are parsed. parseMinimum and parseMaximum rerun validate first, describe prints the bounds in
 * the same notation, and instances come from the of factories.
 */
package com.lf.commons.validation;

import com.lf.commons.ui.TextValidator;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.util.Locale;
import java.util.Vector;

import javax.swing.text.JTextComponent;

/**
 * Validate input that is a range of numbers. Can be used to validate interval notations that look like this:<br>
 * 999-999<br>
 * 999-<br>
 * -999<br>
 * All numbers can be positive or negative.<br>
 *
 */
public class NumberRangeValidator implements TextValidator {

	/**
	 * Bounds of the accepted interval; the class of minimum decides which numeric type every token
	 * is parsed as, and an open side of the range falls back to these values.
	 */
	protected Number minimum = null;
	protected Number maximum = null;

	/**
	 * Used only for Double and Float bounds, and only when both locale and separator are set;
	 * otherwise the plain parse methods are used.
	 */
	protected Locale locale = null;
	protected String separator = null;

	/**
	 * Throws unless Beans.isDesignTime() is true; the bounds stay null then and validate rejects
	 * every non-empty text because no instanceof branch matches.
	 */
	public NumberRangeValidator() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not instantiate directly, use convenience methods instead!");
		}
	}

	/**
	 * Called by the factories, which have already checked that min is not above max.
	 */
	protected NumberRangeValidator(final Number min, final Number max) {
		this.minimum = min;
		this.maximum = max;
	}

	protected NumberRangeValidator(final Number min, final Number max, final Locale locale, final String separator) {
		this.minimum = min;
		this.maximum = max;
		this.locale = locale;
		this.separator = separator;
	}

	@Override
	public boolean validate(final JTextComponent textComponent) {

		// Removing all whitespace means spaces typed around the dash or inside brackets never
		// decide validity.
		final String string = textComponent.getText().replaceAll("([\\s])", "");

		// Empty text counts as valid, so an empty field passes.
		if (string.isEmpty()) {
			return true;
		}

		if (!isBalanced(string)) {
			return false;
		}

		Object min = null;
		Object max = null;

		try {

			String[] token = splitRange(string);
			String first = token[0];
			String second = token[1];

			// Both tokens are empty when splitRange found no usable split, for example "-3-5" with
			// two unbracketed dashes.
			if (first.isEmpty() && second.isEmpty()) {
				return false;
			}

			// An open side takes its bound: with bounds 0 and 100, "5-" becomes 5 to 100 and
			// passes.
			if (first.isEmpty()) {
				first = String.valueOf(this.minimum);
			}

			if (second.isEmpty()) {
				second = String.valueOf(this.maximum);
			}

			// Byte example with bounds 0 and 100: "200" throws from parseByte and the catch
			// returns false, while "7-3" parses but fails min <= max.
			if (this.minimum instanceof Byte) {
				min = Byte.parseByte(first);
				max = Byte.parseByte(second);
				return (((byte) min) <= ((byte) max)) && (((byte) min) >= ((Byte) this.minimum).byteValue()) && (((byte) max) <= ((Byte) this.maximum).byteValue());
			}

			if (this.minimum instanceof Double) {

				double lowerValue = 0;
				double upperValue = 0;

				// NumberParser receives the locale, the separator and the type's largest value;
				// without both settings Double.parseDouble is used.
				if ((this.locale != null) && (this.separator != null)) {
					lowerValue = NumberParser.parseNumber(first, this.locale, this.separator, Double.MAX_VALUE);
					upperValue = NumberParser.parseNumber(second, this.locale, this.separator, Double.MAX_VALUE);
				}
				else {
					lowerValue = Double.parseDouble(first);
					upperValue = Double.parseDouble(second);
				}

				min = new Double(lowerValue);
				max = new Double(upperValue);

				return (((double) min) <= ((double) max)) && (((double) min) >= ((Double) this.minimum).doubleValue()) && (((double) max) <= ((Double) this.maximum).doubleValue());
			}

			if (this.minimum instanceof Float) {

				float lowerValue = 0;
				float upperValue = 0;

				if ((this.locale != null) && (this.separator != null)) {
					lowerValue = NumberParser.parseNumber(first, this.locale, this.separator, Float.MAX_VALUE);
					upperValue = NumberParser.parseNumber(second, this.locale, this.separator, Float.MAX_VALUE);
				}
				else {
					lowerValue = Float.parseFloat(first);
					upperValue = Float.parseFloat(second);
				}

				min = new Float(lowerValue);
				max = new Float(upperValue);

				return (((float) min) <= ((float) max)) && (((float) min) >= ((Float) this.minimum).floatValue()) && (((float) max) <= ((Float) this.maximum).floatValue());
			}

			// Same three checks as for the other types: ordered ends, lower end not below minimum,
			// upper end not above maximum.
			if (this.minimum instanceof Integer) {
				min = Integer.parseInt(first);
				max = Integer.parseInt(second);
				return (((int) min) <= ((int) max)) && (((int) min) >= ((Integer) this.minimum).intValue()) && (((int) max) <= ((Integer) this.maximum).intValue());
			}

			if (this.minimum instanceof Long) {
				min = Long.parseLong(first);
				max = Long.parseLong(second);
				return (((long) min) <= ((long) max)) && (((long) min) >= ((Long) this.minimum).longValue()) && (((long) max) <= ((Long) this.maximum).longValue());
			}

			if (this.minimum instanceof Short) {
				min = Short.parseShort(first);
				max = Short.parseShort(second);
				return (((short) min) <= ((short) max)) && (((short) min) >= ((Short) this.minimum).shortValue()) && (((short) max) <= ((Short) this.maximum).shortValue());
			}

			// Reached only when minimum is null or a Number class not handled above.
			return false;

		}
		catch (final Exception e) {
			// Any parse failure, such as a token outside the type's range or text like "abc",
			// makes the input invalid instead of throwing.
			return false;
		}

	}

	/**
	 * Split given string at '-' characters, except those that directly follow an opening bracket
	 * (the sign of a negative number written in brackets).
	 */
	private static String[] splitRange(final String string) {

		// A minus right after "(" is a sign, so it is masked before splitting and restored
		// afterwards: "(-3)-5" becomes "(_MINUS_3)-5" and splits only at the dash before 5.
		final String term = string.replaceAll("([(][\\-])", "(_MINUS_");

		final String[] result = term.split("([\\-])");

		// Equal first and last dash positions mean at most one separator; two or more dashes fall
		// through to the empty pair.
		final int index0 = term.indexOf('-');
		final int index1 = term.lastIndexOf('-');

		if (index0 == index1) {
			if (result.length == 1) {

				final String s = result[0].replaceAll("([(]_MINUS_)", "-").replaceAll("([()])", "");

				if (index0 == -1) {
					// No dash means a single value is both ends, so "7" yields {"7","7"}.
					return new String[] { s, s };
				}

				if (index0 == 0) {
					return new String[] { "", s };
				}

				// A trailing dash leaves an open upper end: "5-" splits to {"5"} and yields
				// {"5",""}.
				if (index0 == (term.length() - 1)) {
					return new String[] { s, "" };
				}

			}
			else if (result.length == 2) {

				// Restoring the masked sign and dropping brackets turns "(-3)" into "-3" and "(5)"
				// into "5".
				final String s0 = result[0].replaceAll("([(]_MINUS_)", "-").replaceAll("([()])", "");
				final String s1 = result[1].replaceAll("([(]_MINUS_)", "-").replaceAll("([()])", "");

				return new String[] { s0, s1 };
			}
		}

		// The empty pair makes validate return false.
		return new String[] { "", "" };
	}

	/**
	 * Check if given term has balanced brackets.
	 */
	private static boolean isBalanced(final String string) {

		// The tokens are the brackets only, so each "(" must be followed by exactly one ")".
		final Vector<String> tokens = StringUtils2.splitWithDelimiters(string, "([(]|[)])");

		// 1 while a "(" waits for its ")", otherwise 0.
		int complete = 0;

		for (final String token : tokens) {

			// Nested brackets are rejected, as is a ")" without its "(".
			if (token.equals("(")) {

				// Example: "(-1)-(5)" tokenizes to "(", ")", "(", ")".
				if (complete == 0) {
					complete = 1;
					continue;
				}
				else {
					return false;
				}
			}
			else {

				if (complete != 0) {
					complete = 0;
					continue;
				}

				else {
					return false;
				}
			}

		}

		// A "(" still open at the end fails, as in "(5".
		return complete == 0;
	}

	/**
	 * Convenience method to parse the minimum value from the text of the given component.
	 */
	public Number parseMinimum(final JTextComponent textComponent) {

		// Invalid text yields null; empty text passes validate and yields the minimum bound,
		// because splitRange("") returns two empty tokens.
		if (!validate(textComponent)) {
			return null;
		}

		try {

			// Whitespace is stripped as in validate, so "( -3)-5" is read as "(-3)-5".
			final String[] token = splitRange(textComponent.getText().replaceAll("([\\s])", ""));

			if (this.minimum instanceof Byte) {
				// An empty lower token means an open range such as "-7", so the configured minimum
				// is returned; a single value "7" returns 7 from both parse methods.
				return !token[0].isEmpty() ? Byte.valueOf(Byte.parseByte(token[0])) : this.minimum;
			}

			if (this.minimum instanceof Double) {
				// Locale and separator are used as in validate when both are set.
				if ((this.locale != null) && (this.separator != null)) {
					return !token[0].isEmpty() ? Double.valueOf(NumberParser.parseNumber(token[0], this.locale, this.separator, Double.MAX_VALUE)) : this.minimum;
				}
				return !token[0].isEmpty() ? Double.valueOf(Double.parseDouble(token[0])) : this.minimum;
			}

			if (this.minimum instanceof Float) {
				if ((this.locale != null) && (this.separator != null)) {
					return !token[0].isEmpty() ? Float.valueOf(NumberParser.parseNumber(token[0], this.locale, this.separator, Float.MAX_VALUE)) : this.minimum;
				}
				return !token[0].isEmpty() ? Float.valueOf(Float.parseFloat(token[0])) : this.minimum;
			}

			if (this.minimum instanceof Integer) {
				return !token[0].isEmpty() ? Integer.valueOf(Integer.parseInt(token[0])) : this.minimum;
			}

			if (this.minimum instanceof Long) {
				return !token[0].isEmpty() ? Long.valueOf(Long.parseLong(token[0])) : this.minimum;
			}

			if (this.minimum instanceof Short) {
				return !token[0].isEmpty() ? Short.valueOf(Short.parseShort(token[0])) : this.minimum;
			}

			return null;

		}
		catch (final Exception e) {
			// Parse failures return null rather than propagating.
			return null;
		}

	}

	/**
	 * Convenience method to parse the maximum value from the text of the given component.
	 */
	public Number parseMaximum(final JTextComponent textComponent) {

		// Mirrors parseMinimum with the second token and maximum, so "5-" returns the configured
		// maximum.
		if (!validate(textComponent)) {
			return null;
		}

		try {

			final String[] token = splitRange(textComponent.getText().replaceAll("([\\s])", ""));

			if (this.maximum instanceof Byte) {
				return !token[1].isEmpty() ? Byte.valueOf(Byte.parseByte(token[1])) : this.maximum;
			}

			if (this.maximum instanceof Double) {
				if ((this.locale != null) && (this.separator != null)) {
					return !token[1].isEmpty() ? Double.valueOf(NumberParser.parseNumber(token[1], this.locale, this.separator, Double.MAX_VALUE)) : this.maximum;
				}
				return !token[1].isEmpty() ? Double.valueOf(Double.parseDouble(token[1])) : this.maximum;
			}

			if (this.maximum instanceof Float) {
				if ((this.locale != null) && (this.separator != null)) {
					return !token[1].isEmpty() ? Float.valueOf(NumberParser.parseNumber(token[1], this.locale, this.separator, Float.MAX_VALUE)) : this.maximum;
				}
				return !token[1].isEmpty() ? Float.valueOf(Float.parseFloat(token[1])) : this.maximum;
			}

			if (this.maximum instanceof Integer) {
				return !token[1].isEmpty() ? Integer.valueOf(Integer.parseInt(token[1])) : this.maximum;
			}

			if (this.maximum instanceof Long) {
				return !token[1].isEmpty() ? Long.valueOf(Long.parseLong(token[1])) : this.maximum;
			}

			if (this.maximum instanceof Short) {
				return !token[1].isEmpty() ? Short.valueOf(Short.parseShort(token[1])) : this.maximum;
			}

			return null;

		}
		catch (final Exception e) {
			return null;
		}

	}

	/**
	 * Formats the bounds as "min - max" and wraps a negative bound in brackets, so that after
	 * validate strips the spaces the text is accepted range notation: bounds -5 and 10 give "(-5)
	 * - 10".
	 */
	public String describe() {

		String s0 = this.minimum.toString();
		String s1 = this.maximum.toString();

		if (this.minimum instanceof Byte) {
			if (this.minimum.byteValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}
		else if (this.minimum instanceof Double) {
			if (this.minimum.doubleValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}
		else if (this.minimum instanceof Float) {
			if (this.minimum.floatValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}
		else if (this.minimum instanceof Integer) {
			if (this.minimum.intValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}
		else if (this.minimum instanceof Long) {
			if (this.minimum.longValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}
		else if (this.minimum instanceof Short) {
			if (this.minimum.shortValue() < 0) {
				s0 = "(" + s0 + ")";
			}
		}

		if (this.maximum instanceof Byte) {
			if (this.maximum.byteValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}
		else if (this.maximum instanceof Double) {
			if (this.maximum.doubleValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}
		else if (this.maximum instanceof Float) {
			if (this.maximum.floatValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}
		else if (this.maximum instanceof Integer) {
			if (this.maximum.intValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}
		else if (this.maximum instanceof Long) {
			if (this.maximum.longValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}
		else if (this.maximum instanceof Short) {
			if (this.maximum.shortValue() < 0) {
				s1 = "(" + s1 + ")";
			}
		}

		return s0 + " - " + s1;
	}

	/**
	 * Both bounds must be given or both null, and minval may not exceed maxval, else
	 * IllegalArgumentException; with both null the whole byte range from -128 to 127 is allowed.
	 */
	public static NumberRangeValidator of(final Byte minval, final Byte maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval.byteValue() > maxval.byteValue())) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Byte.valueOf(minval != null ? minval.byteValue() : Byte.MIN_VALUE),
				Byte.valueOf(maxval != null ? maxval.byteValue() : Byte.MAX_VALUE));
	}

	/**
	 * Double defaults are -Double.MAX_VALUE and Double.MAX_VALUE, because Double.MIN_VALUE is the
	 * smallest positive double, not the most negative one.
	 */
	public static NumberRangeValidator of(final Double minval, final Double maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval > maxval)) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Double.valueOf(minval != null ? minval.doubleValue() : -Double.MAX_VALUE),
				Double.valueOf(maxval != null ? maxval.doubleValue() : Double.MAX_VALUE));
	}

	/**
	 * Same checks as the two-argument version; the locale and separator are stored for
	 * NumberParser in validate and the parse methods.
	 */
	public static NumberRangeValidator of(final Double minval, final Double maxval, final Locale locale, final String separator) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval > maxval)) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Double.valueOf(minval != null ? minval.doubleValue() : -Double.MAX_VALUE),
				Double.valueOf(maxval != null ? maxval.doubleValue() : Double.MAX_VALUE), locale, separator);
	}

	/**
	 * Float defaults likewise use -Float.MAX_VALUE, since Float.MIN_VALUE is positive.
	 */
	public static NumberRangeValidator of(final Float minval, final Float maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval > maxval)) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Float.valueOf(minval != null ? minval.floatValue() : -Float.MAX_VALUE), Float.valueOf(maxval != null ? maxval.floatValue() : Float.MAX_VALUE));
	}

	public static NumberRangeValidator of(final Float minval, final Float maxval, final Locale locale, final String separator) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval > maxval)) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Float.valueOf(minval != null ? minval.floatValue() : -Float.MAX_VALUE),
				Float.valueOf(maxval != null ? maxval.floatValue() : Float.MAX_VALUE), locale, separator);
	}

	/**
	 * With both bounds null, the full int range from Integer.MIN_VALUE to Integer.MAX_VALUE is
	 * allowed.
	 */
	public static NumberRangeValidator of(final Integer minval, final Integer maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval.intValue() > maxval.intValue())) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Integer.valueOf(minval != null ? minval.intValue() : Integer.MIN_VALUE),
				Integer.valueOf(maxval != null ? maxval.intValue() : Integer.MAX_VALUE));
	}

	/**
	 * With both bounds null, the full long range is allowed.
	 */
	public static NumberRangeValidator of(final Long minval, final Long maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval > maxval)) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Long.valueOf(minval != null ? minval.longValue() : Long.MIN_VALUE),
				Long.valueOf(maxval != null ? maxval.longValue() : Long.MAX_VALUE));
	}

	/**
	 * With both bounds null, the full short range from -32768 to 32767 is allowed.
	 */
	public static NumberRangeValidator of(final Short minval, final Short maxval) {
		if (((minval == null) && (maxval != null)) || ((minval != null) && (maxval == null))) {
			throw new IllegalArgumentException("Parameter minval and maxval must both be specified or omitted");
		}
		if ((minval != null) && (minval.shortValue() > maxval.shortValue())) {
			throw new IllegalArgumentException("Parameter minval must be less or equal maxval");
		}
		return new NumberRangeValidator(Short.valueOf(minval != null ? minval.shortValue() : Short.MIN_VALUE),
				Short.valueOf(maxval != null ? maxval.shortValue() : Short.MAX_VALUE));
	}

}
