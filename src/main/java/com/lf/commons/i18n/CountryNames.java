package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Class handling countries names. <br>
 * When instantiated the default (see {@link CommonsCore#getDefaultLocale() } as for
 * reference for this) is established and list of all countries and their iso codes
 * including their names in the default locale is read into memory.<br>
 * Names in any other locale (except default one) are read on demand and kept in cache for later usage.
 * <p>
 * 
 */
public class CountryNames {
	/**
	 * Lookup table.
	 */
	protected Hashtable countryNames;
	/**
	 * Lookup table by names. Used by {@link #getCountryCode(String, LocaleId)} in order to determine country code by it's name
	 * in default locale.
	 */
	protected Hashtable codesByName;

	/**
	 * Lookup cache of country names
	 */
	protected Hashtable localeCaches;

	/**
	 * Default locale
	 */
	protected LocaleId defaultLocale;

	/**
	 * Creates new instance of <code>CountryNames</code>.
	 * 
	 */
	public CountryNames() {
		super();
		loadCountries();
	}

	/**
	 * Used by all constructors
	 */
	protected void loadCountries() {
		// The default locale is fixed when the object is created; later changes to the core locale
		// are not picked up.
		CommonsCore core = CommonsCore.getInstance();
		defaultLocale = core.getDefaultLocale();
		int id = 1;
		countryNames = new Hashtable(0);
		boolean finished = false;
		Configuration config;

		String strCountryName = null;
		String strCountryCode = null;
		try {
			config = new Configuration();
			config.read(CommonsCore.class.getResourceAsStream("i18n/" + defaultLocale + "/countries.conf"));
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			// Without the default locale file the object cannot work, so construction fails.
			throw new RuntimeException("Resource file could not be imported!");
		}

		// Entries are numbered from 1 and read until the first missing id; a gap, for example a
		// missing COUNTRY_5, drops every entry after it.
		while (!finished) {
			try {
				strCountryName = (String) config.getObject("COUNTRY_" + id + "_NAME", String.class.getName());
				strCountryCode = (String) config.getObject("COUNTRY_" + id + "_ISO3166-1", String.class.getName());
			} catch (Exception ex) {
				finished = true;
				continue;
			}
			try {
				// Hashtable rejects null keys and values, so an entry missing its code or name
				// ends up here.
				countryNames.put(strCountryCode, strCountryName);
			} catch (Exception ex) {
				throw new RuntimeException("Country data could not be stored into cache!");
			}
			id++;
		}

	}

	/**
	 * Just in case :-)
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (countryNames != null) {
			countryNames.clear();
		}
		if (codesByName != null) {
			codesByName.clear();
		}
		if (localeCaches != null) {
			for (Enumeration e = localeCaches.keys(); e.hasMoreElements();) {
				((Hashtable) localeCaches.get(e.nextElement())).clear();
			}
			localeCaches.clear();
		}
	}

	/**
	 * Returns country name in specified locale by <code>ISO 3166-1</code> country code.
	 * 
	 * @param countryCode
	 *            <code>ISO 3166-1</code> country code
	 * @param locale
	 *            story locale or <code>null</code> for default one.
	 * @return country name in locale or <code>null</code> if none country with entered code is available in specified locale.
	 */
	public String getCountryName(String countryCode, LocaleId locale) {
		Hashtable localeCountries = null;
		String out = null;

		if (locale != null && !locale.equals(defaultLocale)) {
			try {
				// localeCaches starts as null; the NullPointerException here creates it lazily.
				localeCountries = (Hashtable) localeCaches.get(locale);
			} catch (Exception e) {
				// In case of null pointer exception.
				localeCaches = new Hashtable(0);
			}
			try {
				// A null localeCountries means a cache miss, and the NullPointerException triggers
				// loading the locale.
				out = (String) localeCountries.get(countryCode);
			} catch (NullPointerException e) {
				if (localeCountries == null) {
					localeCountries = loadLocaleCountries(locale);
				}
				if (localeCountries == null) {
					return null;
				}
				out = (String) localeCountries.get(countryCode);
			}
		} else {
			out = (String) countryNames.get(countryCode);
		}
		return out;
	}

	/**
	 * Loads countries in specified locale and puts loaded in cache. It's assumed that this call is used for countries not in
	 * default locale. Therefore there's no checking for default locale.
	 * 
	 * @param locale
	 *            locale to read countries.
	 * @return <tt>Hashtable</tt> or <tt>null</tt> if no countries available for specified locale
	 */
	protected Hashtable loadLocaleCountries(LocaleId locale) {
		int id = 1;
		Hashtable<String, String> localCountries;
		Configuration config = new Configuration();

		Vector fallbacks = LocaleUtils.fallbackLocales(locale);
		int fallbackSize = fallbacks.size();
		int loadedFallback = -1;

		boolean finished = false;

		String strCountryName = null;
		String strCountryCode = null;
		try {
			String prefix = "i18n/" + locale.toString();
			config.read(CommonsCore.class.getResourceAsStream(prefix + "/countries.conf"));
		} catch (Exception ex) {
			// Just skip exception.
		}

		// if locale file not found, try a fallback.
		if (config.getCache().isEmpty()) {
			for (int i = 0; i < fallbackSize; i++) {
				try {
					String prefix = "i18n/" + ((LocaleId) fallbacks.elementAt(i)).toString();
					config.read(CommonsCore.class.getResourceAsStream(prefix + "/countries.conf"));
					loadedFallback = i;
					break;
				} catch (Exception e) {
					// try the next fallback.
				}
			}
		}

		if (config.getCache().isEmpty()) {
			return null;
		}

		localCountries = new Hashtable<>(0);

		while (!finished) {
			try {
				strCountryCode = (String) config.getObject("COUNTRY_" + id + "_ISO3166-1", String.class.getName());
				strCountryName = (String) config.getObject("COUNTRY_" + id + "_NAME", String.class.getName());
			} catch (Exception ex) {
				finished = true;
				continue;
			}
			localCountries.put(strCountryCode, strCountryName);
			id++;
		}

		// One table is cached under the locale and, when a fallback file was read, under that
		// fallback, so those locales share this data.
		localeCaches.put(locale, localCountries);
		if (loadedFallback >= 0) {
			localeCaches.put(fallbacks.elementAt(loadedFallback), localCountries);
		}
		return localCountries;
	}

	/**
	 * Returns country code by it's name in a specified locale. The code is <code>ISO 3166-1</code>.
	 * 
	 * @param countryName
	 *            country's name in locale.
	 * @param locale
	 *            story locale or <code>null</code> for default one.
	 * @return country code or <code>null</code> if none country with entered name is available in specified locale.
	 */
	public String getCountryCode(String countryName, LocaleId locale) {
		Hashtable localeCountries = null;
		String out = null;
		if (locale != null && !locale.equals(defaultLocale)) {
			if (countryName == null) {
				throw new NullPointerException();
			}
			try {
				localeCountries = (Hashtable) localeCaches.get(locale);
			} catch (Exception e) {
				// In case of null pointer exception.
				localeCaches = new Hashtable(0);
			}
			if (localeCountries == null) {
				localeCountries = loadLocaleCountries(locale);
			}
			if (localeCountries == null) {
				return null;
			}

			for (Enumeration e = localeCountries.keys(); e.hasMoreElements();) {
				out = (String) e.nextElement();
				// Only two-letter codes count; when two names are equal, the first one found in
				// hash order wins.
				if (out.length() != 2) {
					out = null;
					continue;
				}
				if (countryName.equals((String) localeCountries.get(out))) {
					break;
				} else {
					out = null;
				}
			}
		} else {
			try {
				// codesByName is built on first use from the default table; if two countries share
				// a name, the last one put wins.
				out = (String) codesByName.get(countryName);
			} catch (Exception e) {
				// In case of null pointer exception.
				if (codesByName == null) {
					codesByName = new Hashtable(0);
					for (Enumeration en = countryNames.keys(); en.hasMoreElements();) {
						out = (String) en.nextElement();
						String name = (String) countryNames.get(out);
						codesByName.put(name, out);
					}
				}
				out = (String) codesByName.get(countryName);
			}
		}
		return out;
	}

	/**
	 * Returns names of all countries in locale.
	 * 
	 * @param locale
	 *            story locale or <code>null</code> for default one.
	 * @return vector of country names in locale.
	 */
	public Vector getCountryNames(LocaleId locale) {
		Hashtable localeCountries = null;
		Vector out = new Vector(0);
		if (locale != null && !locale.equals(defaultLocale)) {

			try {
				localeCountries = (Hashtable) localeCaches.get(locale);
			} catch (Exception e) {
				// In case of null pointer exception.
				localeCaches = new Hashtable(0);
			}
			if (localeCountries == null) {
				localeCountries = loadLocaleCountries(locale);
			}
			if (localeCountries == null) {
				return out;
			}
			// Iteration goes over the default locale's codes, so countries found only in the other
			// locale are left out.
			for (Enumeration e = countryNames.keys(); e.hasMoreElements();) {
				String s = (String) localeCountries.get(e.nextElement());
				if (s == null) {
					continue;
				}
				out.addElement(s);
			}
		} else {
			for (Enumeration e = countryNames.elements(); e.hasMoreElements();) {
				out.addElement((String) e.nextElement());
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns country codes.
	 * 
	 * @return vector of <code>ISO 3166-1</code> country codes.
	 */
	public Vector getCountryCodes() {
		Vector out = new Vector(0);
		for (Enumeration e = countryNames.keys(); e.hasMoreElements();) {
			out.addElement((String) e.nextElement());
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns default locale.
	 * 
	 * @return default locale.
	 */
	public LocaleId getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Returns list of available locales' codes. Either official or all.
	 * 
	 * @param official
	 *            <tt>true</tt> for official or <tt>false</tt> for all
	 * @return vector of locales.
	 */
	public Vector getLocales(boolean official) {
		return com.lf.commons.core.CommonsCore.getInstance().getAvailableLocales(official);
	}

	/**
	 * A test method. Lists country names in German.
	 * 
	 * @param args
	 *            command-line parameters.
	 */
	public static void main(String[] args) {
		CountryNames cn = new CountryNames();
		Vector v = (Vector) cn.getCountryNames(LocaleId.fromString("ger_DE"));
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			System.out.println(s + "|" + s);
		}
		System.out.println();

	}

}
