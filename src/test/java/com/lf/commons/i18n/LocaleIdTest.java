/*
 * Checks LocaleId. It parses only the form of a lower-case language, an underscore, and an
 * upper-case country. Three-letter codes map to Java Locales and display names, and fallbacks
 * offer the other codes of the same language.
 */
package com.lf.commons.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LocaleIdTest {

	@Test
	void parsesOnlyLanguageUnderscoreCountry() {
		LocaleId id = LocaleId.parse("eng_US");
		assertEquals(new LocaleId("eng", "US"), id);
		assertEquals("eng_US", id.toString());
		assertEquals("de_DE", LocaleId.of("de_DE").toString());
		// Each of these is refused: no underscore, a hyphen, the wrong letter case, a four-letter
		// language, and the empty string.
		for (String bad : new String[] {"commons", "eng-US", "EN_us", "engl_US", ""})
			assertThrows(IllegalArgumentException.class, () -> LocaleId.fromString(bad), bad);
	}

	@Test
	void mapsThreeLetterCodesToJavaLocales() {
		// The three-letter codes ger and eng map to the two-letter Java languages de and en.
		assertEquals(new Locale("de", "DE"), LocaleId.toLocale(LocaleId.of("ger_DE")));
		assertEquals(new Locale("en", "US"), LocaleId.toLocale(LocaleId.of("eng_US")));
		assertEquals("English (United States)", LocaleId.getDisplayName(LocaleId.of("eng_US"), LocaleId.of("eng_US")));
		// A language Java cannot name yields null, not an exception.
		assertNull(LocaleId.getLocaleName(new Locale("qqq"), LocaleId.of("eng_US")));
	}

	@Test
	void fallbacksUseTheOtherCodesOfTheLanguage() {
		// The fallbacks of ger_DE hold the two-letter form and the other three-letter form, but
		// never the ID itself.
		Vector ger = LocaleId.getFallbacks(LocaleId.of("ger_DE"));
		assertTrue(ger.contains(LocaleId.of("de_DE")), ger.toString());
		assertTrue(ger.contains(LocaleId.of("deu_DE")), ger.toString());
		assertFalse(ger.contains(LocaleId.of("ger_DE")));
		assertTrue(LocaleId.getFallbacks(LocaleId.of("en_GB")).contains(LocaleId.of("eng_GB")));
		assertTrue(LocaleId.getFallbacks(LocaleId.of("eng_US")).contains(LocaleId.of("en_US")));
	}
}
