package com.lf.commons.util;

/**
 * Number helpers.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	/** The text as an int (surrounding blanks ignored), or the default when it is no int. */
	public static int parseIntOrDefault(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception ex) {
			return def;
		}
	}
}
