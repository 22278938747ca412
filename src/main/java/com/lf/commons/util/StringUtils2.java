package com.lf.commons.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers. Patterns are regular expressions, mostly written as one group, e.g.
 * <code>"(%file%)"</code> for the placeholder <code>%file%</code>; replacement texts are taken
 * literally. The StringBuffer methods replace literal text in place.
 */
public final class StringUtils2 {

	/**
	 * Line end of the table methods unless another is given.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	/** Filter of {@link #filter(String, String)} removing control characters. */
	public static final String DEFAULT_FILTER = "([\\p{Cntrl}])";

	private StringUtils2() {
	}

	// ---------------------------------------------------------------- tests

	/** True when the whole text matches the regular expression; false for a null text. */
	public static boolean matches(String text, String regex) {
		// The pattern is compiled on each call; an invalid expression throws
		// PatternSyntaxException.
		return text != null && Pattern.compile(regex).matcher(text).matches();
	}

	public static boolean matchesRegex(String text, String regex) {
		return matches(text, regex);
	}

	public static boolean matchesPattern(String text, String regex) {
		return matches(text, regex);
	}

	/** True when the text contains the word, case sensitive (simple search). */
	public static boolean matchesCase(String text, String word) {
		return contains(text, word);
	}

	/** True when the text contains the word, ignoring case (simple search). */
	public static boolean matchesIgnoreCase(String text, String word) {
		return containsIgnoreCase(text, word);
	}

	public static boolean contains(String text, String search) {
		// Null-safe through commons-lang: a null text or search gives false.
		return StringUtils.contains(text, search);
	}

	public static boolean containsCaseSensitive(String text, String search) {
		return contains(text, search);
	}

	public static boolean containsIgnoreCase(String text, String search) {
		return StringUtils.containsIgnoreCase(text, search);
	}

	/** True when the text contains the search text, ignoring case (used by text searches). */
	public static boolean containsText(String text, String search) {
		return containsIgnoreCase(text, search);
	}

	/** True when the text is a valid regular expression. */
	public static boolean isValidRegex(String regex) {
		if (regex == null)
			return false;
		try {
			Pattern.compile(regex);
			return true;
		} catch (PatternSyntaxException ex) {
			return false;
		}
	}

	/** True when every character is printable ASCII (0x20 to 0x7E). */
	public static boolean isAsciiValid(String text) {
		// Tabs and line breaks lie below 0x20 and fail; an empty text passes.
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) < 0x20 || text.charAt(i) > 0x7e)
				return false;
		return true;
	}

	/** True for null, empty or whitespace only. */
	public static boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}

	public static boolean isEmptyString(String text) {
		return isBlank(text);
	}

	/** True for null or empty. */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	// ---------------------------------------------------------------- finding

	/** The first text matching the regular expression, or null. */
	public static String find(String text, String regex) {
		if (text == null)
			return null;
		Matcher m = Pattern.compile(regex).matcher(text);
		// group() is the whole match, also for a pattern written as one group.
		return m.find() ? m.group() : null;
	}

	public static String findFirst(String text, String regex) {
		return find(text, regex);
	}

	public static String findFirstMatch(String text, String regex) {
		return find(text, regex);
	}

	public static String findMatch(String text, String regex) {
		return find(text, regex);
	}

	public static String extractFirstMatch(String text, String regex) {
		return find(text, regex);
	}

	/** The first match's text of the regular expression (the first found line part), or null. */
	public static String parseByteSize(String text, String regex) {
		return find(text, regex);
	}

	/** The first group of the first match (the whole match when the pattern has no group), or null. */
	public static String extractGroup(String text, String regex) {
		if (text == null)
			return null;
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find())
			return null;
		// A pattern like "(%file%)" yields its group, one without groups the whole match.
		return m.groupCount() >= 1 ? m.group(1) : m.group();
	}

	/** All texts matching the regular expression, in order. */
	public static Vector<String> findAll(String text, String regex) {
		// Never null: a null text gives an empty vector.
		Vector<String> result = new Vector<String>(0);
		if (text == null)
			return result;
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find())
			result.addElement(m.group());
		return result;
	}

	public static Vector<String> findMatches(String text, String regex) {
		return findAll(text, regex);
	}

	public static Vector<String> splitByPattern(String text, String regex) {
		return findAll(text, regex);
	}

	/** The delimiters (matches of the regular expression) the text would be split at, in order. */
	public static Vector<String> splitWithDelimiters(String text, String regex) {
		return findAll(text, regex);
	}

	/**
	 * Splits the text into its lines (at \n, \r\n or \r); a line break at the end ends the last
	 * line and adds no empty one. The encoding names the text's charset and does not change the
	 * result.
	 */
	public static String[] splitLines(String text, String encoding) {
		if (text == null || text.isEmpty())
			return new String[0];
		// One final line break is dropped first, then limit -1 keeps inner empty lines: "a\n\nb\n"
		// gives ["a", "", "b"], and "\n" alone gives one empty line. \r\n is listed first so it
		// counts as one break.
		return text.replaceFirst("(\r\n|\r|\n)\\z", "").split("\r\n|\r|\n", -1);
	}

	/** Cuts the text into pieces of the length (the last may be shorter). */
	public static String[] splitByLength(String text, int length) {
		// Rounds up: 10 characters at length 4 give 3 pieces of 4, 4 and 2; an empty text gives
		// none.
		int n = (text.length() + length - 1) / length;
		String[] parts = new String[n];
		for (int i = 0; i < n; i++)
			parts[i] = text.substring(i * length, Math.min(text.length(), (i + 1) * length));
		return parts;
	}

	public static <T> Vector<T> toVector(T[] items) {
		Vector<T> result = new Vector<T>(items != null ? items.length : 0);
		if (items != null)
			for (T item : items)
				result.addElement(item);
		return result;
	}

	// ---------------------------------------------------------------- joining and tables

	public static String join(Object[] items, String separator) {
		return join(items, separator, -1);
	}

	/** Joins the items; with maxItems of 0 or more, at most that many items, followed by "..." when some are left out. */
	public static String join(Object[] items, String separator, int maxItems) {
		if (items == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// A negative maxItems means all items. E.g. [a, b, c] with "," and 2 gives "a,b,..."; with
		// 0 just "...".
		int n = maxItems >= 0 ? Math.min(maxItems, items.length) : items.length;
		for (int i = 0; i < n; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(items[i]);
		}
		if (n < items.length)
			sb.append(n > 0 ? separator : "").append("...");
		return sb.toString();
	}

	/** The rows as text columns, each as wide as its widest cell plus the gap, filled with the fill character. */
	public static String formatTable(Object[][] rows, int gap, char fill) {
		return table(rows, gap, fill, LINE_SEPARATOR);
	}

	public static String formatTable(Object[][] rows, int gap) {
		return table(rows, gap, ' ', LINE_SEPARATOR);
	}

	/** The rows (each an Object[]) as text columns, see {@link #formatTable(Object[][], int)}. */
	public static String formatRows(Vector rows, int gap) {
		// Each element must be an Object[] or null; another type makes toArray throw
		// ArrayStoreException.
		return table((Object[][]) rows.toArray(new Object[rows.size()][]), gap, ' ', LINE_SEPARATOR);
	}

	/** The rows as text columns ending each line with the separator (null: {@link #LINE_SEPARATOR}). */
	public static String toTable(Object[][] rows, int gap, String lineSeparator) {
		return table(rows, gap, ' ', lineSeparator != null ? lineSeparator : LINE_SEPARATOR);
	}

	/**
	 * The rows as tab-separated text, as a spreadsheet takes it from the clipboard: the cells of a
	 * row joined by a tab, each row ending with the separator (null: {@link #LINE_SEPARATOR}). No
	 * cell is padded, so the gap is not used.
	 */
	public static String toTabularText(Object[][] rows, int gap, String lineSeparator) {
		StringBuilder sb = new StringBuilder();
		// A null row gives an empty line; null cells print as "null".
		for (Object[] row : rows)
			sb.append(join(row, "\t")).append(lineSeparator != null ? lineSeparator : LINE_SEPARATOR);
		return sb.toString();
	}

	private static String table(Object[][] rows, int gap, char fill, String lineSeparator) {
		int columns = 0;
		// Rows may differ in length or be null; a null row becomes an empty line.
		for (Object[] row : rows)
			columns = Math.max(columns, row != null ? row.length : 0);
		int[] widths = new int[columns];
		for (Object[] row : rows)
			for (int c = 0; row != null && c < row.length; c++)
				widths[c] = Math.max(widths[c], String.valueOf(row[c]).length());
		StringBuilder sb = new StringBuilder();
		for (Object[] row : rows) {
			for (int c = 0; row != null && c < row.length; c++) {
				String cell = String.valueOf(row[c]);
				sb.append(cell);
				// The last cell of a row gets no padding, so lines carry no trailing fill. E.g.
				// width 5 and gap 2: "ab" is followed by 5 fill characters.
				if (c < row.length - 1)
					sb.append(StringUtils.repeat(fill, widths[c] - cell.length() + gap));
			}
			sb.append(lineSeparator);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- replacing in strings

	/** Replaces every match of the regular expression by the literal replacement. */
	public static String replace(String text, String regex, String replacement) {
		if (text == null)
			return null;
		// quoteReplacement makes $ and \ literal; a null replacement inserts the text "null".
		return Pattern.compile(regex).matcher(text).replaceAll(Matcher.quoteReplacement(replacement != null ? replacement : "null"));
	}

	public static String replaceAll(String text, String regex, String replacement) {
		return replace(text, regex, replacement);
	}

	public static String replaceToken(String text, String regex, String replacement) {
		return replace(text, regex, replacement);
	}

	public static String replaceTokens(String text, String regex, String replacement) {
		return replace(text, regex, replacement);
	}

	public static String replacePlaceholder(String text, String regex, String replacement) {
		return replace(text, regex, replacement);
	}

	public static String replaceVariable(String text, String regex, String replacement) {
		return replace(text, regex, replacement);
	}

	/** Replaces the matches of each regular expression by the replacement at the same index. */
	public static String replaceTokens(String text, String[] regexes, String[] replacements) {
		// Runs in order, each on the previous result, so a later pattern can match text inserted
		// earlier; replacements needs at least as many elements as regexes.
		for (int i = 0; i < regexes.length; i++)
			text = replace(text, regexes[i], replacements[i]);
		return text;
	}

	public static String replacePlaceholders(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	public static String replacePatterns(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	public static String replaceWithRegexes(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	public static String replaceWithArgs(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	public static String replaceArguments(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	public static String substitute(String text, String[] regexes, String[] replacements) {
		return replaceTokens(text, regexes, replacements);
	}

	/** Removes every occurrence of the literal text. */
	public static String remove(String text, String remove) {
		// Follows commons-lang: a null text gives null, a null or empty remove leaves the text as
		// is.
		return StringUtils.remove(text, remove);
	}

	/** Removes every match of the filter (a regular expression, e.g. {@link #DEFAULT_FILTER}). */
	public static String filter(String text, String filter) {
		return replace(text, filter, "");
	}

	/** Trims the text and reduces each run of whitespace to one space. */
	public static String normalize(String text) {
		// \s matches ASCII whitespace only, so non-breaking spaces inside stay.
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}

	/** The text without HTML tags, normalized (see {@link #normalize(String)}). */
	public static String normalizeText(String text) {
		return normalize(stripHtml(text));
	}

	/** The text of a tooltip as a label text (without HTML, normalized). */
	public static String toLabelText(String text) {
		return normalizeText(text);
	}

	/** The text of a tooltip as a status text (without HTML, normalized). */
	public static String toStatusText(String text) {
		return normalizeText(text);
	}

	/** The text without HTML tags. */
	public static String stripHtml(String text) {
		// Drops anything from a "<" to the next ">", also in plain text: "a < b > c" gives "a  c".
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}

	/** The text without the html and strike tags. */
	public static String stripStrikeTags(String text) {
		// Case-insensitive, opening and closing forms; tags with attributes stay.
		return text == null ? null : text.replaceAll("(?i)</?(html|strike)>", "");
	}

	// ---------------------------------------------------------------- replacing in buffers

	/** Replaces every occurrence of the literal text in the buffer. */
	public static void replace(StringBuffer buffer, String search, String replacement) {
		// An empty search is ignored, since it would match at every position.
		if (search == null || search.isEmpty())
			return;
		int i = buffer.indexOf(search);
		while (i >= 0) {
			buffer.replace(i, i + search.length(), replacement);
			// The search resumes after the inserted text, so a replacement containing the search
			// is not replaced again: "a" by "aa" in "ab" gives "aab".
			i = buffer.indexOf(search, i + replacement.length());
		}
	}

	public static void replaceInBuffer(StringBuffer buffer, String search, String replacement) {
		replace(buffer, search, replacement);
	}

	public static void replaceText(StringBuffer buffer, String search, String replacement) {
		replace(buffer, search, replacement);
	}

	/** Masks the literal text in the buffer with the mask text. */
	public static void maskIn(StringBuffer buffer, String search, String mask) {
		replace(buffer, search, mask);
	}

	/** The characters with every occurrence of the old jar name replaced by the new one. */
	public static char[] replaceJarName(char[] text, String oldName, String newName) {
		// Literal replacement of every occurrence, not a regular expression.
		return new String(text).replace(oldName, newName).toCharArray();
	}

	// ---------------------------------------------------------------- encoded constants

	/**
	 * Encoded texts are not opened by this module: always throws.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public static String decode(String text, String encoding) {
		throw new UnsupportedOperationException("Decoding is not available");
	}

	/**
	 * Encoded texts are not opened by this module: always throws.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public static String convertEncoding(String text, String encoding) {
		throw new UnsupportedOperationException("Encoding conversion is not available");
	}
}
