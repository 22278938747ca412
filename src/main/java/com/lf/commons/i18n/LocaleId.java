package com.lf.commons.i18n;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identifies a localization by its ISO 639 language code (two or three letters, e.g. "eng" or "en")
 * and its ISO 3166-1 country code (e.g. "US"). The text form is <code>language_COUNTRY</code>, e.g.
 * <code>eng_US</code>; it names the localization folders and the locale files.
 */
public class LocaleId implements Serializable, Comparable<LocaleId> {

	private static final long serialVersionUID = 1L;

	/** The text form: two or three lower case letters, '_', two upper case letters. */
	private static final Pattern LOCALE_PATTERN = Pattern.compile("([a-z]{2,3})_([A-Z]{2})");

	/** ISO 639-2/B (bibliographic) codes that the JDK knows only in their terminology form. */
	private static final String[][] BIBLIOGRAPHIC_CODES = {
		{"alb", "sq"}, {"arm", "hy"}, {"baq", "eu"}, {"bur", "my"}, {"chi", "zh"}, {"cze", "cs"},
		{"dut", "nl"}, {"fre", "fr"}, {"geo", "ka"}, {"ger", "de"}, {"gre", "el"}, {"ice", "is"},
		{"mac", "mk"}, {"mao", "mi"}, {"may", "ms"}, {"per", "fa"}, {"rum", "ro"}, {"slo", "sk"},
		{"tib", "bo"}, {"wel", "cy"}};

	/** Three-letter code => two-letter code, built on first use. */
	private static Hashtable<String, String> twoLetterCodes;

	private final String language;
	private final String country;

	/**
	 * @param language ISO 639 language code, two or three letters, e.g. "eng"
	 * @param country ISO 3166-1 alpha-2 country code, e.g. "US"
	 */
	public LocaleId(String language, String country) {
		// Both parts must be non-null; the pattern check below is done on the joined text, so
		// neither part can hold an extra '_'.
		if (language == null || country == null) {throw new NullPointerException();}
		// Unlike of(String), no trimming happens here, so " en" or "us" is rejected.
		if (!LOCALE_PATTERN.matcher(language + "_" + country).matches()) {
			throw new IllegalArgumentException("Invalid locale: " + language + "_" + country);
		}
		this.language = language;
		this.country = country;
	}

	/**
	 * Parses the text form <code>language_COUNTRY</code>, e.g. "eng_US".
	 * @throws IllegalArgumentException on any other text, NullPointerException on null
	 */
	public static LocaleId of(String text) {
		if (text == null) {throw new NullPointerException();}
		// Surrounding white space is dropped; the parts themselves must already have the right
		// case.
		Matcher m = LOCALE_PATTERN.matcher(text.trim());
		if (!m.matches()) {throw new IllegalArgumentException("Invalid locale: " + text);}
		return new LocaleId(m.group(1), m.group(2));
	}

	/** Same as {@link #of(String)}. */
	public static LocaleId fromString(String text) {
		return of(text);
	}

	/** Same as {@link #of(String)}. */
	public static LocaleId parse(String text) {
		return of(text);
	}

	/** Same as {@link #of(String)}. */
	public static LocaleId forName(String text) {
		return of(text);
	}

	public String getLanguageCode() {
		return language;
	}

	public String getCountryCode() {
		return country;
	}

	/** The name of the flag icon of this locale (its country code); the icon is <code>&lt;lower case name&gt;_16.png</code>. */
	public String getFlagName() {
		return country;
	}

	/** The two-letter ISO 639-1 code for a two- or three-letter code, or the code itself if none is known. */
	static synchronized String toTwoLetterCode(String code) {
		// Two-letter codes are returned as they are, without a lookup.
		if (code.length() == 2) {return code;}
		// The table is filled lazily on the first three-letter lookup; the method is synchronized
		// so two threads never build it at once.
		if (twoLetterCodes == null) {
			twoLetterCodes = new Hashtable<>();
			for (String iso1 : Locale.getISOLanguages()) {
				try {
					// getISO3Language throws for languages without a three-letter code; those are
					// skipped and get no entry.
					twoLetterCodes.put(new Locale(iso1).getISO3Language(), iso1);
				}
				catch (Exception ex) {
					// no three-letter code
				}
			}
			// Bibliographic codes are added last, so on any clash with a JDK code the pair from
			// the table wins. For example, "ger" maps to "de" and "eng" maps to "en".
			for (String[] pair : BIBLIOGRAPHIC_CODES) {twoLetterCodes.put(pair[0], pair[1]);}
		}
		String iso1 = twoLetterCodes.get(code);
		// An unknown three-letter code comes back unchanged, so the Locale then carries the
		// three-letter code.
		return iso1 != null ? iso1 : code;
	}

	/** The java.util.Locale of a locale id, with the language in its two-letter form where one exists. */
	public static Locale toLocale(LocaleId localeId) {
		// A null id stands for the JVM default locale, so a null inLocale in the methods below
		// means the default locale.
		if (localeId == null) {return Locale.getDefault();}
		return new Locale(toTwoLetterCode(localeId.language), localeId.country);
	}

	/** The name of a locale, e.g. "English (United States)", in the language of another locale. */
	public static String getDisplayName(LocaleId localeId, LocaleId inLocale) {
		return toLocale(localeId).getDisplayName(toLocale(inLocale));
	}

	/**
	 * The name of a locale's language (and country, if set) in the language of another locale.
	 * @return the name, or null if the language is not known
	 */
	public static String getLocaleName(Locale locale, LocaleId inLocale) {
		if (locale == null) {return null;}
		Locale l = new Locale(toTwoLetterCode(locale.getLanguage()), locale.getCountry());
		String languageName = l.getDisplayLanguage(toLocale(inLocale));
		// The JDK gives back the code itself, or "", when it has no name for a language; both
		// count as unknown.
		if (languageName.isEmpty() || languageName.equalsIgnoreCase(l.getLanguage())) {return null;}
		return l.getDisplayName(toLocale(inLocale));
	}

	/** Same as {@link #getLocaleName(Locale, LocaleId)} for a locale id. */
	public static String getLocaleName(LocaleId localeId, LocaleId inLocale) {
		return localeId == null ? null : getLocaleName(toLocale(localeId), inLocale);
	}

	/** The same locale under each equivalent language code (e.g. "de_DE" for "ger_DE"). */
	public static Vector getFallbacks(LocaleId localeId) {
		return getFallbackLocales(localeId);
	}

	/** The same locale under each equivalent language code (e.g. "de_DE" for "ger_DE"). */
	public static Vector getFallbackLocales(LocaleId localeId) {
		return LocaleUtils.fallbackLocales(localeId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {return true;}
		if (!(obj instanceof LocaleId)) {return false;}
		LocaleId other = (LocaleId) obj;
		// Both fields are non-null, because the constructor rejects null.
		return language.equals(other.language) && country.equals(other.country);
	}

	@Override
	public int hashCode() {
		// This is consistent with equals: equal ids have equal text forms.
		return toString().hashCode();
	}

	@Override
	public int compareTo(LocaleId other) {
		// This orders ids by their text form; "en_US" sorts before "eng_US" because '_' comes
		// before 'g'.
		return toString().compareTo(other.toString());
	}

	@Override
	public String toString() {
		return language + "_" + country;
	}
}
