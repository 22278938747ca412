package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A language registrar.
 */
public class LanguageRegistry
{
    /**
     * ISO alpha-2 code vs. language names.
     */
    protected Hashtable namesByIso1;

    /**
     * ISO alpha-3 code vs. language names.
     */
    protected Hashtable namesByIso2;

    /**
     * A language name vs. ISO alpha-2 code.
     */
    protected Hashtable codeByName;

    /**
     * ISO alpha-3 code vs. ISO alpha-2 code.
     */
    protected Hashtable isoByName;

    /**
     * A language name vs. ISO alpha-3 codes.
     */
    protected Hashtable codesByName;

    /**
     * ISO alpha-2 code vs. ISO alpha-3 codes.
     */
    protected Hashtable namesByCode;

    /**
     * The translated tables for requested locales.
     */
    protected Hashtable localeTables;

    /**
     * The current locale for which this language registry is.
     */
    protected LocaleId currentLocale;

    protected String localeName;

    /*
     * Construct a language registrar for the default locale.
     */
    public LanguageRegistry() {
        loadLanguages();
    }

    /**
     * Load language aliases.
     */
    protected void loadLanguages() {
        // The default locale is read once here, and every lookup compares against it to choose the
        // built-in maps or a translated table.
        currentLocale = CommonsCore.getInstance().getDefaultLocale();
        namesByIso1 = new Hashtable(0);
        namesByIso2 = new Hashtable(0);
        codesByName = new Hashtable(0);
        String[] languageNames;
        String[] isoCodes;

        Configuration conf;

        try {
            conf = new Configuration();
            // Only the default locale's file is read, and failure is fatal: without it the
            // registry has no data at all.
            conf.read(CommonsCore.class.getResourceAsStream("i18n/" + currentLocale + "/languages.conf"));
        }
        catch (Exception err) {
            throw new RuntimeException("Resource file could not be imported!");
        }

        int index = 1;
        boolean mapped = false;

        // Entries are read as LANG_1, LANG_2, and so on; the first missing name ends the loop, so
        // a gap drops every later entry.
        while (!mapped) {
            try {
                String entry = (String) conf.getObject("LANG_" + index + "_NAME", String.class.getName());
                StringTokenizer st = new StringTokenizer(entry, ";");
                languageNames = new String[st.countTokens()];

                int sindex = 0;
                while (st.hasMoreTokens()) {
                    // Names are split on ';' and trimmed; the first one is taken elsewhere as the
                    // primary name that links the maps together.
                    languageNames[sindex] = st.nextToken().trim();
                    sindex++;
                }
            }
            catch (Exception err) {
                mapped = true;
                continue;
            }

            // ISO alpha-2...
            try {
                String iso1 = (String) conf.getObject("LANG_" + index + "_ISO639-1", String.class.getName());
                // An entry without an alpha-2 code is still kept under its alpha-3 codes, but it
                // will not show up in alpha-2 lookups or listings.
                namesByIso1.put(iso1, languageNames);
            }
            catch (Exception er) {
                // Can be ignored.
            }

            // ISO alpha-3...
            try {
                String isoArray = (String) conf.getObject("LANG_" + index + "_ISO639-2", String.class.getName());
                StringTokenizer sit = new StringTokenizer(isoArray, "/");
                isoCodes = new String[sit.countTokens()];
                int iindex = 0;

                while (sit.hasMoreTokens()) {
                    isoCodes[iindex] = sit.nextToken().trim();
                    namesByIso2.put(isoCodes[iindex], languageNames);
                    iindex++;
                }
            }
            catch (Exception err) {
                // Unlike the alpha-2 code, at least one alpha-3 code is required; without it
                // loading stops.
                throw new RuntimeException("No ISO 639-2 code found for language " + languageNames[0] + "!");
            }

            // Now map all ISO codes by language names...
            try {
                int iindex = 0;
                while (iindex < languageNames.length) {
                    // Each name points at the same shared codes array, so any of the synonyms
                    // finds the full code set.
                    codesByName.put(languageNames[iindex], isoCodes);
                    iindex++;
                }
            }
            catch (Exception ex) {
                // Can be ignored.
            }
            index++;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only clears the maps; the registry should not be used once this has run.
        super.finalize();
        if (namesByIso1 != null) {
            namesByIso1.clear();
        }

        if (namesByIso2 != null) {
            namesByIso2.clear();
        }

        if (codeByName != null) {
            codeByName.clear();
        }

        if (codesByName != null) {
            codesByName.clear();
        }

        if (isoByName != null) {
            isoByName.clear();
        }

        if (namesByCode != null) {
            namesByCode.clear();
        }

        if (localeTables != null) {
            Enumeration localeIt = localeTables.keys();
            while (localeIt.hasMoreElements()) {
                ((Hashtable) localeTables.get(localeIt.nextElement())).clear();
            }
            localeTables.clear();
        }
    }

    /**
     * Get the language names for an ISO alpha-2 code, translated into the
     * given locale if it differs from the current one.
     *
     * @param name The ISO code to retrieve the language names for.
     * @param locale The locale for the search.
     * @return An array of language names, or null if none were found.
     */
    public String[] getNames(String name, LocaleId locale) {
        Hashtable table = null;

        // A null locale, or the registry's own locale, reads from the built-in alpha-2 map and
        // never touches the locale cache.
        if ((locale == null) || (locale.equals(currentLocale))) {
            return (String[]) namesByIso1.get(name);
        }

        try {
            table = (Hashtable) localeTables.get(locale);
        }
        catch (Exception err) {
            // The first foreign-locale lookup finds localeTables null and lands here, so the cache
            // is created lazily; table stays null and the next block loads it.
            localeTables = new Hashtable(0);
        }

        try {
            // A null table makes this throw, and the catch below then loads the locale table; a
            // found table just answers here, even when the key is missing.
            return (String[]) table.get(name);
        }
        catch (Exception err) {
            // Both alpha-2 and alpha-3 codes key the locale table, so this method also answers
            // alpha-3 codes for foreign locales.
            if (table == null) {
                table = loadLocaleTable(locale);
            }
            if (table == null) {
                return null;
            }
            return (String[]) table.get(name);
        }
    }

    /**
     * This method loads the locale table using fallback locales if possible.
     *
     * @param locale The locale of the table to load.
     * @return The table for that locale if found loadable.
     */
    protected Hashtable loadLocaleTable(LocaleId locale) {
        Hashtable table;

        Configuration conf = new Configuration();

        Vector fallbackLocales = LocaleUtils.fallbackLocales(locale);
        int numberOfFallbacks = fallbackLocales.size();
        int index = 0;
        int loadedFallback = -1;

        try {
            String resourceName = "i18n/" + locale.toString() + "/languages.conf";
            conf.read(CommonsCore.class.getResourceAsStream(resourceName));
        }
        catch (Exception err) {
            // Not found, try the fallbacks, if any.
        }

        // A missing resource leaves the configuration empty, so only then are fallback locales
        // tried, in order, stopping at the first that reads without an exception.
        if (conf.getCache().isEmpty()) {
            while (index < numberOfFallbacks) {
                try {
                    String resourceName = "i18n/" + ((LocaleId) fallbackLocales.elementAt(index)).toString() + "/languages.conf";
                    conf.read(CommonsCore.class.getResourceAsStream(resourceName));
                    loadedFallback = index;
                    break;
                }
                catch (Exception err1) {
                    index++;
                }
            }
        }

        // With neither the locale nor any fallback readable, null is returned and nothing is
        // cached, so later calls try the load again.
        if (conf.getCache().isEmpty()) {
            return null;
        }

        table = new Hashtable(0);

        String[] isoArray;
        String[] langNames;
        String iso1;
        index = 1;
        boolean mapped = false;

        while (!mapped) {
            iso1 = null;

            try {
                iso1 = (String) conf.getObject("LANG_" + index + "_ISO639-1", String.class.getName());
            }
            catch (Exception er) {
                // Can be ignored.
            }

            try {
                // ISO alpha-3 codes, followed by the alpha-2 code if any...
                String isoList = (String) conf.getObject("LANG_" + index + "_ISO639-2", String.class.getName());
                StringTokenizer st = new StringTokenizer(isoList, "/");
                // One extra slot is reserved when an alpha-2 code exists, so the translated names
                // can be found by either code; for "deu/ger" plus "de" the array is {"deu", "ger",
                // "de"}.
                isoArray = new String[st.countTokens() + (iso1 != null ? 1 : 0)];

                int tindex = 0;
                while (st.hasMoreTokens()) {
                    isoArray[tindex] = st.nextToken().trim();
                    tindex++;
                }
                if (iso1 != null) {
                    isoArray[isoArray.length - 1] = iso1;
                }
            }
            catch (Exception ex) {
                // The first index with no ISO 639-2 entry ends the scan, so entries must be
                // numbered from 1 with no gaps.
                mapped = true;
                continue;
            }

            try {
                String localeList = (String) conf.getObject("LANG_" + index + "_NAME", String.class.getName());
                StringTokenizer st = new StringTokenizer(localeList, ";");
                langNames = new String[st.countTokens()];

                int tindex = 0;
                while (st.hasMoreTokens()) {
                    langNames[tindex] = st.nextToken().trim();
                    tindex++;
                }
            }
            catch (Exception er) {
                // Any entry that has codes but no name stops the whole load with an exception
                // instead of skipping that language.
                throw new RuntimeException("No translation found for locale " + locale + "!");
            }

            int length = isoArray.length;
            for (int tindex = 0; tindex < length; tindex++) {
                table.put(isoArray[tindex], langNames);
            }
            index++;
        }

        // The bundle will be used by the fallback locale too, when its file was read.
        localeTables.put(locale, table);
        if (loadedFallback >= 0) {
            localeTables.put(fallbackLocales.elementAt(loadedFallback), table);
        }

        return table;
    }

    /**
     * Get the language names for an ISO code, translated into the given
     * locale if it differs from the current one.
     *
     * @param locale The locale identifier where the search is performed.
     * @param name The ISO code to retrieve the language names for.
     * @return String[] An array of language names, or null if none were found.
     */
    public String[] getIso2Codes(String name, LocaleId locale) {
        Hashtable table = null;

        if ((locale == null) || (locale.equals(currentLocale))) {
            return (String[]) namesByIso2.get(name);
        }

        try {
            table = (Hashtable) localeTables.get(locale);
        }
        catch (Exception err) {
            localeTables = new Hashtable(0);
        }

        try {
            return (String[]) table.get(name);
        }
        catch (Exception err) {
            if (table == null) {
                table = loadLocaleTable(locale);
            }
            if (table == null) {
                return null;
            }
            return (String[]) table.get(name);
        }
    }

    /**
     * Get the ISO alpha-2 identifier of a given locale localized name.
     *
     * This method is intended for translations.
     *
     * @param name The localized name to lookup.
     * @param locale The locale to use.
     * @return The code of the language name given in the specified locale.
     */
    public String getCode(String name, LocaleId locale) {
        Hashtable table = null;

        if ((locale != null) && (!locale.equals(currentLocale))) {
            // Fails early for null because Hashtable values are compared with equals against the
            // name.
            if (name == null) {
                throw new NullPointerException();
            }

            try {
                table = (Hashtable) localeTables.get(locale);
            }
            catch (Exception err) {
                localeTables = new Hashtable(0);
            }

            if (table == null) {
                table = loadLocaleTable(locale);
            }

            if (table == null) {
                return null;
            }

            Enumeration locales = table.keys();
            String locCode;
            
            while (locales.hasMoreElements()) {
                locCode = (String) locales.nextElement();

                // Only two-letter keys are alpha-2 codes; alpha-3 keys in the same table are
                // skipped.
                if (locCode.length() != 2) {
                    continue;
                }

                String[] names = (String[]) table.get(locCode);
                int index = names.length;

                // Scans from the last name back; the first table key that matches wins, so
                // duplicate names across languages depend on hash order.
                while (index-- > 0) {
                    if (names[index].equals(name)) {
                        return locCode;
                    }
                }
            }

            return null;
        }

        try {
            // codeByName is built lazily: the first call throws on null, and the catch below fills
            // it.
            return (String) codeByName.get(name);
        }
        catch (Exception err) {
            if (codeByName == null) {
                codeByName = new Hashtable(0);

                Enumeration isoCodes = namesByIso1.keys();
                while (isoCodes.hasMoreElements()) {
                    String iso1 = (String) isoCodes.nextElement();

                    int index = ((String[]) namesByIso1.get(iso1)).length;

                    while (index-- > 0) {
                        // When a name occurs under several alpha-2 codes, the last one enumerated
                        // overwrites the earlier ones.
                        codeByName.put(((String[]) namesByIso1.get(iso1))[index], iso1);
                    }
                }
            }

            return (String) codeByName.get(name);
        }
    }
    
    /**
     * Get the ISO alpha-2 code that belongs to an ISO alpha-3 code.
     * 
     * @param name
     *            The ISO alpha-3 code.
     * @return The ISO alpha-2 code, or null if none was found for the
     *         alpha-3 code.
     */
    public String getCodeForName(String name) {
        try {
            // Built lazily like codeByName; the first call throws a NullPointerException and the
            // map is built in the catch.
            return (String) isoByName.get(name);
        }
        catch (Exception err) {
            // Init the alpha-3 to alpha-2 code pairs...
            if (isoByName == null) {
                isoByName = new Hashtable(0);

                Enumeration isoCodes = namesByIso1.keys();
                while (isoCodes.hasMoreElements()) {
                    String iso1 = (String) isoCodes.nextElement();
                    // Languages are matched by their primary name, the first in the list, against
                    // every alpha-3 entry's names.
                    String enName = ((String[]) namesByIso1.get(iso1))[0];

                    // Find the matching alpha-3 code...
                    int index, length = 0;
                    Enumeration isoCodes3 = namesByIso2.keys();
                    while (isoCodes3.hasMoreElements()) {
                        String iso2 = (String) isoCodes3.nextElement();

                        String[] names3 = (String[]) namesByIso2.get(iso2);

                        index = names3.length;
                        while (index-- > 0) {
                            if (names3[index].equals(enName)) {
                                // Found!
                                isoByName.put(iso2, iso1);
                                length++;
                            }
                        }

                        // The match count is not reset per alpha-2 code, so the search for one
                        // code stops once two alpha-3 codes have been recorded.
                        if (length == 2) {
                            break;
                        }
                    }
                }
            }

            return (String) isoByName.get(name);
        }
    }

    /**
     * Get the ISO alpha-3 codes of a language by its name in the given locale.
     * 
     * @param iso
     *            The language name used for searching.
     * @param locale
     *            The locale to use.
     * @return The ISO alpha-3 codes, or null if none were found.
     */
    public String[] getCodesForLocale(String iso, LocaleId locale) {
        Hashtable table = null;

        if ((locale == null) || (locale.equals(currentLocale))) {
            // For the own locale, iso is a language name, not a code, so codesByName is used
            // directly.
            return (String[]) codesByName.get(iso);
        }

        if (iso == null) {
            throw new NullPointerException();
        }

        try {
            table = (Hashtable) localeTables.get(locale);
        }
        catch (Exception err) {
            localeTables = new Hashtable(0);
        }

        if (table == null) {
            table = loadLocaleTable(locale);
        }
        if (table == null) {
            return null;
        }

        Enumeration locales = table.keys();
        while (locales.hasMoreElements()) {
            String locCode = (String) locales.nextElement();

            // Only alpha-3 keys are checked, so the translated name is mapped through an alpha-3
            // code back to the built-in primary name.
            if (locCode.length() != 3) {
                continue;
            }

            int index = ((String[]) table.get(locCode)).length;
            while (index-- > 0) {
                if (((String[]) table.get(locCode))[index].equals(iso)) {
                    // Return the codes for this locale code...
                    String[] names = (String[]) namesByIso2.get(locCode);
                    if (names != null) {
                        return (String[]) codesByName.get(names[0]);
                    }
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * For a given ISO alpha-2 code, get the ISO alpha-3 codes of that language.
     *
     * @param isoCode The code for which to retrieve the alpha-3 codes.
     * @return An array of associated alpha-3 codes.
     */
    public String[] getNamesByCode(String isoCode) {
        try {
            // Built lazily on the first call, through the exception path, from the primary name of
            // each alpha-2 entry.
            return (String[]) namesByCode.get(isoCode);
        }
        catch (Exception err) {
            // Init the alpha-2 to alpha-3 code pairs...
            if (namesByCode == null) {
                namesByCode = new Hashtable(0);
                String[] codes;

                Enumeration isoCodes = namesByIso1.keys();
                while (isoCodes.hasMoreElements()) {
                    String iso1 = (String) isoCodes.nextElement();
                    String enName = ((String[]) namesByIso1.get(iso1))[0];

                    // Find the matching alpha-3 code...
                    codes = (String[]) codesByName.get(enName);
                    namesByCode.put(iso1, codes);
                }
            }

            return (String[]) namesByCode.get(isoCode);
        }
    }

    /**
     * Get all names for a given map of language names.
     *
     * @param allNames Whether to find all names or the default name.
     * @param locale The locale to translating list.
     * @return A vector of the translations.
     */
    public Vector listNames(boolean allNames, LocaleId locale) {
        Hashtable table = null;

        Vector currNames = new Vector(0);

        if ((locale == null) || (locale.equals(currentLocale))) {
            Enumeration langIt = namesByIso1.elements();

            while (langIt.hasMoreElements()) {
                String[] names = (String[]) langIt.nextElement();

                StringBuilder name = new StringBuilder(0);
                int length = names.length;
                // With allNames the synonyms are joined by "; ", for example "German; Deutsch";
                // otherwise only the primary name is used.
                if ((allNames) && (length > 0)) {
                    int index = 0;
                    while (index < length) {
                        if (index > 0) {
                            name.append("; ");
                        }
                        name.append(names[index]);
                        index++;
                    }
                } else {
                    name.append(names[0]);
                }

                currNames.addElement(name.toString());
            }
        }
        else {
            try {
                table = (Hashtable) localeTables.get(locale);
            }
            catch (Exception err) {
                localeTables = new Hashtable(0);
            }

            if (table == null) {
                table = loadLocaleTable(locale);
            }
            if (table == null) {
                return currNames;
            }

            // Driven by the built-in alpha-2 codes, so languages that exist only in the translated
            // file are not listed.
            Enumeration langIt = namesByIso1.keys();

            while (langIt.hasMoreElements()) {
                String[] names = (String[]) table.get(langIt.nextElement());
                if (names == null) {
                    continue;
                }

                StringBuilder name = new StringBuilder(0);
                int length = names.length;
                if ((allNames) && (length > 0)) {
                    int index = 0;
                    while (index < length) {
                        if (index > 0) {
                            name.append("; ");
                        }
                        name.append(names[index]);
                        index++;
                    }
                } else {
                    name.append(names[0]);
                }

                currNames.addElement(name.toString());
            }
        }
        
        Collections.sort(currNames);
        return currNames;
    }

    /**
     * Get all names for a given map of languages.
     *
     * @param allNames Whether to find all names or the first name.
     * @param locale The locale to translating list.
     * @return A sorted vector of the distinct names.
     */
    public Vector listLanguageNames(boolean allNames, LocaleId locale) {
        Hashtable currLangs = new Hashtable(0);
        Hashtable table = null;

        if ((locale != null) && (!locale.equals(currentLocale))) {
            try {
                table = (Hashtable) localeTables.get(locale);
            }
            catch (Exception err) {
                localeTables = new Hashtable(0);
            }

            if (table == null) {
                table = loadLocaleTable(locale);
            }
            if (table == null) {
                return new Vector(0);
            }

            // Iterates the built-in alpha-3 codes to look up the translated names; codes missing
            // from the translation are skipped.
            Enumeration langIt = namesByIso2.keys();

            while (langIt.hasMoreElements()) {
                String[] names = (String[]) table.get(langIt.nextElement());
                if (names == null) {
                    continue;
                }

                StringBuilder name = new StringBuilder(0);
                int length = names.length;
                if ((allNames) && (length > 0)) {
                    int index = 0;
                    while (index < length) {
                        if (index > 0) {
                            name.append("; ");
                        }
                        name.append(names[index]);
                        index++;
                    }
                } else {
                    name.append(names[0]);
                }

                // Keying by the joined string removes duplicates, since several alpha-3 codes
                // share one name array.
                currLangs.put(name.toString(), name.toString());
            }
        }
        else {
            Enumeration langIt = namesByIso2.elements();

            while (langIt.hasMoreElements()) {
                String[] names = (String[]) langIt.nextElement();

                StringBuilder name = new StringBuilder(0);
                int length = names.length;
                if ((allNames) && (length > 0)) {
                    int index = 0;
                    while (index < length) {
                        if (index > 0) {
                            name.append("; ");
                        }
                        name.append(names[index]);
                        index++;
                    }
                } else {
                    name.append(names[0]);
                }

                currLangs.put(name.toString(), name.toString());
            }
        }

        Vector langs = new Vector(0);
        Enumeration langIt = currLangs.keys();
        
        while (langIt.hasMoreElements()) {
            langs.addElement((String) langIt.nextElement());
        }

        Collections.sort(langs);
        currLangs.clear();
        return langs;
    }

    /**
     * Return the whole ISO alpha-2 code set.
     *
     * @return A vector of alpha-2 codes.
     */
    public Vector listIso1Codes() {
        Vector isoCodes1 = new Vector(0);

        Enumeration langIt1 = namesByIso1.keys();

        while (langIt1.hasMoreElements()) {
            String iso = (String) langIt1.nextElement();
            isoCodes1.addElement(iso);
        }

        Collections.sort(isoCodes1);
        return isoCodes1;
    }

    /**
     * This method is used to list the languages ISO alpha-3 code set.
     *
     * @param allNames Whether to include all language codes or the default one.
     * @return A vector of ISO alpha-3 codes.
     */
    public Vector listIso2Codes(boolean allNames) {
        Hashtable currLangs = new Hashtable(0);

        Enumeration langIt = codesByName.elements();

        while (langIt.hasMoreElements()) {
            String[] iso = (String[]) langIt.nextElement();

            StringBuilder num = new StringBuilder(0);
            int length = iso.length;
            // Codes are joined with '/', the same separator as the configuration, for example
            // "deu/ger".
            if ((allNames) && (length > 0)) {
                int index = 0;
                while (index < length) {
                    if (index > 0) {
                        num.append('/');
                    }
                    num.append(iso[index]);
                    index++;
                }
            }
            else {
                num.append(iso[0]);
            }

            // Languages share code arrays across their synonyms, so the map leaves each code
            // string only once.
            currLangs.put(num.toString(), num.toString());
        }

        Vector langs = new Vector(0);
        langIt = currLangs.keys();

        while (langIt.hasMoreElements()) {
            langs.addElement((String) langIt.nextElement());
        }

        Collections.sort(langs);
        currLangs.clear();

        return langs;
    }

    /**
     * Get the locale of this language registry, set at construction time.
     *
     * @return The locale id of this language registry.
     */
    public LocaleId getLocale() {
        return currentLocale;
    }

    /**
     * List the locales available in the application core.
     *
     * @param allLocales Passed on to the core's listing of available locales.
     * @return A vector of the available locales.
     */
    public Vector listSupportedNames(boolean allLocales) {
        return CommonsCore.getInstance().getAvailableLocales(allLocales);
    }

    /**
     * Get all the alternate codes for a language from its ISO alpha-3 code, not including the code itself.
     * @param isoCode The ISO alpha-3 code to find aliases for.
     * @return An array of codes or null if no codes were found for the alpha-3 code.
     */
    public String[] getAlternateNames(String isoCode) {
        String[] names = (String[]) namesByIso2.get(isoCode);
        if (names == null) {
            return null;
        }

        // The primary name leads back to the language's full alpha-3 code list.
        names = (String[]) codesByName.get(names[0]);
        if (names == null) {
            return null;
        }

        String[] codes = new String[0];
        int length = names.length;

        for (int index = 0; index < length; index++) {
            if (!names[index].equals(isoCode)) {
                codes = (String[]) Utils.appendElement(codes, names[index]);
            }
        }

        // A language with only this one code gives null, not an empty array.
        if (codes.length == 0) {
            return null;
        }
        else {
            return codes;
        }
    }

    /**
     * Return the list of synonyms for the name without the name.
     *
     * @param name The name for which to find synonyms.
     *
     * @param locale The locale in which to search.
     * @return The list of synonyms or null if nothing was found.
     */
    public String[] getSynonyms(String name, LocaleId locale) {
        Hashtable table = null;
        String[] synonyms = null;

        // Search by locale...
        if ((locale != null) && (!locale.equals(currentLocale))) {
            try {
                table = (Hashtable) localeTables.get(locale);
            }
            catch (Exception err) {
                localeTables = new Hashtable(0);
            }

            if (table == null) {
                table = loadLocaleTable(locale);
            }
            if (table == null) {
                return null;
            }

            Enumeration names = table.elements();
            while (names.hasMoreElements()) {
                String[] nameList = (String[]) names.nextElement();

                int index = nameList.length;
                boolean found = false;

                // Every name list in the table is checked; the same array sits under several
                // codes, so the first match found is returned.
                while (index-- > 0) {
                    if (nameList[index].equals(name)) {
                        found = true;
                    }
                }

                if (found) {
                    index = 0;
                    synonyms = new String[0];

                    while (index < nameList.length) {
                        if (!nameList[index].equals(name)) {
                            synonyms = (String[]) Utils.appendElement(synonyms, nameList[index]);
                        }
                        index++;
                    }

                    if (synonyms.length == 0) {
                        return null;
                    }
                    else {
                        return synonyms;
                    }
                }
            }

            return synonyms;
        }

        String[] names = (String[]) codesByName.get(name);
        if (names == null) {
            return null;
        }

        // Goes name to first alpha-3 code to the full name list, so any synonym yields the others.
        names = (String[]) namesByIso2.get(names[0]);
        if (names == null) {
            return null;
        }

        synonyms = new String[0];

        int index = 0;

        while (index < names.length) {
            if (!names[index].equals(name)) {
                synonyms = (String[]) Utils.appendElement(synonyms, names[index]);
            }
            index++;
        }

        if (synonyms.length == 0) {
            return null;
        }
        else {
            return synonyms;
        }
    }
}
