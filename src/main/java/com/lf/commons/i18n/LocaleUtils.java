/*
 * Static helpers for finding and choosing locales. They read locale codes from directory entries,
 * jar file names and CommonsLocalization service providers, widen a locale with equivalent
 * language codes from the language registry, pick one locale from a supported list, and read
 * translation annotations. Most helpers catch their own exceptions and return an empty or partial
 * Vector or null instead of failing. A few small Swing helpers set wait cursors, border titles and
 * locale flag icons.
 */
package com.lf.commons.i18n;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.spi.CommonsLocalization;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.ui.IconCache;
import com.lf.vfslib.net.VFSFileSystemManager;

import jakarta.servlet.http.HttpServletRequest;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileObject;

public class LocaleUtils {

	public LocaleUtils() throws InstantiationException {
		super();
		if (!Beans.isDesignTime()) {throw new InstantiationException("Do not use this constructor!");}
	}

	/** file names must be valid locale codes */
	public static Vector listValidLocaleFiles(FileObject dir) {
		// A child is kept only when LocaleId.of accepts its base name; a failure listing the
		// directory yields an empty Vector.
		if (dir == null) {throw new NullPointerException();}
		Vector v = new Vector(1);
		try {
			FileObject files[] = dir.getChildren();
			for (FileObject file : files) {
				// accept valid LocaleIds only:
				String localeName = file.getName().getBaseName();
				try {
					LocaleId localeId = LocaleId.of(localeName);
					v.addElement(file);
				}
				catch (Exception ex) {
				}
			}
		}
		catch (Exception ex) {
		}
		return v;
	}

	/**
	 * Same scan as listValidLocaleFiles, but collects the parsed LocaleId objects rather than the
	 * files.
	 */
	public static Vector listLocaleFiles(FileObject dir) {
		if (dir == null) {throw new NullPointerException();}
		Vector v = new Vector(1);
		try {
			FileObject files[] = dir.getChildren();
			for (FileObject file : files) {
				String localeName = file.getName().getBaseName();
				try {
					LocaleId localeId = LocaleId.of(localeName);
					v.addElement(localeId);
				}
				catch (Exception ex) {
				}
			}
		}
		catch (Exception ex) {
		}
		return v;
	}

	/** Returns the locale with its language part replaced by each equivalent language code. */
	public static Vector fallbackLocales(LocaleId locale) {
		if (locale == null) {throw new NullPointerException();}
		Vector locales = new Vector(1);
		// The given locale itself is never added, only variants whose leading language code is
		// swapped. A two-letter code is replaced by each name the registry lists for it; a
		// three-letter code is replaced by its registry code, then by its alternate names. If the
		// registry gives en for eng, eng_US yields en_US. Any failure returns what was collected
		// so far.
		try {
			LanguageRegistry table = (LanguageRegistry)LocalizationFactory.getInstance().request(LocalizationFactory.TEXT_HANDLER_KEY);
			String language = locale.getLanguageCode();
			if (language.length() == 2) {
				String[] codes = table.getNamesByCode(language);
				if (codes != null) {
					for (String code : codes) {
						locales.addElement(LocaleId.of(locale.toString().replaceFirst("(^" + language + ")", code)));
					}
				}
			}
			else if (language.length() == 3) {
				String code = table.getCodeForName(language);
				if (code != null) {
					locales.addElement(LocaleId.of(locale.toString().replaceFirst("(^" + language + ")", code)));
				}
				String[] codes = table.getAlternateNames(language);
				if (codes != null) {
					for (String synonym : codes) {
						locales.addElement(LocaleId.of(locale.toString().replaceFirst("(^" + language + ")", synonym)));
					}
				}
			}
		}
		catch (Exception ex) {
		}
		return locales;
	}

	/** Returns the unique valid locales found in the given Jar File Paths. */
	public static Vector localesFromJarPaths(Vector urls) {
		if (urls == null) {throw new NullPointerException();}
		Vector locales = new Vector(0);
		try {
			int size = urls.size();
			for (int i = 0; i < size; i++) {
				String url = (String)urls.elementAt(i);
				// Strips a trailing -major.minor.patch.jar, then everything up to the last hyphen:
				// commons-eng_US-1.6.1.jar becomes commons-eng_US, then eng_US. The class [\\.]
				// matches a dot or a backslash. A non-String element stops the scan through the
				// outer catch.
				url = new File(url).getName().replaceFirst("(-[0-9]+[\\\\.][0-9]+[\\\\.][0-9]+[\\\\.]jar$)", "").replaceFirst("(^.*-)", "");
				try {
					LocaleId locale = LocaleId.of(url);
					// Duplicates are dropped by LocaleId equality, keeping first-seen order.
					if (!locales.contains(locale)) {
						locales.addElement(locale);
					}
				}
				catch (Exception ex) {
				}
			}
		}
		catch (Exception ex) {
		}
		return locales;
	}

	/** Returns the Jar File Paths whose names carry a valid locale. */
	public static Vector filterLocaleJarPaths(Vector urls) {
		if (urls == null) {throw new NullPointerException();}
		Vector paths = new Vector(0);
		try {
			int size = urls.size();
			for (int i = 0; i < size; i++) {
				String url = (String)urls.elementAt(i);
				// Same name reduction as localesFromJarPaths, but the original path is kept and
				// duplicates are not removed.
				url = new File(url).getName().replaceFirst("(-[0-9]+[\\\\.][0-9]+[\\\\.][0-9]+[\\\\.]jar$)", "").replaceFirst("(^.*-)", "");
				try {
					LocaleId locale = LocaleId.of(url);
					paths.addElement(urls.elementAt(i));
				}
				catch (Exception ex) {
				}
			}
		}
		catch (Exception ex) {
		}
		return paths;
	}

	/** Returns the Jar File Paths with a specific Locale. */
	public static Vector filterJarPathsByLocale(Vector urls, LocaleId locale) {
		if (urls == null || locale == null) {throw new NullPointerException();}
		Vector paths = new Vector(0);
		try {
			// The pattern is anchored at both ends, so replaceFirst empties the name only when the
			// whole file name matches. digester-help-ger_DE-1.6.1.jar matches for ger_DE, because
			// ^.* absorbs any prefix.
			String filter = "(^.*-" + locale.toString() + "-[0-9]+[\\\\.][0-9]+[\\\\.][0-9]+[\\\\.]jar$)";
			int size = urls.size();
			for (int i = 0; i < size; i++) {
				String url = (String)urls.elementAt(i);
				url = new File(url).getName().replaceFirst(filter, "");
				if (url.isEmpty()) {
					paths.addElement(urls.elementAt(i));
				}
			}
		}
		catch (Exception ex) {
		}
		return paths;
	}

	/** Returns top-level localization FileObject folder. */
	public static FileObject localizationFolder(String packagePathToFile, LocaleId locale, Object obj) {
		if (packagePathToFile == null || locale == null || obj == null) {throw new NullPointerException();}
		FileObject locFolder = null;
		// Package dots become slashes: com.x.loc with eng_US gives /com/x/loc/eng_US/.
		String relPathToLocale = "/" + packagePathToFile.replaceAll("([\\.])", "/") + "/" + locale + "/";
		// NORMAL file system:
		try {
			VFSFileSystemManager manager = CommonsCore.getFileSystemManager();
			// get base URL:
			final String className = "CommonsLocalization_" + locale + ".class";
			// If the class resource is missing, getResource returns null and toString throws,
			// sending control to the service-loader search below.
			String url = obj.getClass().getResource(relPathToLocale + className).toString();
			// resolve localization folder:
			locFolder = manager.resolveFile(url.substring(0, url.length() - className.length() - 1));
		}
		catch (Exception ex) {
			// JAR:
			try {
				// Looks for a provider whose class name starts with the package path and whose
				// locale name equals the locale, and resolves the folder from that provider's
				// class. If none matches or this fails, null is returned.
				ServiceLoader<CommonsLocalization> services = ServiceLoader.load(CommonsLocalization.class, obj.getClass().getClassLoader());
				Iterator<CommonsLocalization> it = services.iterator();
				while (it.hasNext()) {
					CommonsLocalization cl = it.next();
					// verify path and locale:
					if (cl.getClass().getName().startsWith(packagePathToFile) && locale.toString().equals(cl.getLocaleName())) {
						VFSFileSystemManager manager = CommonsCore.getFileSystemManager();
						// get base URL:
						final String className = "CommonsLocalization_" + locale + ".class";
						String url = Objects.requireNonNull(cl.getClass().getResource(relPathToLocale + className)).toString();
						// resolve localization folder:
						locFolder = manager.resolveFile(url.substring(0, url.length() - className.length() - 1));
						break;
					}
				}
			}
			catch (Exception exc) {
			}
		}
		return locFolder;
	}

	/** Returns all locales for which a localization exists. */
	public static Vector availableLocales(String packageName, Object obj, boolean addFallbacks) {

		if (packageName == null || obj == null) {throw new NullPointerException();}
		Vector locales = new Vector(0);

		// add base locale:
		try {
			// Providers are matched by a plain prefix of their class name, and each locale is
			// added once.
			ServiceLoader<CommonsLocalization> services = ServiceLoader.load(CommonsLocalization.class, obj.getClass().getClassLoader());
			Iterator<CommonsLocalization> it = services.iterator();
			while (it.hasNext()) {
				CommonsLocalization cl = it.next();
				// verify path:
				if (cl.getClass().getName().startsWith(packageName)) {
					LocaleId localeId = LocaleId.of(cl.getLocaleName());
					if (!locales.contains(localeId)) {
						locales.addElement(localeId);
					}
				}
			}
		}
		catch (Exception ex) {
			// A failing provider ends the scan but keeps the locales already found.
			CommonsCore.logException(ex);
		}

		// add fallbacks:
		if (addFallbacks) {
			try {
				// size is read once, so only provider locales are expanded, not the fallbacks
				// appended during the loop.
				int size = locales.size();
				for (int i = 0; i < size; i++) {
					Vector fallbackLocales = LocaleUtils.fallbackLocales((LocaleId)locales.elementAt(i));
					int fallbackSize = fallbackLocales.size();
					for (int f = 0; f < fallbackSize; f++) {
						LocaleId localeId = (LocaleId)fallbackLocales.elementAt(f);
						if (!locales.contains(localeId)) {
							locales.addElement(localeId);
						}
					}
				}
			}
			catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}

		return locales;
	}

	public static String getAnnotationValue(Class classObj, String key) {

		if (classObj == null) {throw new NullPointerException("Localization target must not be null");}

		String value = null;

		try {
			// Only the annotation on the public no-argument constructor is read. A class without
			// one throws NoSuchMethodException, which is logged, and null is returned.
			Translations tAnnotation =
				(Translations)classObj.getConstructor().getAnnotation(Translations.class);
			if (tAnnotation != null) {
				TranslationEntry[] translations = getEntries(tAnnotation);
				for (TranslationEntry te : translations) {
					// The first entry with a matching key wins; a null key matches nothing.
					if (te.key().equals(key)) {
						value = getEntryValue(te);
						break;
					}
				}
			}
		}
		catch (Exception ex) {
			CommonsCore.logException(ex);
		}

		// return null if no Translation annotation was found or key wasn't found:
		return value;
	}

	/** The entries of a Translations annotation, given as entries={...} and/or value={...}. */
	public static TranslationEntry[] getEntries(Translations translations) {
		TranslationEntry[] entries = translations.entries();
		TranslationEntry[] values = translations.value();
		// When one side is empty the other array is returned as is; otherwise entries come first,
		// then values.
		if (values.length == 0) {return entries;}
		if (entries.length == 0) {return values;}
		TranslationEntry[] all = Arrays.copyOf(entries, entries.length + values.length);
		System.arraycopy(values, 0, all, entries.length, values.length);
		return all;
	}

	/** The value of a TranslationEntry, given as value, text, default_ or defaultText. */
	public static String getEntryValue(TranslationEntry entry) {
		// The first non-empty attribute wins, in this order, so value overrides text, default_ and
		// defaultText.
		for (String value : new String[] {entry.value(), entry.text(), entry.default_(), entry.defaultText()}) {
			if (!value.isEmpty()) {return value;}
		}
		return "";
	}

	/** Shows the wait cursor on a component while busy, and the default cursor afterwards. */
	public static void setWaitCursor(Component component, boolean wait) {
		setWaitCursor(component, wait, Cursor.getDefaultCursor());
	}

	/** Shows the wait cursor on a component while busy, and the given cursor afterwards. */
	public static void setWaitCursor(Component component, boolean wait, Cursor cursor) {
		// A null component is ignored.
		if (component == null) {return;}
		component.setCursor(wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : cursor);
	}

	public static LocaleId chooseLocale(Vector list, LocaleId defaultLocale) {

		if (list == null) {throw new NullPointerException("Supported locales must not be null");}

		// Preference order is the JVM default locale if supported, then defaultLocale if listed,
		// then the first element; an empty list gives null. With list [ger_DE, eng_US], JVM
		// default fr_FR and defaultLocale eng_US, the result is eng_US.
		LocaleId selectedLocale = null;
		try {
			LocaleId l = LocaleId.of(Locale.getDefault().toString());
			if (list.contains(l)) {
				selectedLocale = l;
			}
		}
		catch (Exception ex) {
		}

		// check default locale:
		if (selectedLocale == null) {
			if (list.contains(defaultLocale)) {
				selectedLocale = defaultLocale;
			}
			else {
				// get first element:
				if (!list.isEmpty()) {
					selectedLocale = (LocaleId)list.elementAt(0);
				}
			}
		}

		return selectedLocale;
	}

	public static LocaleId chooseRequestLocale(HttpServletRequest hsRequest, Vector list, LocaleId defaultLocale) {

		if (list == null) {throw new NullPointerException("Supported locales must not be null");}

		// Same order as chooseLocale, with the request locale first; a null request or unparsable
		// locale falls through to the defaults.
		LocaleId selectedLocale = null;
		try {
			LocaleId l = LocaleId.of(hsRequest.getLocale().toString());
			if (list.contains(l)) {
				selectedLocale = l;
			}
		}
		catch (Exception ex) {
		}

		// check default locale:
		if (selectedLocale == null) {
			if (list.contains(defaultLocale)) {
				selectedLocale = defaultLocale;
			}
			else {
				// get first element:
				if (!list.isEmpty()) {
					selectedLocale = (LocaleId)list.elementAt(0);
				}
			}
		}

		return selectedLocale;
	}

	/**
	 * Sorts a list of strings and joins it into a delimited string.
	 * @param v vector containing List elements
	 * @param delimiter Delimiter to join elements.
	 */
	public static String join(Vector v, String delimiter) {
		StringBuilder sBuffer = new StringBuilder(0);
		// Sorts the caller's Vector in place, so elements must be mutually comparable. [b, a, c]
		// with ", " gives "a, b, c"; an empty Vector gives the empty string.
		Collections.sort(v);
		int size = v.size();

		for (int i = 0; i < size; i++) {
			sBuffer.append(v.elementAt(i));
			if (i + 1 < size) {
				sBuffer.append(delimiter);
			}
		}
		return sBuffer.toString();
	}

	public static ImageIcon localeIcon(LocaleId locale) {
		// requireNonNull turns a missing URL into an exception caught here, so a null locale,
		// missing flag resource or failed icon load gives null.
		try {return IconCache.getIcon(Objects.requireNonNull(localeIconUrl(locale)).toString());}
		catch (Exception ex) {
			return null;
		}
	}

	public static URL localeIconUrl(LocaleId locale) {
		// This call sits outside the try, so a null locale throws NullPointerException here.
		String flagName = locale.getFlagName();
		try {
			// flag image resource next to ResourceLocator:
			String imageName = flagName.toLowerCase() + "_16.png";
			return ResourceLocator.class.getResource(imageName);
		}
		catch (Exception ex) {
		}
		return null;
	}

	public static boolean isCharsetSupported(String encoding) {
		try {
			// Decoding an empty array still validates the charset name; an unknown name or null
			// encoding throws, giving false.
			new String(new byte[] {}, encoding);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	public static void setBorderTitle(JComponent component, String title) {
		try {
			// border must be a titled one:
			TitledBorder titledBorder = (TitledBorder)component.getBorder();
			titledBorder.setTitle(title);
		}
		catch (Exception ex) {
		}
	}

	public static void main(String[] args) {
		Vector V = new Vector(0);
		V.addElement("C:\\Temp\\commons-1.6.1.jar");
		V.addElement("C:\\Temp\\commons-eng_US-1.6.1.jar");
		V.addElement("C:\\Temp\\commons-ger_DE-1.6.1.jar");
		V.addElement("C:\\Temp\\digester-1.6.1.jar");
		V.addElement("C:\\Temp\\digester-eng_US-1.6.1.jar");
		V.addElement("C:\\Temp\\digester-ger_DE-1.6.1.jar");
		V.addElement("C:\\Temp\\digester-help-ger_DE-1.6.1.jar");

		// Only commons-eng_US-1.6.1.jar and digester-eng_US-1.6.1.jar match the anchored eng_US
		// pattern.
		Vector U = LocaleUtils.filterJarPathsByLocale(V, LocaleId.of("eng_US"));
		Iterator   it = U.iterator();
		while (it.hasNext()) {System.out.println((String)it.next());}
		System.out.println();

		// Keeps the paths whose name part after the last hyphen parses as a LocaleId.
		U = LocaleUtils.filterLocaleJarPaths(V);
		it = U.iterator();
		while (it.hasNext()) {System.out.println((String)it.next());}
		System.out.println();
	}

}
