/*
 * Command-line tool that scans classes on the class path for SQL statements, collects them in an
 * SQLConfiguration and merges them into the resource files named by -files. All the work happens
 * in the argument constructor. It parses and validates the options and sets the UI locale, then
 * selects and sorts class names by regex and calls extractStatements on each class that is not an
 * interface. It then reads each accessible resource file into two Configuration objects: one is
 * edited and written back, and the other tracks the entries that no scanned class supplied.
 * Messages come from CommonsCore.getText, with the English defaults from the Translations
 * annotation as fallback.
 */
package com.lf.commons.db;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.localization.LocalizationManager;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;

public class SQLExtractor {

	/**
	 * Each key is first looked up through CommonsCore.getText; when that throws,
	 * LocaleUtils.getAnnotationValue reads the value given here, so these texts are the built-in
	 * fallbacks. Placeholders such as %count%, %file% or %value% are replaced by the callers
	 * below.
	 */
	@Translations(entries = {
			@TranslationEntry(key="EMPTY", value="(empty)"),
			@TranslationEntry(key="SCANNING_SINGLE", value="Found %count% class to be scanned for SQL statement annotations"),
			@TranslationEntry(key="SCANNING_MULTI", value="Found %count% classes to be scanned for SQL statement annotations"),
			@TranslationEntry(key="SCANNING_CLASS", value="Scanning class %value%... "),
			@TranslationEntry(key="IGNORED", value="ignored"),
			@TranslationEntry(key="DONE", value="done"),
			@TranslationEntry(key="ERROR", value="error"),
			@TranslationEntry(key="FOUND_SINGLE", value="found %count% field"),
			@TranslationEntry(key="FOUND_MULTI", value="found %count% fields"),
			@TranslationEntry(key="EXTRACTED", value="Extracted %fields% SQL statement(s) from %classes% class(es) (%count% scanned)"),
			@TranslationEntry(key="WARNING", value=""),
			@TranslationEntry(key="WARNING_ERRORS_SINGLE", value="Warning: %count% class could not be scanned due to errors"),
			@TranslationEntry(key="WARNING_ERRORS_MULTI", value="Warning: %count% classes could not be scanned due to errors"),
			@TranslationEntry(key="NO_SYNC", value="Nothing to be synchronized, exiting"),
			@TranslationEntry(key="FILE_ERROR", value="File %file% could not be accessed, ignored"),
			@TranslationEntry(key="NEW", value="*NEW*"),
			@TranslationEntry(key="OLD", value="*OLD*"),
			@TranslationEntry(key="FILE_SYNC_ERROR", value="File %file% could not be synchronized due to errors"),
			@TranslationEntry(key="FILE_SYNC", value="File %file% successfully synchronized with SQL statement annotations"),
			@TranslationEntry(key="UNKNOWN_FIELDS", value="Number of unknown (new) fields: %count% (%unknown%)"),
			@TranslationEntry(key="ARTIFACT_FIELDS", value="Number of artifact (unused) fields: %count% (%artifacts%)"),
			@TranslationEntry(key="OVERWRITTEN", value="Number of overwritten fields: %count%"),
			@TranslationEntry(key="USAGE", value="\n" +
					"Usage: %name% [-options]\n" +
					"\n" +
					"Supported options include:\n" +
					"\n" +
					"  -help | -?          print this help message and exit\n" +
					"  -artifacts <value>  way of dealing with unused variables (remove|comment)\n" +
					"  -classes <regex>    regular expression to match classes\n" +
					"  -excludes <regex>   regular expression to match excluded classes\n" +
					"  -files < file> ...   target localization resources to be synchronized\n" +
					"  -locale <value>     set user locale (eng_US|...)\n" +
					"  -overwrite          overwrite existing variables in file?\n" +
					"  -params             include full test parameters?\n" +
					"  -prefix <value>     prepend a class prefix or not (class|none)\n" +
					"  -unknown <value>    way of dealing with new variables (add|comment)\n" +
					"  -version            print product version and exit\n")
	})
	public SQLExtractor() throws InstantiationException {
		// Instances made through this constructor are allowed only while Beans design-time mode is
		// on; otherwise it always throws.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Runs the whole tool from the constructor; a normal run ends in System.exit(0), either at the
	 * end here or earlier in evalKnockOutArguments for -help, -? or -version.
	 */
	public SQLExtractor(String[] args) {
		final CommonsCore commons = CommonsCore.getInstance();
		final LocaleId defaultLocale = commons.getDefaultLocale();
		final LocalizationManager messages = commons.getMessages();

		LocaleId locale;
		boolean success;
		boolean flag;

		// loads parameters
		final Hashtable<String, String[]> options = new Hashtable<String, String[]>(0);
		// The handlers below read each switch's arguments as a String[] and join them with spaces;
		// each handler removes its key in finally, whether or not the value was valid.
		ConfigUtils.parseOptions(args, options, null);

		// parameter "-locale"
		locale = null;
		if (options.containsKey("-locale")) {
			try {
				// A value that fails to parse leaves locale null, which falls through to the
				// English choice below instead of aborting.
				locale = LocaleId.parse(StringUtils2.join((String[])options.get("-locale"), " "));
			}
			catch (Exception exception) { /* NOP */ }
			finally {
				options.remove("-locale");
			}
		}

		// sets the desired locale
		success = false;
		if (locale != null) {
			try {
				// If setLocale throws, success stays false, so an unsupported locale also triggers
				// the fallback.
				commons.setLocale(locale);
				success = true;
			}
			catch (Exception exception) { /* NOP */ }
		}

		// asserts defined locale
		if (!success) {
			// chooseLocale is given the available locales and eng_US; if this also throws, the
			// locale CommonsCore already had is kept.
			try {
				// tries to choose English
				commons.setLocale(LocaleUtils.chooseLocale(commons.getAvailableLocales(true), new LocaleId("eng", "US")));
			}
			catch (Exception exception) { /* NOP */ }
		}

		// evaluates requests for printing version or usage details (takes precedence over parameter checking!)
		evalKnockOutArguments(options);

		// Reached only when neither help nor version was requested, because evalKnockOutArguments
		// exits in those cases; it runs after the locale is set so that the usage text is
		// localized.
		System.out.println();

		// parameter "-overwrite"
		String overwriteParams = "";
		flag = false;
		if (options.containsKey("-overwrite")) {
			try {
				overwriteParams = StringUtils2.join((String[])options.get("-overwrite"), " ");
				// -overwrite and -params are bare switches: any argument after them, e.g.
				// "-overwrite yes", is reported through message 0016 and leaves the flag false.
				if (!overwriteParams.isEmpty()) {
					options.put(overwriteParams, new String[0]);
					throw new IllegalArgumentException();
				}
				flag = true;
			}
			catch (Exception exception) {
				// Message 0016 carries %value% and %option%; %value% gets the rejected text, or
				// the localized EMPTY text when no argument was given, so "-artifacts" alone
				// reports "(empty)".
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				// Objects.requireNonNull throws if neither lookup produced a text, and that
				// exception leaves the constructor after the finally block has run.
				final String message = pattern.replaceAll("(%value%)", overwriteParams.isEmpty() ? Objects.requireNonNull(text) : overwriteParams).replaceAll("(%option%)", "-overwrite");
				System.out.println(message);
			}
			finally {
				options.remove("-overwrite");
			}
		}
		final boolean overwrite = flag;

		// parameter "-params"
		String paramParams = "";
		flag = false;
		if (options.containsKey("-params")) {
			try {
				paramParams = StringUtils2.join((String[])options.get("-params"), " ");
				if (!paramParams.isEmpty()) {
					options.put(paramParams, new String[0]);
					throw new IllegalArgumentException();
				}
				flag = true;
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", paramParams.isEmpty() ? Objects.requireNonNull(text) : paramParams).replaceAll("(%option%)", "-params");
				System.out.println(message);
			}
			finally {
				options.remove("-params");
			}
		}
		final boolean params = flag;

		// parameter "-artifacts"
		String artifactParams = "";
		String artifacts = "comment";
		if (options.containsKey("-artifacts")) {
			try {
				artifactParams = StringUtils2.join((String[])options.get("-artifacts"), " ");
				// Only the exact lowercase words are accepted; an invalid or missing value prints
				// 0016 and keeps the default "comment".
				if (artifactParams.equals("remove") || (artifactParams.equals("comment"))) {
					artifacts = artifactParams;
				} else {
					throw new IllegalArgumentException();
				}
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", artifactParams.isEmpty() ? Objects.requireNonNull(text) : artifactParams).replaceAll("(%option%)", "-artifacts");
				System.out.println(message);
			}
			finally {
				options.remove("-artifacts");
			}
		}

		// parameter "-unknown"
		String unknownParams = "";
		String unknown = "comment";
		if (options.containsKey("-unknown")) {
			try {
				unknownParams = StringUtils2.join((String[])options.get("-unknown"), " ");
				// "add" writes new keys as real entries, while "comment" writes them under the NEW
				// marker; any other value keeps "comment".
				if (unknownParams.equals("add") || (unknownParams.equals("comment"))) {
					unknown = unknownParams;
				} else {
					throw new IllegalArgumentException();
				}
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", unknownParams.isEmpty() ? Objects.requireNonNull(text) : unknownParams).replaceAll("(%option%)", "-unknown");
				System.out.println(message);
			}
			finally {
				options.remove("-unknown");
			}
		}

		// parameter "-prefix" (1 = class prefix, 2 = no prefix)
		int scope;
		String prefixParams = "";
		// Without -prefix, or with an invalid value, scope stays PREFIX_CLASS; the value is passed
		// unchanged to extractStatements for every class.
		scope = SQLConfiguration.PREFIX_CLASS;
		if (options.containsKey("-prefix")) {
			try {
				prefixParams = StringUtils2.join((String[])options.get("-prefix"), " ");
				if (prefixParams.equals("class")) {
					scope = SQLConfiguration.PREFIX_CLASS;
				} else if (prefixParams.equals("none")) {
					scope = SQLConfiguration.PREFIX_NONE;
				} else {
					throw new IllegalArgumentException();
				}
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", prefixParams.isEmpty() ? Objects.requireNonNull(text) : prefixParams).replaceAll("(%option%)", "-prefix");
				System.out.println(message);
			}
			finally {
				options.remove("-prefix");
			}
		}

		// parameter "-classes"
		String classParams = "";
		// The default "()" matches only the empty string, so replaceAll leaves every name
		// unchanged and no non-empty class name is selected; without a valid -classes, nothing is
		// scanned.
		String classes = "()";
		if (options.containsKey("-classes")) {
			try {
				classParams = StringUtils2.join((String[])options.get("-classes"), " ");
				if (classParams.trim().isEmpty()) {
					throw new IllegalArgumentException();
				}
				// Compiling only validates the regex; a syntax error lands in the catch and the
				// previous value stays.
				Pattern.compile(classParams);
				classes = classParams;
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", classParams.isEmpty() ? Objects.requireNonNull(text) : classParams).replaceAll("(%option%)", "-classes");
				System.out.println(message);
			}
			finally {
				options.remove("-classes");
			}
		}

		// parameter "-excludes"
		String excludeParams = "";
		// null means that no class is excluded.
		String excludes = null;
		if (options.containsKey("-excludes")) {
			try {
				excludeParams = StringUtils2.join((String[])options.get("-excludes"), " ");
				if (excludeParams.trim().isEmpty()) {
					throw new IllegalArgumentException();
				}
				Pattern.compile(excludeParams);
				excludes = excludeParams;
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", excludeParams.isEmpty() ? Objects.requireNonNull(text) : excludeParams).replaceAll("(%option%)", "-excludes");
				System.out.println(message);
			}
			finally {
				options.remove("-excludes");
			}
		}

		// parameter "-files"
		String rcParams = null;
		String[] rcFiles = null;
		if (options.containsKey("-files")) {
			try {
				rcParams = StringUtils2.join((String[])options.get("-files"), " ");
				if (rcParams.isEmpty()) {
					throw new IllegalArgumentException();
				}
				// The raw array is kept, so each argument is its own file path; the joined string
				// serves only the emptiness check and the error message.
				rcFiles = (String[])options.get("-files");
			}
			catch (Exception exception) {
				final String pattern = messages.getMessage("0016", defaultLocale, true);
				String text;
				try {
					text = CommonsCore.getText(SQLExtractor.class, "EMPTY");
				}
				catch (Exception ex) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EMPTY");
				}
				final String message = pattern.replaceAll("(%value%)", rcParams == null || rcParams.isEmpty() ? Objects.requireNonNull(text) : rcParams).replaceAll("(%option%)", "-files");
				System.out.println(message);
			}
			finally {
				options.remove("-files");
			}
		}
		// An empty array makes the synchronization step report NO_SYNC instead of touching any
		// file.
		if (rcFiles == null) {
			rcFiles = new String[0];
		}

		// enumerates target classes under regex pattern
		String text;
		Class<?> clazz;
		Vector<String> vector = new Vector<String>(0);
		// Any failure while collecting classes is swallowed, leaving vector with whatever names
		// were added so far, possibly none.
		try {
			final Hashtable<String, Class<?>> cache = new Hashtable<String, Class<?>>(0);
			// FileUtils fills cache with class names mapped to classes; only the names are used,
			// and the map is cleared afterwards.
			FileUtils.collectClassPathClasses(cache);

			final Enumeration<String> keys = cache.keys();
			while (keys.hasMoreElements()) {
				final String name = keys.nextElement();
				// A name is selected when removing every regex match leaves nothing, i.e. the
				// matches cover the whole name: with classes "com\.lf\..*", "com.lf.db.Foo"
				// becomes empty and is kept. The same test on excludes drops a name.
				if (name.replaceAll(classes, "").isEmpty()) {
					if ((excludes == null) || (!name.replaceAll(excludes, "").isEmpty())) {
						vector.addElement(name);
					}
				}
			}
			cache.clear();
			// Sorting gives an alphabetical scan and output order that is independent of Hashtable
			// iteration.
			Collections.sort(vector);

			final int count = vector.size();
			try {
				if (count == 1) {
					text = CommonsCore.getText(SQLExtractor.class, "SCANNING_SINGLE");
				} else {
					text = CommonsCore.getText(SQLExtractor.class, "SCANNING_MULTI");
				}
			}
			catch (Exception exception) {
				if (count == 1) {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "SCANNING_SINGLE");
				} else {
					text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "SCANNING_MULTI");
				}
			}
			// replaceAll treats "(%count%)" as a regex whose group is the literal %count%, so the
			// parentheses are not part of the text matched.
			final String message = text.replaceAll("(%count%)", String.valueOf(count));
			System.out.println(message + "\n");
		}
		catch (Exception exception) { /* NOP */ }

		// creates the target configuration
		final SQLConfiguration sql = new SQLConfiguration();
		// sql accumulates the statements of all scanned classes; its cache keys later drive the
		// merge into each file.
		sql.setOrdered(true);
		try {
			// sets the encoding to UTF-8
			sql.setEncoding(String.valueOf(StandardCharsets.UTF_8));
		}
		catch (UnsupportedEncodingException exception) { /* NOP */ }

		// iterates over all classes
		String scanning;
		int className;
		int fields, extractedClasses, errors, count;
		int value;
		fields = 0;
		extractedClasses = 0;
		errors = 0;
		count = 0;
		// Design-time mode is switched on before any selected class is loaded and is not switched
		// off again in this run; it is also the condition that the no-argument constructor checks.
		Beans.setDesignTime(true);
		try {
			count = vector.size();
			for (className = 0; className < count; className++) {
				try {
					try {
						scanning = CommonsCore.getText(SQLExtractor.class, "SCANNING_CLASS");
					}
					catch (Exception exception) {
						CommonsCore.logException(exception);
						scanning = LocaleUtils.getAnnotationValue(SQLExtractor.class, "SCANNING_CLASS");
					}
					// The progress text is printed without a newline, so the outcome (ignored,
					// done, found or error) follows on the same line.
					scanning = scanning.replace("%value%", String.valueOf(vector.elementAt(className)));
					System.out.print(scanning);

					// Class.forName loads and initializes the class by name; a failure here or in
					// extractStatements is counted under errors and the loop continues.
					clazz = Class.forName((String)vector.elementAt(className));
					if (clazz.isInterface()) {
						// signals that annotations should not be extracted from interfaces
						try {
							text = CommonsCore.getText(SQLExtractor.class, "IGNORED");
						}
						catch (Exception exception) {
							CommonsCore.logException(exception);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "IGNORED");
						}
						System.out.println(text);
					} else {
						// extractStatements returns a count for this class, which is added to
						// fields; classes returning 0 print DONE and do not count toward
						// extractedClasses.
						value = sql.extractStatements(clazz, scope, params);
						fields += value;
						if (value == 0) {
							try {
								text = CommonsCore.getText(SQLExtractor.class, "DONE");
							}
							catch (Exception exception) {
								CommonsCore.logException(exception);
								text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "DONE");
							}
							System.out.println(text);
						} else {
							String message;
							try {
								if (value == 1) {
									message = CommonsCore.getText(SQLExtractor.class, "FOUND_SINGLE");
								} else {
									message = CommonsCore.getText(SQLExtractor.class, "FOUND_MULTI");
								}
							}
							catch (Exception exception) {
								CommonsCore.logException(exception);
								if (value == 1) {
									message = LocaleUtils.getAnnotationValue(SQLExtractor.class, "FOUND_SINGLE");
								} else {
									message = LocaleUtils.getAnnotationValue(SQLExtractor.class, "FOUND_MULTI");
								}
							}
							text = message.replaceAll("(%count%)", String.valueOf(value));
							System.out.println(text);
							extractedClasses++;
						}
					}
				}
				catch (Exception exception) {
					try {
						text = CommonsCore.getText(SQLExtractor.class, "ERROR");
					}
					catch (Exception ex) {
						CommonsCore.logException(ex);
						text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "ERROR");
					}
					System.out.println(text);
					errors++;
				}
			}

			// informs the user on the number of modifications
			try {
				text = CommonsCore.getText(SQLExtractor.class, "EXTRACTED");
			}
			catch (Exception exception) {
				CommonsCore.logException(exception);
				text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "EXTRACTED");
			}
			// Example: if 40 names were selected and two classes yielded 3 and 2 statements, the
			// output shows fields 5, classes 2, count 40; count includes ignored and failed
			// classes.
			text = StringUtils2.substitute(text, new String[]{"(%fields%)", "(%classes%)", "(%count%)"}, new String[]{String.valueOf(fields), String.valueOf(extractedClasses), String.valueOf(count)});
			System.out.println(text);
			if (errors > 0) {
				try {
					if (errors == 1) {
						text = CommonsCore.getText(SQLExtractor.class, "WARNING_ERRORS_SINGLE");
					} else {
						text = CommonsCore.getText(SQLExtractor.class, "WARNING_ERRORS_MULTI");
					}
				}
				catch (Exception exception) {
					CommonsCore.logException(exception);
					if (errors == 1) {
						text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "WARNING_ERRORS_SINGLE");
					} else {
						text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "WARNING_ERRORS_MULTI");
					}
				}
				text = text.replaceAll("(%count%)", String.valueOf(errors));
				System.out.println(text);
			}
		}
		catch (Exception exception) {
			// Catches only failures outside the per-class try, such as in the summary output.
			CommonsCore.logException(exception);
		}

		// creates the resource configurations
		final Configuration cfg = new Configuration();
		cfg.setOrdered(true);
		// fields2 is a second copy of the same file, used only to find entries that no scanned
		// class supplied; cfg is the copy that is edited and written.
		final Configuration fields2 = new Configuration();
		cfg.setOrdered(true);

		// synchronizes resource files
		if (!sql.getCache().isEmpty() && (rcFiles.length != 0)) {
			// iterates over all resources
			File file;
			Enumeration<?> keys;
			String name;
			Enumeration<?> names2;
			String name2;
			String newMarker;
			String oldMarker;
			int newFields;

			// the prefixes of the entries the comment modes write
			try {
				// The trailing space matches the keys written below as marker + " " + name, so
				// entries left by earlier comment-mode runs can be recognized and skipped.
				newMarker = CommonsCore.getText(SQLExtractor.class, "NEW") + " ";
				oldMarker = CommonsCore.getText(SQLExtractor.class, "OLD") + " ";
			}
			catch (Exception exception) {
				CommonsCore.logException(exception);
				newMarker = LocaleUtils.getAnnotationValue(SQLExtractor.class, "NEW") + " ";
				oldMarker = LocaleUtils.getAnnotationValue(SQLExtractor.class, "OLD") + " ";
			}

			for (String rcFile : rcFiles) {
				// assesses the resource file for read and write access
				file = new File(rcFile);
				// A file must exist and be both readable and writable; otherwise it is reported
				// and skipped, and the remaining files are still processed.
				if (!file.exists() ||
						!file.canRead() ||
						!file.canWrite()) {
					try {
						text = CommonsCore.getText(SQLExtractor.class, "FILE_ERROR");
					}
					catch (Exception exception) {
						CommonsCore.logException(exception);
						text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "FILE_ERROR");
					}
					// Backslashes are shown as forward slashes, so the path prints the same way on
					// every platform.
					text = text.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));
					System.out.println(text);
				} else {
					try {
						newFields = 0;
						// count is reused here as the per-file overwrite counter and is reset for
						// every file.
						count = 0;

						// resets the configurations
						cfg.clear();
						// Both copies are cleared before reading, so entries from the previous
						// file do not carry over.
						fields2.clear();

						// loads all fields from the resource file
						cfg.read(file);
						fields2.read(file);

						// merges the fields onto the resource file
						names2 = sql.getCache().keys();
						while (names2.hasMoreElements()) {
							name2 = (String)names2.nextElement();
							name = (String)sql.getObject(name2, String.class);
							// Removing every extracted key from fields2 leaves in it exactly those
							// keys of the file that have no scanned counterpart.
							fields2.remove(name2);

							// Keys are compared as written: an entry stored earlier as "*NEW* x"
							// does not count as x, so x is again counted as new and the same
							// marked entry is set again.
							if (!cfg.contains(name2)) {
								// adds the new field
								newFields++;
								if (unknown.equals("add")) {
									cfg.setObject(name2, name);
								} else if (unknown.equals("comment")) {
									// creates a comment about new elements
									try {
										text = CommonsCore.getText(SQLExtractor.class, "NEW");
									}
									catch (Exception exception) {
										CommonsCore.logException(exception);
										text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "NEW");
									}
									// Example: an extracted key q1 that is missing from the file
									// becomes the entry "*NEW* q1" with the statement as its
									// value, using the default English marker.
									cfg.setObject(text + " " + name2, name);
								}
							} else if (overwrite) {
								// overrides the field with the extracted value
								count++;
								// Existing keys are replaced only with -overwrite; otherwise the
								// file's value is kept and nothing is counted.
								cfg.setObject(name2, name);
							}
						}

						// handles left over fields for which no counterparts exist in the scanned classes
						// (the entries written by the comment modes are left alone)
						keys = fields2.getCache().keys();
						while (keys.hasMoreElements()) {
							name2 = (String)keys.nextElement();
							// Without this check, each comment-mode run would wrap a marker entry
							// again, e.g. "*OLD* x" would become "*OLD* *OLD* x".
							if (name2.startsWith(newMarker) || name2.startsWith(oldMarker)) {
								continue;
							}
							name = (String)fields2.getObject(name2, String.class);

							if (artifacts.equals("remove")) {
								// removes the field
								cfg.getCache().remove(name2);
							} else if (artifacts.equals("comment")) {
								// creates a comment about old elements
								cfg.getCache().remove(name2);
								try {
									text = CommonsCore.getText(SQLExtractor.class, "OLD");
								}
								catch (Exception exception) {
									CommonsCore.logException(exception);
									text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "OLD");
								}
								// Example: a leftover key q9 is removed and re-added as "*OLD* q9"
								// with the same value, so only the marked entry is written.
								cfg.setObject(text + " " + name2, name);
							}
						}

						// Only cfg is written back; fields2 serves solely as bookkeeping for this
						// file.
						cfg.write(file);

						// informs the user on the number of modifications
						try {
							text = CommonsCore.getText(SQLExtractor.class, "FILE_SYNC");
						}
						catch (Exception exception) {
							CommonsCore.logException(exception);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "FILE_SYNC");
						}
						text = text.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));

						// The per-file report lists the new keys with the unknown mode, the
						// leftover keys with the artifacts mode, and the overwrite count.
						System.out.println("\n" + text);
						String pattern1 = "(%count%)";
						String pattern2 = "(%unknown%)";
						String argument1 = String.valueOf(newFields);
						String argument2 = unknown;
						try {
							text = CommonsCore.getText(SQLExtractor.class, "UNKNOWN_FIELDS");
						}
						catch (Exception exception) {
							CommonsCore.logException(exception);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "UNKNOWN_FIELDS");
						}
						text = StringUtils2.substitute(text, new String[]{pattern1, pattern2}, new String[]{argument1, argument2});
						System.out.println(text);

						pattern1 = "(%count%)";
						pattern2 = "(%artifacts%)";
						// fields2.size() counts every leftover key, including the marker entries
						// skipped above.
						argument1 = String.valueOf(fields2.size());
						argument2 = artifacts;
						try {
							text = CommonsCore.getText(SQLExtractor.class, "ARTIFACT_FIELDS");
						}
						catch (Exception exception) {
							CommonsCore.logException(exception);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "ARTIFACT_FIELDS");
						}
						text = StringUtils2.substitute(text, new String[]{pattern1, pattern2}, new String[]{argument1, argument2});
						System.out.println(text);

						try {
							text = CommonsCore.getText(SQLExtractor.class, "OVERWRITTEN");
						}
						catch (Exception exception) {
							CommonsCore.logException(exception);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "OVERWRITTEN");
						}
						text = text.replaceAll("(%count%)", String.valueOf(count));
						System.out.println(text);
					}
					catch (Exception exception) {
						// A read, merge or write failure is logged and reported for this file
						// only, and the loop continues with the next file.
						CommonsCore.logException(exception);

						try {
							text = CommonsCore.getText(SQLExtractor.class, "FILE_SYNC_ERROR");
						}
						catch (Exception ex) {
							CommonsCore.logException(ex);
							text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "FILE_SYNC_ERROR");
						}
						text = text.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));
						System.out.println(text);
					}
				}
			}
			System.out.println();
		} else {
			// signals that nothing is to be synchronized
			try {
				// Reached when no statements were extracted or no -files were given; files are
				// then left untouched.
				text = CommonsCore.getText(SQLExtractor.class, "NO_SYNC");
			}
			catch (Exception exception) {
				CommonsCore.logException(exception);
				text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "NO_SYNC");
			}
			System.out.println(text);
		}

		// clears the full cache
		sql.clear();
		cfg.clear();
		fields2.clear();
		// The exit status that follows is 0 whether or not classes or files failed; failures show
		// only in the printed warnings.
		vector.removeAllElements();

		// terminates the current virtual machine
		System.exit(0);
	}

	// -----

	/** Evaluates the request for the version and usage information. */
	private static void evalKnockOutArguments(Hashtable options) {
		// parameter "-?" (or "-help")
		if (options.containsKey("-help") || options.containsKey("-?")) {
			printUsage();
			printCopyright();
			System.exit(0);
		}

		// parameter "-version"
		if (options.containsKey("-version")) {
			System.out.println();
			printVersion();
			System.out.println();
			printCopyright();
			System.exit(0);
		}
	}

	/** Prints the product version on the standard output. */
	private static void printVersion() {
		System.out.println(getFullVersion());
	}

	/** Returns the full product version. */
	public static String getFullVersion() {
		// The build properties supply version, build and date; the result has the form
		// "SQLExtractor <version> Build <build> (yyyy-MM-dd)", with the date formatted under an
		// English locale.
		final ApplicationInfo info = CommonsCore.getInstance().getBuildProperties();
		final String version = info.getVersion();
		final String build = info.getBuild();
		final Date date = info.getDate();

		// formats the build date in international format (ISO 8601)
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		final StringBuffer buffer = new StringBuffer(0);
		// This format overload needs a FieldPosition, but the position it reports is not used.
		format.format(date, buffer, new FieldPosition(0));
		final String text = buffer.toString();

		return SQLExtractor.class.getSimpleName() + " " + version + " Build " + build + " (" + text + ")";
	}

	/** Prints the product copyright on the standard output. */
	public static void printCopyright() {
		final String copyright = CommonsCore.getInstance().getBuildProperties().getCopyright();
		System.out.println(copyright);
	}

	/** Prints the usage instructions on the standard output. */
	public static void printUsage() {
		System.out.println(getUsage());
	}

	/** Returns the localized program usage instructions. */
	public static String getUsage() {
		String text;
		try {
			text = CommonsCore.getText(SQLExtractor.class, "USAGE");
		}
		catch (Exception exception) {
			// The USAGE default from the annotation is used when no localized text is found;
			// %name% then becomes the simple class name.
			text = LocaleUtils.getAnnotationValue(SQLExtractor.class, "USAGE");
		}
		return text.replaceAll("(%name%)", SQLExtractor.class.getSimpleName());
	}

	/**
	 * The constructor does all the work and performs the exit, so this instance is never used.
	 */
	public static void main(String[] args) {
		new SQLExtractor(args);
	}

}
