/*
 * Pins down StringUtils2's pattern helpers. Patterns are regular expressions, while replacement
 * text is copied literally, so "$1" and the backslash in "C:\\x$1" survive unchanged. A match must
 * cover the whole string, a split keeps the matched tokens, and join cuts the list off after a
 * limit.
 */
package com.lf.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtils2Test {

	@Test
	void placeholdersAreRegexesAndReplacementsLiteral() {
		assertEquals("Copy C:\\x$1 to C:\\x$1", StringUtils2.replace("Copy %file% to %file%", "(%file%)", "C:\\x$1"));
		assertEquals("3 of 5", StringUtils2.replaceTokens("%a% of %b%", new String[] { "(%a%)", "(%b%)" }, new String[] { "3", "5" }));
		StringBuffer url = new StringBuffer("jdbc:x;password=a.b;password=a.b");
		// The StringBuffer overload edits the buffer in place and replaces every occurrence; the
		// dot in the pattern is a regex wildcard.
		StringUtils2.replace(url, "password=a.b", "password=***");
		assertEquals("jdbc:x;password=***;password=***", url.toString());
	}

	@Test
	void matchingAndFinding() {
		assertTrue(StringUtils2.matches("AWT-EventQueue-0", "(AWT[\\-]EventQueue[\\-][0-9]+)"));
		assertFalse(StringUtils2.matches("x AWT-EventQueue-0", "(AWT[\\-]EventQueue[\\-][0-9]+)"));
		assertFalse(StringUtils2.isValidRegex("(["));
		// The quoted tokens themselves are returned, so the semicolon inside "b;c" does not split
		// it.
		assertEquals(Arrays.asList("\"a\"", "\"b;c\""), StringUtils2.splitByPattern("\"a\";\"b;c\"", "([\"][^\"]*[\"])"));
		assertEquals("1a2b", StringUtils2.extractGroup("\t1a2b  name", "^([\t][0-9a-f]{4})").trim());
		// A limit of 2 keeps "a" and "b" and puts "..." in place of "c".
		assertEquals("a, b, ...", StringUtils2.join(new String[] { "a", "b", "c" }, ", ", 2));
	}
}
