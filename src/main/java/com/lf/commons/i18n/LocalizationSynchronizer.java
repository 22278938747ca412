/*
 * Scans classes on the class path for localization entries and merges them into the properties
 * files given on the command line. The constructor does all the work in a fixed order. It parses
 * options into a table, sets the display locale, handles help and version, and checks each option
 * into a local setting. It then collects and sorts the matching class names and loads every
 * class's entries into one Localizer cache. Finally it rewrites each target file through
 * Configuration objects, adding or marking new keys and marking or removing unused ones. Every
 * console text is fetched by key through CommonsCore, falling back to the default written in the
 * annotation on the no-argument constructor.
 */
package com.lf.commons.i18n;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileUtils;
import com.lf.commons.localization.LocalizationManager;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.io.File;
import java.lang.reflect.Modifier;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Application to synchronize java classes and language properties files. Scans classes for localization
 * fields to update language properties files. See the {@link Localizer} class for more details. 
 */
public class LocalizationSynchronizer {
    /**
     * Constructor for design-time instantiation only (used while scanning classes)!
     */
    @Translations(entries = {@TranslationEntry(key="EMPTY", value="(empty)"
    ), @TranslationEntry(key="SCANNING_SINGLE", value="Found %count% class to be scanned for localization patterns"
    ), @TranslationEntry(key="SCANNING_MULTI", value="Found %count% classes to be scanned for localization patterns"
    ), @TranslationEntry(key="SCANNING_CLASS", value="Scanning class %value%... "
    ), @TranslationEntry(key="IGNORED", value="ignored"
    ), @TranslationEntry(key="DONE", value="done"
    ), @TranslationEntry(key="ERROR", value="error"
    ), @TranslationEntry(key="FOUND_SINGLE", value="found %count% field"
    ), @TranslationEntry(key="FOUND_MULTI", value="found %count% fields"
    ), @TranslationEntry(key="EXTRACTED", value="Extracted %fields% localization field(s) from %classes% class(es) (%count% scanned)"
    ), @TranslationEntry(key="WARNING", value=""
    ), @TranslationEntry(key="WARNING_ERRORS_SINGLE", value="Warning: %count% class could not be scanned due to errors"
    ), @TranslationEntry(key="WARNING_ERRORS_MULTI", value="Warning: %count% classes could not be scanned due to errors"
    ), @TranslationEntry(key="NO_SYNC", value="Nothing to be synchronized, exiting"
    ), @TranslationEntry(key="FILE_ERROR", value="File %file% could not be accessed, ignored"
    ), @TranslationEntry(key="NEW", value="*NEW*"
    ), @TranslationEntry(key="OLD", value="*OLD*"
    ), @TranslationEntry(key="FILE_SYNC_ERROR", value="File %file% could not be synchronized due to errors"
    ), @TranslationEntry(key="FILE_SYNC", value="File %file% successfully synchronized with localization fields"
    ), @TranslationEntry(key="UNKNOWN_FIELDS", value="Number of unknown (new) fields: %count% (%unknown%)"
    ), @TranslationEntry(key="ARTIFACT_FIELDS", value="Number of artifact (unused) fields: %count% (%artifacts%)"
    ), @TranslationEntry(key="OVERWRITTEN", value="Number of overwritten fields: %count%"
    ), @TranslationEntry(key="DELTA_FILE_CREATED", value="Delta file %file% with new/changed localization fields successfully created"
    ), @TranslationEntry(key="USAGE", value="\n" +
        "Usage: %name% [-options]\n\n" +
        "Supported options include:\n\n" +
        "  -help | -?          print this help message and exit\n" +        
        "  -artifacts <value>  way of dealing with unused variables (remove|comment)\n" +
        "  -classes <regex>    regular expression to match classes\n" +
        "  -createdeltafiles   *.delta files are created including new/changed variables\n" +
        "  -excludes <regex>   regular expression to match excluded classes\n" +
        "  -files < file> ...   target localization resources to be synchronized\n" +
        "  -locale <value>     set user locale (eng_US|...)\n" +
        "  -overwrite          overwrite existing variables in file?\n" +
        "  -prefix <value>     prepend a class prefix or not (class|none)\n" +
        "  -unknown <value>    way of dealing with new variables (add|comment)\n" +
        "  -version            print product version and exit\n"
    )})
    public LocalizationSynchronizer() throws InstantiationException {
        // Throws unless design-time mode is on. The scan phase switches that mode on before
        // calling newInstance on each class, so when this class itself is scanned it can be
        // created and its annotation entries collected; outside that phase it refuses to be built.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }
        
    /**
     * Runs the whole tool and then ends the JVM. The locale is set before help or version output,
     * so the usage text is looked up under it. Each option is then checked and removed from the
     * table, classes are scanned into one Localizer, and every readable and writable target file
     * is rewritten. An invalid option value prints a warning and leaves its default in place; it
     * does not stop the run.
     */
    @SuppressWarnings("unchecked")    
    public LocalizationSynchronizer(String[] args) {
        CommonsCore core = CommonsCore.getInstance();
        LocaleId defaultLocale = core.getDefaultLocale();
        // messages supplies the shared warning text for bad option values, looked up under
        // defaultLocale; its %value% and %option% placeholders are filled in each option check
        // below.
        LocalizationManager messages = core.getMessages();
                
        // parse options
        Hashtable options = new Hashtable(0);
        // Fills the table with each option as a key. The values are read back below as String
        // arrays holding the words after the option, joined with single spaces.
        ConfigUtils.parseOptions(args, options, null);

        // check possible locale suggestion on command line ("-locale" option)
        LocaleId locale = null;
        if (options.containsKey("-locale")) {
            try {
                // A locale string that fails to parse is ignored, leaving locale null so the
                // fallback below runs.
                locale = LocaleId.fromString(StringUtils2.join((String[])options.get("-locale"), " "));
            } catch (Exception ex) {
            } finally {
                options.remove("-locale");
            }
        }
        boolean localeSet = false;
        if (locale != null) {
            try {
                // If the core rejects the requested locale, localeSet stays false and the fallback
                // is tried instead.
                core.setLocale(locale);
                localeSet = true;
            } catch (Exception ex) {
            }
        }
        // fallback: choose one of the available locales, preferring eng_US
        if (!localeSet) {
            try {
                core.setLocale(LocaleUtils.chooseLocale(core.getAvailableLocales(true), new LocaleId("eng", "US")));
                localeSet = true;
            } catch (Exception ex) {
            }
        }
        // nothing to be done except ending
        exitOnHelpOrVersion(options);
        
        System.out.println();

        // check "overwrite" option
        boolean overwrite = false;
        String overwriteStr = "";
        // The flag takes no value: "-overwrite" alone sets it, while "-overwrite yes" throws into
        // the warning branch and overwrite stays false.
        if (options.containsKey("-overwrite")) {
            try {
                overwriteStr = StringUtils2.join((String[])options.get("-overwrite"), " ");
                if (!overwriteStr.isEmpty()) {
                    options.put(overwriteStr, new String[0]);
                    throw new IllegalArgumentException();
                }
                overwrite = true;
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    // Text is looked up through the core first. If that fails, the default value
                    // written in the @TranslationEntry annotation above is used, so output never
                    // depends on resource files. The same two-step lookup repeats throughout.
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                // %value% shows the offending words, or the EMPTY text ("(empty)" by default) when
                // none were given; for "-overwrite yes" the warning shows "yes" and "-overwrite".
                msg = msg.replaceAll("(%value%)", overwriteStr.isEmpty() ? Objects.requireNonNull(value) : overwriteStr).
                    replaceAll("(%option%)", "-overwrite");
                System.out.println(msg);
            } finally {
                options.remove("-overwrite");
            }
        }
        // check "createdeltafiles" option
        boolean createdeltafiles = false;
        String createdeltafilesStr = "";
        // Same rule as -overwrite: the flag must stand alone to turn on delta files, otherwise a
        // warning is printed and it stays off.
        if (options.containsKey("-createdeltafiles")) {
            try {
                createdeltafilesStr = StringUtils2.join((String[])options.get("-createdeltafiles"), " ");
                if (!createdeltafilesStr.isEmpty()) {
                    options.put(createdeltafilesStr, new String[0]);
                    throw new IllegalArgumentException();
                }
                createdeltafiles = true;
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", createdeltafilesStr.isEmpty() ? Objects.requireNonNull(value) : createdeltafilesStr).
                    replaceAll("(%option%)", "-createdeltafiles");
                System.out.println(msg);
            } finally {
                options.remove("-createdeltafiles");
            }
        }
        // check "artifact" option (default is "comment")
        String artifacts = "comment";
        String artifactsStr = "";
        // Only the exact words "remove" or "comment" are accepted; anything else, including no
        // value at all, warns and keeps "comment".
        if (options.containsKey("-artifacts")) {
            try {
                artifactsStr = StringUtils2.join((String[])options.get("-artifacts"), " ");
                if (artifactsStr.equals("remove") || artifactsStr.equals("comment")) {
                    artifacts = artifactsStr;
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", artifactsStr.isEmpty() ? Objects.requireNonNull(value) : artifactsStr).
                    replaceAll("(%option%)", "-artifacts");
                System.out.println(msg);
            } finally {
                options.remove("-artifacts");
            }
        }
        // check "unknown" option (default is "comment")
        String unknown = "comment";
        String unknownStr = "";
        // Accepts "add" or "comment"; other input warns and keeps "comment", which later stores
        // new keys under a marker instead of their real name.
        if (options.containsKey("-unknown")) {
            try {
                unknownStr = StringUtils2.join((String[])options.get("-unknown"), " ");
                if (unknownStr.equals("add") || unknownStr.equals("comment")) {
                    unknown = unknownStr;
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", unknownStr.isEmpty() ? Objects.requireNonNull(value) : unknownStr).
                    replaceAll("(%option%)", "-unknown");
                System.out.println(msg);
            } finally {
                options.remove("-unknown");
            }
        }
        
        // check "prefix" option (1 = class prefix, 2 = no prefix)
        int prefix = Localizer.MODE_CLASS_PREFIXED;
        String prefixStr = "";
        // Maps "class" and "none" to the Localizer key modes that are passed to both collecting
        // calls in the scan; other words warn and keep the class-prefixed mode.
        if (options.containsKey("-prefix")) {
            try {
                prefixStr = StringUtils2.join((String[])options.get("-prefix"), " ");
                if (prefixStr.equals("class")) {
                    prefix = Localizer.MODE_CLASS_PREFIXED;
                } else if (prefixStr.equals("none")) {
                    prefix = Localizer.MODE_KEY_ONLY;
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", prefixStr.isEmpty() ? Objects.requireNonNull(value) : prefixStr).
                    replaceAll("(%option%)", "-prefix");
                System.out.println(msg);
            } finally {
                options.remove("-prefix");
            }
        }
        
        // check "classes" option
        String classes = "()";
        String classesStr = "";
        // A blank value is refused. Otherwise Pattern.compile only validates the regex, so a
        // syntax error lands in the catch, prints the warning and leaves the earlier pattern in
        // classes.
        if (options.containsKey("-classes")) {
            try {
                classesStr = StringUtils2.join((String[])options.get("-classes"), " ");
                if (classesStr.trim().isEmpty()) {
                    throw new IllegalArgumentException();
                } else {
                    Pattern.compile(classesStr);
                    classes = classesStr;
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", classesStr.isEmpty() ? Objects.requireNonNull(value) : classesStr).
                    replaceAll("(%option%)", "-classes");
                System.out.println(msg);
            } finally {
                options.remove("-classes");
            }
        }
        
        // check "excludes" option
        String excl = null;
        String exclStr = "";
        // Validated like -classes; excl stays null when the option is absent or invalid, which
        // turns exclusion off in the filter below.
        if (options.containsKey("-excludes")) {
            try {
                exclStr = StringUtils2.join((String[])options.get("-excludes"), " ");
                if (exclStr.trim().isEmpty()) {
                    throw new IllegalArgumentException();
                } else {
                    Pattern.compile(exclStr);
                    excl = exclStr;
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String value;
                try {
                    value = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }
                msg = msg.replaceAll("(%value%)", exclStr.isEmpty() ? Objects.requireNonNull(value) : exclStr).
                    replaceAll("(%option%)", "-excludes");
                System.out.println(msg);
            } finally {
                options.remove("-excludes");
            }
        }

        // check "files" option
        String files = null;
        String[] fs = null;
        // files is the joined text, used only for the emptiness test and the warning, while fs
        // keeps the separate words, one target path per entry.
        if (options.containsKey("-files")) {
            try {
                files = StringUtils2.join((String[])options.get("-files"), " ");
                if (files.isEmpty()) {
                    throw new IllegalArgumentException();
                } else {
                    fs = (String[])options.get("-files");
                }
            } catch (Exception ex) {
                // show warning
                String msg = messages.getMessage("0016", defaultLocale, true);
                String val;
                try {
                    val = CommonsCore.getText(LocalizationSynchronizer.class, "EMPTY");
                } catch (Exception exx) {
                    val = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EMPTY");
                }                  
                msg = msg.replaceAll("(%value%)", files != null && !files.isEmpty() ? files : Objects.requireNonNull(val)).
                    replaceAll("(%option%)", "-files");
                System.out.println(msg);
            } finally {
                options.remove("-files");
            }
        }
        // An empty array lets the sync step test fs.length without a null check; with no targets
        // it prints the NO_SYNC message.
        if (fs == null) {
            fs = new String[0];
        }

        // collect class names matching the "classes" pattern but not the "excludes" pattern
        Vector classnames = new Vector(0);
        try {
            Hashtable files2 = new Hashtable(0);                    
            // Fills files2 with the class names found on the class path as its keys.
            FileUtils.collectClassPathClasses(files2);
            for (Enumeration e = files2.keys(); e.hasMoreElements();) {
                String fname = (String)e.nextElement();
                // replaceAll deletes every match of the pattern, so a name is kept only when the
                // matches cover all of it: with classes "com\.lf\..*", "com.lf.A" becomes "" and
                // is kept. Exclusion works the same way, dropping a name only when the excludes
                // pattern consumes it entirely.
                if (fname.replaceAll(classes, "").isEmpty() && 
                   (excl == null || !fname.replaceAll(excl, "").isEmpty())) {
                    classnames.addElement(fname);
                }
            }
            files2.clear();
            // Sorting fixes the scan order, so the console output comes out in the same order on
            // every run.
            Collections.sort(classnames);
            int cnt = classnames.size();
            String scan;    
            try {
                // Only exactly one class selects the singular text; zero and every larger count
                // use the plural one.
                if (cnt == 1) {
                    scan = CommonsCore.getText(LocalizationSynchronizer.class, "SCANNING_SINGLE");                
                } else {
                    scan = CommonsCore.getText(LocalizationSynchronizer.class, "SCANNING_MULTI");
                }
            } catch (Exception ex) {
                if (cnt == 1) {
                    scan = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "SCANNING_SINGLE");                
                } else {
                    scan = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "SCANNING_MULTI");
                }            
            }
            scan = scan.replaceAll("(%count%)", String.valueOf(cnt));
            System.out.println(scan + "\n");
        } catch (Exception ex) {
            // A failure here is only logged; classnames keeps whatever was added before it, and
            // scanning goes on with that.
            CommonsCore.logException(ex);
        }
        
        // collect localization fields
        Localizer messages2 = new Localizer();
        int allFields = 0;
        int fieldErrors = 0;
        // classes2 counts classes that yielded at least one field, while fieldErrors counts
        // classes whose loading or scanning threw.
        int classes2 = 0;
        // Design-time mode lets classes such as this one, whose plain constructor refuses to run
        // otherwise, be instantiated for collectTranslations.
        Beans.setDesignTime(true);
        try {
            int cnt = classnames.size();
            for (int i = 0; i < cnt; i++) {
                try {
                    Class c = null;
                    int fields = 0;
                    String msg;
                    try {
                        msg = CommonsCore.getText(LocalizationSynchronizer.class, "SCANNING_CLASS");
                    } catch (Exception ex) {
                        // Unlike the option checks above, lookup failures from here on are logged
                        // before the annotation text is used.
                        CommonsCore.logException(ex);
                        msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "SCANNING_CLASS");                
                    }
                    // quoteReplacement keeps a "$" in a nested class name such as Outer$Inner from
                    // being read as a group reference in the replacement.
                    msg = msg.replaceAll("(%value%)", Matcher.quoteReplacement(String.valueOf(classnames.elementAt(i))));
                    // Printed without a newline, so the result word (ignored, done, found or
                    // error) ends the same console line.
                    System.out.print(msg);
                    // Loading by name may throw; the outer catch then prints error for this class,
                    // counts it and moves on to the next one.
                    c = Class.forName((String)classnames.elementAt(i));
                    // Interfaces are reported as ignored and add no fields.
                    if (c.isInterface()) {
                         try {
                             msg = CommonsCore.getText(LocalizationSynchronizer.class, "IGNORED");
                        } catch (Exception ex) {
                            CommonsCore.logException(ex);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "IGNORED");                
                        }
                        System.out.println(msg);
                    } else {
                        // Entries declared in annotations are read from the class itself; fields
                        // holds how many this class reported.
                        fields = messages2.loadAnnotatedTranslations(c, prefix);
                        // only instantiable classes can collect translations
                        if (!Modifier.isAbstract(c.getModifiers())) {
                            // newInstance needs an accessible no-argument constructor; if it
                            // throws, the whole class is reported as error and counted in
                            // fieldErrors, not in classes2.
                            fields += messages2.collectTranslations(c.newInstance(), prefix);
                        }
                        // Zero fields prints done, one prints the singular found text and more
                        // print the plural; only non-zero classes count toward classes2.
                        if (fields == 0) {
                            try {
                                msg = CommonsCore.getText(LocalizationSynchronizer.class, "DONE");
                            } catch (Exception ex) {
                                CommonsCore.logException(ex);
                                msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "DONE");                
                            }
                            System.out.println(msg);
                        } else {
                            try {
                                if (fields == 1) {
                                    msg = CommonsCore.getText(LocalizationSynchronizer.class, "FOUND_SINGLE");                                    
                                } else {
                                    msg = CommonsCore.getText(LocalizationSynchronizer.class, "FOUND_MULTI");
                                }
                            } catch (Exception ex) {
                                CommonsCore.logException(ex);
                                if (fields == 1) {
                                    msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "FOUND_SINGLE");                                    
                                } else {
                                    msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "FOUND_MULTI");
                                }                
                            }
                            msg = msg.replaceAll("(%count%)", String.valueOf(fields));
                            System.out.println(msg);
                            classes2++;
                        }
                    }
                } catch (Exception ex) {                    
                    String msg;
                    try {
                        // The leading spaces push the error word along the line already started by
                        // the SCANNING_CLASS text.
                        msg = "                                                            " + 
                            CommonsCore.getText(LocalizationSynchronizer.class, "ERROR");
                    } catch (Exception ex2) {
                        CommonsCore.logException(ex2);
                        msg = "                                                            " + 
                            LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "ERROR");                
                    }
                    System.out.println(msg);
                    fieldErrors++;
                }
            }    
            String msg;
            try {
                msg = CommonsCore.getText(LocalizationSynchronizer.class, "EXTRACTED");
            } catch (Exception ex) {
                CommonsCore.logException(ex);                
                msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "EXTRACTED");
            }
            // %fields% comes from the cache size, not from the per-class totals printed above, and
            // %count% is the number of classes selected for scanning.
            msg = StringUtils2.replacePlaceholders(msg, 
                new String[] {"(%fields%)", "(%classes%)", "(%count%)"}, 
                new String[] {String.valueOf(messages2.getCache().size()), String.valueOf(classes2), String.valueOf(cnt)}
            );
            System.out.println(msg);
            if (fieldErrors > 0) {
                try {
                    if (fieldErrors == 1) {
                        msg = CommonsCore.getText(LocalizationSynchronizer.class, "WARNING_ERRORS_SINGLE");
                    } else {
                        msg = CommonsCore.getText(LocalizationSynchronizer.class, "WARNING_ERRORS_MULTI");
                    }
                } catch (Exception ex) {
                    CommonsCore.logException(ex);
                    if (fieldErrors == 1) {
                        msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "WARNING_ERRORS_SINGLE");
                    } else {
                        msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "WARNING_ERRORS_MULTI");
                    }
                }
                msg = msg.replaceAll("(%count%)", String.valueOf(fieldErrors));
                System.out.println(msg);
            }
        } catch(Exception ex) {
            CommonsCore.logException(ex);
        }
                
        // (synchronize) targets with localization fields
        Configuration config = new Configuration();
        Configuration configOld = new Configuration();  // old fields which not longer exist
        Configuration configDelta = new Configuration();  // new/changed fields, if createdeltafiles is set
       
        // Nothing is written when no entries were collected or no target files were given.
        if (messages2.getCache().isEmpty() || fs.length == 0) {
            String msg;
            try {
                msg = CommonsCore.getText(LocalizationSynchronizer.class, "NO_SYNC");
            } catch (Exception ex) {
                CommonsCore.logException(ex);
                msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "NO_SYNC");
            }
            System.out.println(msg);
        } else {
            String msg;
            int cntx;
            // Each target is handled on its own; a failing file is reported and the loop goes on
            // with the next path.
            for (int overwritten = cntx = 0; cntx < fs.length; cntx++) {
                File file = new File(fs[cntx]);
                // A target must already exist and be both readable and writable; it is never
                // created here.
                if (!file.exists() || !file.canRead() || !file.canWrite()) {
                    try {
                        msg = CommonsCore.getText(LocalizationSynchronizer.class, "FILE_ERROR");
                    } catch(Exception ex) {
                        CommonsCore.logException(ex);
                        msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "FILE_ERROR");
                    }
                    // Backslashes are shown as forward slashes, so "res\en.properties" prints as
                    // "res/en.properties".
                    msg = msg.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));
                    System.out.println(msg);                    
                } else {
                    try {
                        int newFields = 0;
                        int changed = 0;
                                                
                        // The configurations are cleared (and two re-read) for every target file, so
                        // results never carry over between files.
                        config.clear();                        
                        configOld.clear();
                        configDelta.clear();
                        config.read(file);
                        configOld.read(file);

                        // get all new/changed fields ...
                        String value2;
                        for (Enumeration e2 = messages2.getCache().keys(); e2.hasMoreElements();) {
                            String key = (String)e2.nextElement();
                            String value = (String)messages2.getObject(key, String.class);
                            // Every collected key is removed from configOld, so after this loop
                            // only the keys the code no longer has remain there.
                            configOld.remove(key);
                            // Example: with unknown "comment", a collected key LABEL missing from
                            // the file is written as "*NEW* LABEL" (the default marker) and also
                            // put under its real name in configDelta.
                            if (!config.contains(key)) {
                                newFields++;
                                if (unknown.equals("add")) {
                                    config.setObject(key, value);
                                } else if (unknown.equals("comment")) {
                                    try {
                                        msg = CommonsCore.getText(LocalizationSynchronizer.class, "NEW");
                                    } catch (Exception ex) {
                                        CommonsCore.logException(ex);
                                        msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "NEW");
                                    }
                                    // In comment mode the value is stored under the marker plus
                                    // the key. The real key stays absent, so the next run again
                                    // reports it as new, and its marked entry is no artifact.
                                    config.setObject(msg + " " + key, value);                                    
                                    configOld.remove(msg + " " + key);
                                }
                                configDelta.setObject(key, value);
                            } else if (overwrite) {
                                changed++;
                                value2 = (String)config.getObject(key, String.class);
                                config.setObject(key, value);
                                // only fields whose value really changed go to the delta
                                if (ObjectUtils.notEqual(value, value2)) {
                                    configDelta.setObject(key, value);
                                }
                            }
                        }

                        // ... get all old/not longer used fields
                        for (Enumeration e2 = configOld.getCache().keys(); e2.hasMoreElements();) {
                            String key = (String)e2.nextElement();
                            String value = (String)configOld.getObject(key, String.class);
                            // remove drops the entry from the written file; comment renames it
                            // under the OLD marker, so an unused key TITLE=Hello becomes "*OLD*
                            // TITLE"=Hello.
                            if (artifacts.equals("remove")) {
                                config.getCache().remove(key);
                            } else if (artifacts.equals("comment")) {
                                try {
                                    msg = CommonsCore.getText(LocalizationSynchronizer.class, "OLD");
                                } catch (Exception ex) {
                                    CommonsCore.logException(ex);
                                    msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "OLD");
                                }
                                // a key already marked as old is left as it is
                                if (!key.startsWith(msg + " ")) {
                                    config.getCache().remove(key);
                                    config.setObject(msg + " " + key, value);
                                }
                            }
                        }
                        // Sorted output puts the rewritten file in key order, however the entries
                        // were added.
                        config.setSorting(true);
                        // The target file is overwritten in place with the merged content.
                        config.write(file);
                        try {
                            msg = CommonsCore.getText(LocalizationSynchronizer.class, "FILE_SYNC");
                        } catch(Exception ex) {
                            CommonsCore.logException(ex);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "FILE_SYNC");                
                        }
                        msg = msg.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));
                        System.out.println("\n" + msg + "");

                        try {
                            msg = CommonsCore.getText(LocalizationSynchronizer.class, "UNKNOWN_FIELDS");
                        } catch (Exception ex) {
                            CommonsCore.logException(ex);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "UNKNOWN_FIELDS");
                        }
                        // %unknown% shows the chosen mode for new keys, add or comment.
                        msg = StringUtils2.replacePlaceholders(msg, 
                            new String[] {"(%count%)", "(%unknown%)"}, 
                            new String[] {String.valueOf(newFields), unknown}
                        );
                        System.out.println(msg);

                        try {
                            msg = CommonsCore.getText(LocalizationSynchronizer.class, "ARTIFACT_FIELDS");
                        } catch (Exception ex) {
                            CommonsCore.logException(ex);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "ARTIFACT_FIELDS");
                        }
                        // The artifact count is configOld.size(), which also includes entries
                        // already carrying the OLD marker from earlier runs, since no collected
                        // key matches them.
                        msg = StringUtils2.replacePlaceholders(msg, 
                            new String[] {"(%count%)", "(%artifacts%)"}, 
                            new String[] {String.valueOf(configOld.size()), artifacts}
                        );
                        System.out.println(msg);
                    
                        try {
                            msg = CommonsCore.getText(LocalizationSynchronizer.class, "OVERWRITTEN");
                        } catch (Exception ex) {
                            CommonsCore.logException(ex);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "OVERWRITTEN");
                        }
                        // changed counts every existing key visited with -overwrite, not only
                        // those whose value differed.
                        msg = msg.replaceAll("(%count%)", String.valueOf(changed));                    
                        System.out.println(msg);

                        // write only new/changed fields to file with extension ".delta" (UTF-8)
                        if (createdeltafiles) {
                            configDelta.setSorting(true);
                            // Only the delta file gets an explicit UTF-8 encoding; the target
                            // keeps the Configuration default.
                            configDelta.setEncoding("UTF-8");
                            // The delta sits beside the target, so en.properties gives
                            // en.properties.delta, and it is written even when configDelta is
                            // empty.
                            String deltaFile = file + ".delta";
                            configDelta.write(deltaFile);
                            try {
                                msg = CommonsCore.getText(LocalizationSynchronizer.class, "DELTA_FILE_CREATED");
                            } catch (Exception ex) {
                                CommonsCore.logException(ex);
                                msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "DELTA_FILE_CREATED");
                            }        
                            msg = msg.replaceAll("(%file%)", deltaFile.replaceAll("([\\\\])", "/"));
                            System.out.println("\n" + msg);                    
                        }
                        
                    } catch (Exception ex) {
                        // Any read, write or delta failure for this file lands here; it is logged
                        // and reported by file name, and the loop carries on.
                        CommonsCore.logException(ex);
                        try {
                            msg = CommonsCore.getText(LocalizationSynchronizer.class, "FILE_SYNC_ERROR");
                        } catch(Exception ex2) {
                            CommonsCore.logException(ex2);
                            msg = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "FILE_SYNC_ERROR");
                        }
                        msg = msg.replaceAll("(%file%)", file.toString().replaceAll("([\\\\])", "/"));                        
                        System.out.println(msg);                    
                    }                    
                }                    
            }
            System.out.println();
        }

        // clear caches        
        messages2.clear();
        config.clear();        
        configOld.clear();
        classnames.removeAllElements();
        
        // Ends the JVM with status 0 whether or not scan or file errors were reported, so the
        // constructor never returns normally.
        System.exit(0);
    }

    /**
     * Print help/version and exit the application, if requested
     */
    private static void exitOnHelpOrVersion(Hashtable options) {
        if (options.containsKey("-help") || options.containsKey("-?")) {
            printUsage();
            printProductInfo();
            System.exit(0);
        } else if (options.containsKey("-version")) {
            System.out.println();
            printVersion();
            System.out.println();
            printProductInfo();
            System.exit(0);
        }
    }
    
    /**
     * Print version and build info
     */
    private static void printVersion() {
        System.out.println(getVersion());
    }
    
    /**
     * Builds one line from the build properties: the simple class name, the version, the word
     * Build with the build number, and the build date formatted as yyyy-MM-dd under a fixed
     * English locale.
     */
    public static String getVersion() {
        ApplicationInfo appinfo = CommonsCore.getInstance().getBuildProperties();
        String version = appinfo.getVersion();
        String build = appinfo.getBuild();
        Date sdate = appinfo.getDate();
                
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
        StringBuffer sb = new StringBuffer(0);
        // This format overload needs a FieldPosition; its value is not read afterward, only the
        // buffer text.
        sdf.format(sdate, sb , new FieldPosition(0));
        String builddate = sb.toString();
        return LocalizationSynchronizer.class.getSimpleName() + " " + version + " Build " + build + " (" + builddate + ")";
    }

    /**
     * Print product info
     */
    public static void printProductInfo() {
        String value = CommonsCore.getInstance().getBuildProperties().getCopyright();
        System.out.println(value);
    }
    
    /**
     * Print usage (synopsis)
     */    
    public static void printUsage() {
        System.out.println(getUsage());
    }
    
    public static String getUsage() {
        Object value = null;        
        try {
            // Falls back to the annotation text when the core lookup fails, then fills %name% with
            // the simple class name, giving "Usage: LocalizationSynchronizer [-options]".
            value = CommonsCore.getText(LocalizationSynchronizer.class, "USAGE");
        } catch (Exception ex) {
            value = LocaleUtils.getAnnotationValue(LocalizationSynchronizer.class, "USAGE");
        }        
        return ((String)value).replaceAll("(%name%)", LocalizationSynchronizer.class.getSimpleName());
    }
    
    public static void main(String[] args) {
        // All work, including ending the JVM, happens in the constructor.
        new LocalizationSynchronizer(args);
    }
}
