package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.i18n.CountryNames;
import com.lf.commons.i18n.LanguageRegistry;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocalizationFactory;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.r.renderer.StatusCellRenderer;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileSystemManager;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.model.Bucket;

/**
 * Utility methods which populate {@link JComboBox} objects with {@link ComboItem} items
 * and find or select such items.
 * <p>The populate methods run their work on the event dispatch thread; when called from
 * another thread they wait with {@link SwingUtilities#invokeAndWait(Runnable)} until it is done.</p>
 * <p>Shown texts are looked up with {@link CommonsCore#getText(Class,String)} under the keys
 * of the {@link Translations} annotation on the constructor.</p>
 */
public class ComboBoxUtils {

    /**
     * Constructor.
     *
     * @throws InstantiationException if called at run time
     */
    @Translations(entries = {@TranslationEntry(key = "UNKNOWN", value = "<Unknown>"), @TranslationEntry(key = "ROWSTATE_A", value = "Active"), @TranslationEntry(key = "ROWSTATE_I", value = "Inactive"), @TranslationEntry(key = "ROWSTATE_D", value = "Deleted"), @TranslationEntry(key = "ROWSTATE_FIXED_A", value = "Active"), @TranslationEntry(key = "ROWSTATE_FIXED_A_I", value = "Active + Inactive"), @TranslationEntry(key = "ROWSTATE_FIXED_I", value = "Inactive"), @TranslationEntry(key = "ROWSTATE_FIXED_D", value = "Deleted (Trash)"), @TranslationEntry(key = "ROWSTATE_FIXED_A_I_D", value = "All"), @TranslationEntry(key = "SEX_F", value = "Female"), @TranslationEntry(key = "SEX_M", value = "Male"), @TranslationEntry(key = "BOOLEAN_Y", value = "Yes"), @TranslationEntry(key = "BOOLEAN_N", value = "No"), @TranslationEntry(key = "PORTRAIT", value = "Portrait"), @TranslationEntry(key = "LANDSCAPE", value = "Landscape"), @TranslationEntry(key = "WARRANTY", value = "<Set warranty>"), @TranslationEntry(key = "WARRANTY_6M", value = "6 months"), @TranslationEntry(key = "WARRANTY_1Y", value = "1 year"), @TranslationEntry(key = "WARRANTY_2Y", value = "2 years"), @TranslationEntry(key = "WARRANTY_3Y", value = "3 years"), @TranslationEntry(key = "WARRANTY_4Y", value = "4 years"), @TranslationEntry(key = "WARRANTY_5Y", value = "5 years"), @TranslationEntry(key = "WARRANTY_LT", value = "Lifetime"), @TranslationEntry(key = "CURRENCY", value = "<Set currency>"), @TranslationEntry(key = "CURRENCY_AUD", value = "Australian Dollar"), @TranslationEntry(key = "CURRENCY_BRL", value = "Brazilian Real"), @TranslationEntry(key = "CURRENCY_CAD", value = "Canadian Dollar"), @TranslationEntry(key = "CURRENCY_CHF", value = "Swiss Franc"), @TranslationEntry(key = "CURRENCY_CNY", value = "Chinese Yuan"), @TranslationEntry(key = "CURRENCY_DKK", value = "Danish Krone"), @TranslationEntry(key = "CURRENCY_EUR", value = "Euro"), @TranslationEntry(key = "CURRENCY_GBP", value = "Pound Sterling"), @TranslationEntry(key = "CURRENCY_HKD", value = "Hong Kong Dollar"), @TranslationEntry(key = "CURRENCY_ILS", value = "Israeli New Shekel"), @TranslationEntry(key = "CURRENCY_INR", value = "Indian Rupee"), @TranslationEntry(key = "CURRENCY_JPY", value = "Japanese Yen"), @TranslationEntry(key = "CURRENCY_NOK", value = "Norwegian Krone"), @TranslationEntry(key = "CURRENCY_NZD", value = "New Zealand Dollar"), @TranslationEntry(key = "CURRENCY_RUB", value = "Russian Ruble"), @TranslationEntry(key = "CURRENCY_SEK", value = "Swedish Krona"), @TranslationEntry(key = "CURRENCY_USD", value = "United States Dollar"), @TranslationEntry(key = "CURRENCY_ZAR", value = "South African Rand"), @TranslationEntry(key = "BOOLEAN_TRUE", value = "true"), @TranslationEntry(key = "BOOLEAN_FALSE", value = "false")})
    public ComboBoxUtils() throws InstantiationException {
        // GUI builders set design time, so only they may instantiate this class; at run time every
        // call ends in InstantiationException, and all members are meant to be used statically.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Populates {@link JComboBox} with all {@link Charset} values.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   {@link String} charset name; use <code>null</code>
     *                       for no default
     * @param addEmptyString insert an empty first item
     */
    public static void populateCharsets(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            // Charset.availableCharsets returns a map sorted by canonical name, so the items
            // appear in that order without an extra sort. The item label is the canonical name,
            // and aliases are not listed.
            SortedMap charsetMap = Charset.availableCharsets();
            Set keySet = charsetMap.keySet();
            Iterator iterator = keySet.iterator();
            String selectedItemString = null;
            String string;
            Charset charset;
            if (addEmptyString) {
                // The empty item has an empty String as its value, not a Charset, so code reading
                // the selected value has to allow both types.
                comboBox.addItem(new ComboItem("", ("")));
            }
            while (iterator.hasNext()) {
                string = (String) iterator.next();
                charset = (Charset) charsetMap.get(string);
                comboBox.addItem(new ComboItem(charset, (string)));

                // check selected item
                if (selectedItem != null && selectedItem.equals(string)) {
                    // Only the name is remembered here. The selection is made once after the loop
                    // so that adding later items cannot move it.
                    selectedItemString = string;
                }
            }

            // initialize selected item
            if (selectedItemString != null) {
                // The selection compares each value's toString with the name. Charset.toString
                // returns the canonical name, so an alias passed as selectedItem never reaches
                // this point, because it was already compared against canonical names.
                selectItemByValueText(comboBox, selectedItemString);
            }
        };
        // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread,
        // so the work runs directly there and is handed over only from other threads.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                // The caller blocks until the combo box is filled. An exception thrown inside the
                // runnable arrives wrapped in InvocationTargetException and is only logged, so the
                // caller returns normally with a partly filled or empty box.
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} whose value's toString() equals a given text.
     *
     * @param comboBox  {@link JComboBox}
     * @param valueText item value {@link String}
     */
    public static void selectItemByValueText(final JComboBox comboBox, final String valueText) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        String selectedItemString;
        for (int i = 0; i < itemCount; i++) {
            // Every item is cast to ComboItem outside the try block, so a box holding any other
            // item type throws ClassCastException here rather than skipping that item.
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // An item with a null value throws here and is compared as "", so it can be picked
                // when valueText is an empty string.
                selectedItemString = comboItem.getValue().toString();
            } catch (Exception excpetion) {
                selectedItemString = "";
            }

            // check selected item
            if (selectedItemString.equals(valueText)) {
                comboBox.setSelectedItem(comboItem);
                // Only the first matching item is selected; later duplicates are ignored.
                break;
            }
        }
    }

    /**
     * Adds all available schemes to {@link JComboBox} in sorted order.
     *
     * @param comboBox          {@link JComboBox}
     * @param fileSystemManager {@link FileSystemManager}; <code>null</code> to use the network manager
     *                          of {@link VFSLibSettings}
     * @param preferredSchemes  preferred schemes; the first one which is available will be selected
     */
    public static void populateSchemes(final JComboBox comboBox, final FileSystemManager fileSystemManager, final String[] preferredSchemes) {
        Runnable runnable = () -> {
            FileSystemManager manager;
            try {
                // The caller's manager takes precedence. Without one, the shared network manager
                // from VFSLibSettings supplies the schemes.
                manager = fileSystemManager != null ? fileSystemManager : VFSLibSettings.getManagerNetwork();
                // The scheme list is copied into a Vector so that it can be sorted alphabetically,
                // because the manager returns schemes in provider order.
                Vector<String> schemeVector = StringUtils2.toVector(manager.getSchemes()); // get all available scheme providers
                Collections.sort(schemeVector);

                // put each URI scheme into combo box
                String scheme;
                for (String value : schemeVector) {
                    scheme = value;
                    // The label equals the value. The preferred-scheme lookup below depends on
                    // this, because findItemByKey matches labels rather than values.
                    comboBox.addItem(new ComboItem(scheme, scheme));
                }

                // select the first preferred scheme which is available
                if (preferredSchemes != null) {
                    String preferredScheme;
                    // Preferred schemes are tried in the order given. The first one that is both
                    // non-null and offered by the manager wins, so later entries act only as
                    // fallbacks.
                    for (String preferredScheme0 : preferredSchemes) {
                        preferredScheme = preferredScheme0;
                        if (preferredScheme != null && schemeVector.contains(preferredScheme)) {
                            // select scheme
                            ComboItem selectedItem = ComboBoxUtils.findItemByKey(comboBox, preferredScheme);
                            // If the box already held an item with the same label before this
                            // call, that earlier item is found and selected instead of the new
                            // one.
                            if (selectedItem != null) {
                                comboBox.setSelectedItem(selectedItem);
                            }
                            // The loop stops at the first available preferred scheme even when no
                            // item with that label was found, so later preferences are not tried.
                            break;
                        }
                    }
                }
                // Only the local copy is cleared; the manager's own scheme array is left as it
                // was.
                schemeVector.removeAllElements();
            } catch (Exception exception) {
                // ignore exception
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Finds a {@link ComboItem} between those shown in a {@link JComboBox}, using its value.
     *
     * @param javaComboBox {@link JComboBox}
     * @param findObject   {@link Object} value to find
     * @return found {@link ComboItem}; <code>null</code> if not found
     */
    public static ComboItem findItemByValue(final JComboBox javaComboBox, final Object findObject) {
        ComboItem comboItem;
        int itemCount = javaComboBox.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // Plain items (for example Strings added elsewhere) are skipped instead of failing a
            // cast, unlike the select methods further down.
            if (javaComboBox.getItemAt(i) instanceof ComboItem) {
                comboItem = (ComboItem) javaComboBox.getItemAt(i);
            } else {
                comboItem = null;
            }

            // check match
            if (comboItem != null && comboItem.getValue() != null) {
                // The item's value is the receiver of equals, so a null findObject never matches,
                // and items with a null value are skipped above.
                if (comboItem.getValue().equals(findObject)) {
                    return comboItem;
                }
            }
        }
        return null;
    }

    /**
     * Finds a {@link ComboItem} between those shown in a {@link JComboBox},
     * using its trimmed {@link String} value.
     *
     * @param javaComboBox {@link JComboBox}
     * @param findObject   {@link String} value to find
     * @return found {@link ComboItem}; <code>null</code> if not found
     */
    public static ComboItem findItemByStringValue(final JComboBox javaComboBox, final String findObject) {
        ComboItem comboItem;
        int itemCount = javaComboBox.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (javaComboBox.getItemAt(i) instanceof ComboItem) {
                comboItem = (ComboItem) javaComboBox.getItemAt(i);
            } else {
                comboItem = null;
            }

            // check match
            if (comboItem != null && comboItem.getValue() != null) {
                // Only the item's value is trimmed, not findObject. For example, a value " EUR "
                // matches "EUR", but a findObject of " EUR" never matches anything.
                if (String.valueOf(comboItem.getValue()).trim().equals(findObject)) {
                    return comboItem;
                }
            }
        }
        return null;
    }

    /**
     * Finds a {@link ComboItem} between those shown in a {@link JComboBox},
     * using its {@link String} label.
     *
     * @param javaComboBox {@link JComboBox}
     * @param findObject   {@link String} label to find
     * @return found {@link ComboItem}; <code>null</code> if not found
     */
    public static ComboItem findItemByKey(final JComboBox javaComboBox, final String findObject) {
        ComboItem comboItem;
        int itemCount = javaComboBox.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (javaComboBox.getItemAt(i) instanceof ComboItem) {
                comboItem = (ComboItem) javaComboBox.getItemAt(i);
            } else {
                comboItem = null;
            }

            // check match
            if (comboItem != null && comboItem.getLabel() != null) {
                // This matches labels exactly, so labels that carry HTML decoration or a leading
                // space (as in populateConnections) must be searched for with that decoration
                // included.
                if (comboItem.getLabel().equals(findObject)) {
                    return comboItem;
                }
            }
        }
        return null;
    }

    /**
     * Finds a {@link ComboItem} between those shown in a {@link JComboBox},
     * using its {@link String} label with a RegEx pattern.
     *
     * @param javaComboBox {@link JComboBox}
     * @param findPattern  {@link String} pattern to find <code>item</code>.getLabel().matches(findPattern)
     * @return found {@link ComboItem}; <code>null</code> if not found
     */
    public static ComboItem findItemByKeyPattern(final JComboBox javaComboBox, final String findPattern) {
        ComboItem comboItem;
        int itemCount = javaComboBox.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (javaComboBox.getItemAt(i) instanceof ComboItem) {
                comboItem = (ComboItem) javaComboBox.getItemAt(i);
            } else {
                comboItem = null;
            }

            // check match
            if (comboItem != null && comboItem.getLabel() != null) {
                // String.matches needs the whole label to match the pattern. For example, "EUR.*"
                // finds "EUR - Euro", but "Euro" alone does not. An invalid pattern throws
                // PatternSyntaxException to the caller.
                if (comboItem.getLabel().matches(findPattern)) {
                    return comboItem;
                }
            }
        }
        return null;
    }

    /**
     * Populates {@link JComboBox} with names of {@link VFSConnection} objects; any previously added
     * items are first removed. Invalid or unavailable connections are shown struck through.
     *
     * @param comboBox    {@link JComboBox}
     * @param connections {@link Vector} of {@link VFSConnection} objects
     */
    public static void populateConnections(final JComboBox comboBox, final Vector connections) {
        Runnable runnable = () -> {
            try {
                // Unlike most populate methods, this one replaces the previous contents, so it can
                // be called again whenever the connection list changes.
                comboBox.removeAllItems();
                int size = connections.size();
                VFSConnection connection;
                String objectString;
                // The translated UNKNOWN text is fetched once and passed to every connection as
                // the name to show when it has none.
                String unknown = CommonsCore.getText(ComboBoxUtils.class, "UNKNOWN");
                for (int i = 0; i < size; i++) {
                    connection = (VFSConnection) connections.elementAt(i);
                    objectString = connection.getName(unknown);
                    // A null result from isValid counts as valid. The whole list is passed in, so
                    // validity can depend on the other connections as well as on this one.
                    boolean normalString = (connection.isValid(connections) == null && connection.isAvailable());
                    if (!normalString) {
                        // Invalid or unavailable connections are shown struck through. The &nbsp;
                        // keeps their text aligned with the single leading space added to the
                        // normal entries.
                        objectString = "<html>&nbsp;<s>" + objectString + "</s></html>";
                    } else {
                        objectString = " " + objectString;
                    }
                    // The value is the VFSConnection itself, so callers get the connection back
                    // from the selected item rather than its name.
                    comboBox.addItem(new ComboItem(connection, objectString));
                }
            } catch (Exception exception) {
                // ignore
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with local country names.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   {@link String} code to select; <code>null</code> for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateLanguages(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            // The handler registered under CLASS_HANDLER_KEY is cast to CountryNames, and the
            // names are listed in the current locale of CommonsCore.
            CountryNames countryNames = (CountryNames) LocalizationFactory.getInstance().request(LocalizationFactory.CLASS_HANDLER_KEY);
            LocaleId locale = CommonsCore.getInstance().getLocale();
            Vector list = countryNames.getCountryNames(locale);
            ComboItem selectedComboItem = null;
            String language;
            String languageCode;
            ComboItem comboItem;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }
            for (String s : (Vector<String>) list) {
                language = s;
                languageCode = countryNames.getCountryCode(language, locale);
                // The label shows name and code, for example "Germany - DE", while the value is
                // the bare code that is compared with selectedItem.
                comboItem = new ComboItem(languageCode, language + " - " + languageCode);
                comboBox.addItem(comboItem);

                // check selected item
                if (selectedItem != null && selectedItem.equals(languageCode)) {
                    // If several names map to the same code, the last of them becomes the
                    // selection.
                    selectedComboItem = comboItem;
                }
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with local language names and their codes.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   {@link String} code to select; <code>null</code> for no initial selection
     * @param addEmptyString insert an empty first item
     * @param supported      flag passed on to {@link LanguageRegistry} when listing the language names
     */
    public static void populateLanguageCountries(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString, final boolean supported) {
        Runnable runnable = () -> {
            // The handler registered under TEXT_HANDLER_KEY is cast to LanguageRegistry. The
            // supported flag is passed through unchanged.
            LanguageRegistry languageRegistry = (LanguageRegistry) LocalizationFactory.getInstance().request(LocalizationFactory.TEXT_HANDLER_KEY);
            LocaleId locale = CommonsCore.getInstance().getLocale();
            Vector list = languageRegistry.listLanguageNames(supported, locale);
            ComboItem selectedComboItem = null;
            String language;
            String onlyCode;
            ComboItem comboItem;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }
            for (String s : (Vector<String>) list) {
                language = s;
                // One language name may have several codes. Each code becomes its own item with
                // the same name in its label, for example "English - en_GB" and "English - en_US".
                for (String s2 : languageRegistry.getCodesForLocale(language, locale)) {
                    onlyCode = s2;
                    comboItem = new ComboItem(onlyCode, language + " - " + onlyCode);
                    comboBox.addItem(comboItem);

                    // check selected item
                    if (selectedItem != null && selectedItem.equals(onlyCode)) {
                        // Codes are compared exactly, so selectedItem must use the same code form
                        // as the registry.
                        selectedComboItem = comboItem;
                    }
                }
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with row states. Item values: "A" (active), "I" (inactive), "D" (deleted).
     *
     * @param comboBox      {@link JComboBox}
     * @param selectedItem  selected {@link String} value to choose; <code>null</code>
     *                      for no initial selection
     * @param rowStateFlags bit mask of the states to add: 1 active, 2 inactive, 4 deleted
     * @see #populateFixedRowStates(JComboBox,boolean)
     */
    public static void populateRowStates(final JComboBox comboBox, final String selectedItem, final int rowStateFlags) {
        // A zero mask adds nothing. The method returns before touching the event dispatch thread,
        // so the box is left untouched.
        if (rowStateFlags == 0) {
            return;
        }
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            // Each bit is tested on its own, and items always follow the order A, I, D. For
            // example, a mask of 5 adds Active and Deleted but not Inactive.
            if ((rowStateFlags & DBUtils.ROWSTATE_ACTIVE) == DBUtils.ROWSTATE_ACTIVE) {
                comboItem = new ComboItem("A", (CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_A")));
                comboBox.addItem(comboItem);
                // The selection is remembered only for states that were actually added. For
                // example, selecting "D" with a mask of 3 leaves the box without a chosen item.
                if (selectedItem != null && selectedItem.equals("A")) {
                    selectedComboItem = comboItem;
                }
            }
            if ((rowStateFlags & DBUtils.ROWSTATE_INACTIVE) == DBUtils.ROWSTATE_INACTIVE) {
                comboItem = new ComboItem("I", (CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_I")));
                comboBox.addItem(comboItem);
                if (selectedItem != null && selectedItem.equals("I")) {
                    selectedComboItem = comboItem;
                }
            }
            if ((rowStateFlags & DBUtils.ROWSTATE_DELETED) == DBUtils.ROWSTATE_DELETED) {
                comboItem = new ComboItem("D", (CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_D")));
                comboBox.addItem(comboItem);
                if (selectedItem != null && selectedItem.equals("D")) {
                    selectedComboItem = comboItem;
                }
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with fixed row state combinations. Item values are the
     * {@link DBUtils#getRowStateMaskConstraint(int)} results for the masks 1, 3, 2, 4 and 7.
     *
     * @param comboBox  {@link JComboBox}
     * @param showIcons true, to add icons next to each combo box item displayed value;
     *                  false, no icons will be shown
     * @see #populateRowStates(JComboBox,String,int)
     */
    public static void populateFixedRowStates(final JComboBox comboBox, final boolean showIcons) {
        Runnable runnable = () -> {
            // A blank icon of the same size as the state icons keeps the text of the combined
            // entries aligned with the single-state entries.
            URL blankIconURL = ComboBoxUtils.class.getResource("/com/lf/commons/resource/empty_16.png");
            String text;
            String textHTML;

            // add active items
            text = CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_FIXED_A");
            // With showIcons, the label becomes an HTML table with the icon in one cell and the
            // text in the other. The value is the constraint built from the mask, not the label.
            textHTML = showIcons ? "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (StatusCellRenderer.ACTIVE_ICON_URL) + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>" : text;
            // The items are added in the order of the masks 1 (A), 3 (A+I), 2 (I), 4 (D) and 7
            // (A+I+D). The first item, Active only, becomes the default selection of an empty box.
            comboBox.addItem(new ComboItem(DBUtils.getRowStateMaskConstraint(DBUtils.ROWSTATE_ACTIVE), textHTML));

            // add active and inactive items
            text = CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_FIXED_A_I");
            textHTML = showIcons ? "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (blankIconURL) + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>" : text;
            // 3 is 1|2, so this entry covers active and inactive rows together. It has no state
            // icon of its own, hence the blank icon.
            comboBox.addItem(new ComboItem(DBUtils.getRowStateMaskConstraint(3), textHTML));

            // add inactive items
            text = CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_FIXED_I");
            textHTML = showIcons ? "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (StatusCellRenderer.INACTIVE_ICON_URL) + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>" : text;
            comboBox.addItem(new ComboItem(DBUtils.getRowStateMaskConstraint(DBUtils.ROWSTATE_INACTIVE), textHTML));

            // add deleted items
            text = CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_FIXED_D");
            textHTML = showIcons ? "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (StatusCellRenderer.DELETED_ICON_URL) + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>" : text;
            comboBox.addItem(new ComboItem(DBUtils.getRowStateMaskConstraint(DBUtils.ROWSTATE_DELETED), textHTML));

            // add active, inactive and deleted items
            text = CommonsCore.getText(ComboBoxUtils.class, "ROWSTATE_FIXED_A_I_D");
            textHTML = showIcons ? "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (blankIconURL) + "'/></td><td align='center'>&nbsp;" + text + "</td></tr></table></html>" : text;
            // 7 is 1|2|4, which covers every state. As another combination, it also uses the blank
            // icon.
            comboBox.addItem(new ComboItem(DBUtils.getRowStateMaskConstraint(7), textHTML));
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with sexes ({@link String} values are "F", "M").
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   {@link String} value to choose; <code>null</code> for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateSexes(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }
            comboItem = new ComboItem("F", (CommonsCore.getText(ComboBoxUtils.class, "SEX_F")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("F")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("M", (CommonsCore.getText(ComboBoxUtils.class, "SEX_M")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("M")) {
                selectedComboItem = comboItem;
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} from {@link DBUtils#executeQuery(Connection,String,int)}.
     * When the combo box is not editable, each text is decorated by its row state.
     *
     * @param comboBox                {@link JComboBox}
     * @param databaseConnector       {@link DatabaseConnector}
     * @param preparedConnection      {@link Connection}
     * @param query                   {@link String} SELECT query; the result set must contain the columns
     *                                OBJECT (item value), TEXT (shown text) and ROWSTATE
     * @param selectedItem            selected string value
     * @param addEmptyString          add an empty (blank) first item
     * @param closePreparedConnection <code>true</code> to close connection;
     *                                <code>false</code> to leave prepared connection open
     * @param returnPool              <code>true</code> to return connection to pool;
     *                                <code>false</code> to keep it
     */
    public static void populateFromQuery(final JComboBox comboBox, final DatabaseConnector databaseConnector, final Connection preparedConnection, final String query, final String selectedItem, final boolean addEmptyString, final boolean closePreparedConnection, final boolean returnPool) {
        // Arguments are checked on the calling thread before anything is scheduled, so a null
        // argument throws NullPointerException to the caller instead of being logged on the event
        // dispatch thread.
        if (comboBox == null) {
            throw new NullPointerException();
        }
        if (databaseConnector == null) {
            throw new NullPointerException();
        }
        if (preparedConnection == null) {
            throw new NullPointerException();
        }
        if (query == null) {
            throw new NullPointerException();
        }
        Runnable runnable = () -> {
            ResultSet resultSet = null;
            boolean onlyActive;
            try {
                ComboItem selectedComboItem = null;
                ComboItem comboItem;
                String text;
                String textHTML;
                URL blankIconURL = ComboBoxUtils.class.getResource("/com/lf/commons/resource/empty_16.png");
                if (addEmptyString) {
                    comboBox.addItem(new ComboItem("", ""));
                }

                // query combo box from database
                onlyActive = comboBox.isEditable();
                // The statement is opened read-only. Both the result set and its statement are
                // released by closeRSAndStatement after the loop.
                resultSet = DBUtils.executeQuery(preparedConnection, query, ResultSet.CONCUR_READ_ONLY);
                while (resultSet.next()) {
                    // The value is always a String made from the OBJECT column. A NULL column
                    // becomes "null", and this string is what selectedItem is compared against.
                    text = String.valueOf(resultSet.getObject("OBJECT"));// this is the actual combo box value
                    textHTML = resultSet.getString("TEXT");
                    if (onlyActive == false) {
                        try {
                            // Bit 2 is tested before bit 4, so a row state carrying both bits is
                            // shown struck through rather than with the deleted icon.
                            int rowState = DBUtils.getDatabaseRowState(resultSet.getString("ROWSTATE"));
                            if ((rowState & DBUtils.ROWSTATE_INACTIVE) == DBUtils.ROWSTATE_INACTIVE) {
                                // These rows keep the blank icon and are struck through, matching
                                // how invalid connections are shown elsewhere in this class.
                                textHTML = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (blankIconURL) + "'/></td><td align='center'>&nbsp;<s>" + textHTML + "</s></td></tr></table></html>";
                            } else if ((rowState & DBUtils.ROWSTATE_DELETED) == DBUtils.ROWSTATE_DELETED) {
                                textHTML = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (StatusCellRenderer.DELETED_ICON_URL) + "'/></td><td align='center'>&nbsp;" + textHTML + "</td></tr></table></html>";
                            } else {
                                textHTML = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + (blankIconURL) + "'/></td><td align='center'>&nbsp;" + textHTML + "</td></tr></table></html>";
                            }
                        } catch (Exception exception) {
                            // If the ROWSTATE column is missing or cannot be decoded, only the
                            // decoration is skipped. The row is still added with its plain TEXT.
                            CommonsCore.logException(exception);
                        }
                    }
                    comboBox.addItem(comboItem = new ComboItem(text, textHTML));
                    // check selected item
                    if (selectedItem != null && selectedItem.equals(text)) {
                        // The last row whose OBJECT equals selectedItem wins when the query
                        // returns duplicates.
                        selectedComboItem = comboItem;
                    }
                }

                // initialize selected item
                if (selectedComboItem != null) {
                    comboBox.setSelectedItem(selectedComboItem);
                }
            } catch (Exception exception) {
                // A failing query or row read is logged and the cleanup below still runs. Rows
                // added before the failure stay in the box.
                CommonsCore.logException(exception);
            }

            // close result set and statement
            DBUtils.closeRSAndStatement(resultSet);
            // These two flags are independent. When both are true, the connection is first closed
            // and then handed to the pool release.
            if (closePreparedConnection) {
                DBUtils.closeConnection(databaseConnector, preparedConnection, false);
            }
            if (returnPool) {
                DBUtils.releaseConnectionFromPool(databaseConnector, preparedConnection);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Fills {@link HistoryComboBox} with the TEXT column values returned
     * by {@link DBUtils#executeQuery(Connection,String,int)}.
     *
     * @param comboBox                {@link HistoryComboBox}
     * @param databaseConnector       {@link DatabaseConnector}
     * @param preparedConnection      {@link Connection}
     * @param query                   {@link String} SELECT query; the result set must contain the column TEXT
     * @param addEmptyString          add an empty (blank) first string
     * @param closePreparedConnection <code>true</code> to close connection;
     *                                <code>false</code> to leave prepared connection open
     * @param returnPool              <code>true</code> to return connection to pool;
     *                                <code>false</code> to keep it
     */
    public static void fetchQueryStrings(final HistoryComboBox comboBox, final DatabaseConnector databaseConnector, final Connection preparedConnection, final String query, final boolean addEmptyString, final boolean closePreparedConnection, final boolean returnPool) {
        if (comboBox == null) {
            throw new NullPointerException();
        }
        if (databaseConnector == null) {
            throw new NullPointerException();
        }
        if (preparedConnection == null) {
            throw new NullPointerException();
        }
        if (query == null) {
            throw new NullPointerException();
        }
        Runnable runnable = () -> {
            ResultSet resultSet = null;
            try {
                // The array starts empty and grows by one element per row through
                // Utils.appendElement, so the items keep the query order.
                String[] itemArray = new String[]{};
                if (addEmptyString) {
                    // add empty (blank) first string
                    itemArray = (String[]) Utils.appendElement(itemArray, "");
                }

                // query combo box from database
                resultSet = DBUtils.executeQuery(preparedConnection, query, ResultSet.CONCUR_READ_ONLY);
                while (resultSet.next()) {
                    // TEXT is read as a String, so a NULL column adds a null entry to the array.
                    itemArray = (String[]) Utils.appendElement(itemArray, resultSet.getString("TEXT"));
                }

                // set fetched items
                comboBox.setItems(itemArray);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }

            // close result set and statement
            DBUtils.closeRSAndStatement(resultSet);
            // As in populateFromQuery, cleanup runs whether or not the query succeeded, and both
            // flags may apply to the same connection.
            if (closePreparedConnection) {
                DBUtils.closeConnection(databaseConnector, preparedConnection, false);
            }
            if (returnPool) {
                DBUtils.releaseConnectionFromPool(databaseConnector, preparedConnection);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Binds a mirroring {@link JComboBox} to a master {@link JComboBox}.
     * When the master's items change, the mirror is refreshed by a {@link ComboRefreshListener}.
     * When the user selects an item in the mirror, the master selects it too.
     *
     * @param javaComboBox  master {@link JComboBox}
     * @param javaComboBox2 mirroring {@link JComboBox}
     * @see #copyItems(JComboBox,JComboBox,boolean)
     */
    public static void bindComboBoxes(final JComboBox javaComboBox, final JComboBox javaComboBox2) {
        // copy current items
        copyItems(javaComboBox, javaComboBox2, true);

        // update mirroring items
        javaComboBox.getModel().addListDataListener(new ComboRefreshListener(javaComboBox, javaComboBox2));

        // update selected item
        javaComboBox2.addActionListener(event -> javaComboBox.setSelectedItem(javaComboBox2.getSelectedItem()));
    }

    /**
     * Copies {@link JComboBox} items from source to destination.
     *
     * @param source       {@link JComboBox} to copy items from
     * @param destination  {@link JComboBox} to paste items to; its {@link ActionListener} objects
     *                     are detached while copying
     * @param selectedItem synchronize selected item of <code>source</code> combo box
     * @see #bindComboBoxes(JComboBox,JComboBox)
     */
    public static void copyItems(final JComboBox source, final JComboBox destination, final boolean selectedItem) {
        // detach listeners so that copying fires no action events
        ActionListener[] actionListeners = destination.getActionListeners();
        // Removing the destination's action listeners keeps removeAllItems, addItem and
        // setSelectedItem from firing action events. Under bindComboBoxes, those events would push
        // the mirror's selection back into the master while it is being rebuilt.
        for (ActionListener actionListener : actionListeners) {
            destination.removeActionListener(actionListener);
        }
        try {
            // This lock excludes only other code that synchronizes on the same source box. It does
            // not stop Swing or model listeners from changing the source.
            synchronized (source) {
                destination.removeAllItems();
                int size = source.getItemCount();
                for (int i = 0; i < size; i++) {
                    // The same item objects are shared, not copied, so both boxes hold identical
                    // ComboItem instances and the find methods return the same object for either
                    // box.
                    destination.addItem(source.getItemAt(i));
                }
                if (selectedItem) {
                    // With selectedItem false, the destination keeps whatever selection Swing
                    // gives it after the adds, usually the first item.
                    destination.setSelectedItem(source.getSelectedItem());
                }
            }
        } catch (Exception exception) {
            CommonsCore.logException(exception);
        } finally {
            // re-attach listeners
            for (ActionListener actionListener : actionListeners) {
                // Listeners are put back in their original order even when copying fails, so the
                // destination ends up with the same listener set it started with.
                destination.addActionListener(actionListener);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with the most commonly used paper sizes.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link Integer} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item with value -1
     * @param showLabelers   show paper sizes which are only supported by labeler printers
     */
    public static void populatePaperSizes(final JComboBox comboBox, final Integer selectedItem, final boolean addEmptyString, final boolean showLabelers) {
        Runnable runnable = () -> {
            if (addEmptyString) {
                // The empty item's value is -1 as an Integer, so selectIntegerItem can select it
                // by passing -1.
                comboBox.addItem(new ComboItem(-1, ""));
            }
            // Values are Integers that are compared exactly by selectIntegerItem. The labels are
            // fixed English texts and are not translated.
            comboBox.addItem(new ComboItem(17, "Letter (8.5 x 11 inches)"));
            comboBox.addItem(new ComboItem(6, "DIN A4 (210 x 297 mm)"));
            // The labeler tape sizes are added only on request, so selecting one of their values
            // with showLabelers false selects nothing.
            if (showLabelers) {
                comboBox.addItem(new ComboItem(23, "Labeler Tape (12 mm)"));
                comboBox.addItem(new ComboItem(31, "Labeler Tape (18 mm)"));
                comboBox.addItem(new ComboItem(43, "Labeler Tape (24 mm)"));
            }

            // initialize selected item
            if (selectedItem != null) {
                selectIntegerItem(comboBox, selectedItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given {@link Integer} value.
     *
     * @param comboBox     {@link JComboBox}
     * @param selectedItem item value {@link Integer}
     */
    public static void selectIntegerItem(final JComboBox comboBox, final Integer selectedItem) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        Integer selectedItemInteger;
        for (int i = 0; i < itemCount; i++) {
            // Every item must be a ComboItem; any other item throws ClassCastException here,
            // outside the try block.
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // Values of another type, such as Strings or Bytes, fail this cast and count as no
                // match instead of aborting the search.
                selectedItemInteger = (Integer) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemInteger = null;
            }

            // check selected item
            if (selectedItemInteger != null && selectedItemInteger.equals(selectedItem)) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with the most commonly used resolutions.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link Integer} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item with value -1
     */
    public static void populateResolutions(final JComboBox comboBox, final Integer selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            if (addEmptyString) {
                comboBox.addItem(new ComboItem(-1, ""));
            }
            comboBox.addItem(new ComboItem(72, "72"));
            comboBox.addItem(new ComboItem(150, "150"));
            comboBox.addItem(new ComboItem(300, "300"));
            comboBox.addItem(new ComboItem(600, "600"));
            comboBox.addItem(new ComboItem(1200, "1200"));

            // initialize selected item
            if (selectedItem != null) {
                selectResolution(comboBox, selectedItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given resolution.
     *
     * @param comboBox           {@link JComboBox}
     * @param selectedResolution resolution {@link Integer}
     */
    public static void selectResolution(final JComboBox comboBox, final Integer selectedResolution) {
        selectIntegerItem(comboBox, selectedResolution);
    }

    /**
     * Populates {@link JComboBox} with names of available printers.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link String} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populatePrinters(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            // The services are listed in the order PrinterJob returns them; no sorting is done.
            PrintService[] printServices = PrinterJob.lookupPrintServices();
            String selectedItemString = null;
            String string;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }
            for (PrintService printService : printServices) {
                string = printService.getName();
                // The printer name serves as both value and label, so selectPrinter's value-text
                // comparison finds it directly.
                comboBox.addItem(new ComboItem(string, string));

                // check selected item
                if (selectedItem != null && selectedItem.equals(string)) {
                    // The name is read again from the service instead of reusing selectedItem.
                    // Both are equal at this point.
                    selectedItemString = printService.getName();
                }
            }

            // initialize selected item
            if (selectedItemString != null) {
                selectPrinter(comboBox, selectedItemString);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given printer name.
     *
     * @param comboBox    {@link JComboBox}
     * @param printerName printer {@link String}
     */
    public static void selectPrinter(final JComboBox comboBox, final String printerName) {
        selectItemByValueText(comboBox, printerName);
    }

    /**
     * Populates {@link JComboBox} with page orientations ({@link Byte} values 1 portrait, 2 landscape).
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link Byte} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item with value -1
     */
    public static void populateOrientations(final JComboBox comboBox, final Byte selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            if (addEmptyString) {
                // The empty item's value is -1 as an Integer, not a Byte, so selectOrientation can
                // never select it; only 1 and 2 are Bytes.
                comboBox.addItem(new ComboItem(-1, ""));
            }
            // Values are explicit Byte objects, because selectOrientation casts to Byte and
            // compares with Byte.equals.
            comboBox.addItem(new ComboItem(Byte.valueOf((byte) 1), (CommonsCore.getText(ComboBoxUtils.class, "PORTRAIT"))));
            comboBox.addItem(new ComboItem(Byte.valueOf((byte) 2), (CommonsCore.getText(ComboBoxUtils.class, "LANDSCAPE"))));

            // initialize selected item
            if (selectedItem != null) {
                selectOrientation(comboBox, selectedItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given orientation.
     *
     * @param comboBox            {@link JComboBox}
     * @param selectedOrientation orientation {@link Byte}
     */
    public static void selectOrientation(final JComboBox comboBox, final Byte selectedOrientation) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        Byte selectedItemByte;
        for (int i = 0; i < itemCount; i++) {
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // Any value that is not a Byte, including the Integer -1 of the empty item, fails
                // this cast and is skipped.
                selectedItemByte = (Byte) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemByte = null;
            }

            // check selected item
            if (selectedItemByte != null && selectedItemByte.equals(selectedOrientation)) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with "Yes" ("Y"), "No" ("N") values.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link String} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateYesNo(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }
            // The values are "Y" and "N", and the labels are translated. Comparison with
            // selectedItem is exact and case-sensitive.
            comboItem = new ComboItem("Y", (CommonsCore.getText(ComboBoxUtils.class, "BOOLEAN_Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("N", (CommonsCore.getText(ComboBoxUtils.class, "BOOLEAN_N")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("N")) {
                selectedComboItem = comboItem;
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with warranties.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link String} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert a first item with empty value
     */
    public static void populateWarranties(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            if (addEmptyString) {
                // Unlike the other empty items, this one shows the translated placeholder text
                // "<Set warranty>" while its value stays an empty string.
                comboBox.addItem(new ComboItem("", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY"))));
            }
            // Warranty codes are compared exactly. For example, "1y" selects nothing, because only
            // "1Y" is added.
            comboItem = new ComboItem("6M", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_6M")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("6M")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("1Y", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_1Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("1Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("2Y", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_2Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("2Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("3Y", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_3Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("3Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("4Y", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_4Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("4Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("5Y", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_5Y")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("5Y")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("LT", (CommonsCore.getText(ComboBoxUtils.class, "WARRANTY_LT")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("LT")) {
                selectedComboItem = comboItem;
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with currencies.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link String} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert a first item with empty value
     */
    public static void populateCurrencies(final JComboBox comboBox, final String selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            if (addEmptyString) {
                // The empty item carries the translated "<Set currency>" placeholder as its label
                // and an empty string as its value.
                comboBox.addItem(new ComboItem("", (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY"))));
            }
            // The label starts with the code, for example "AUD - Australian Dollar", so it stays
            // unique even when translated names collide. The value is the bare code.
            comboItem = new ComboItem("AUD", "AUD - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_AUD")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("AUD")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("BRL", "BRL - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_BRL")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("BRL")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("CAD", "CAD - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_CAD")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("CAD")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("CHF", "CHF - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_CHF")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("CHF")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("CNY", "CNY - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_CNY")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("CNY")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("DKK", "DKK - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_DKK")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("DKK")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("EUR", "EUR - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_EUR")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("EUR")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("GBP", "GBP - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_GBP")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("GBP")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("HKD", "HKD - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_HKD")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("HKD")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("ILS", "ILS - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_ILS")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("ILS")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("INR", "INR - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_INR")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("INR")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("JPY", "JPY - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_JPY")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("JPY")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("NOK", "NOK - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_NOK")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("NOK")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("NZD", "NZD - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_NZD")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("NZD")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("RUB", "RUB - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_RUB")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("RUB")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("SEK", "SEK - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_SEK")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("SEK")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("USD", "USD - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_USD")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("USD")) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem("ZAR", "ZAR - " + (CommonsCore.getText(ComboBoxUtils.class, "CURRENCY_ZAR")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.equals("ZAR")) {
                selectedComboItem = comboItem;
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Compares the items of a {@link JComboBox} with a {@link Vector}.
     * Each {@link ComboItem} in <code>comboBox</code> must match the {@link ComboItem} at the same
     * position in <code>expectedItems</code>. When an exception occurs, <code>true</code>
     * is returned.
     *
     * @param comboBox      {@link JComboBox}
     * @param expectedItems {@link Vector} containing {@link ComboItem} objects
     * @return <code>true</code> if lists match; <code>false</code>, otherwise
     */
    public static boolean itemsMatch(final JComboBox comboBox, final Vector expectedItems) {
        if (comboBox == null) {
            throw new NullPointerException();
        }
        if (expectedItems == null) {
            throw new NullPointerException();
        }
        int comboItemCount;
        ComboItem expectedItem;
        ComboItem comboItem;
        comboItemCount = comboBox.getItemCount();
        // Two empty lists match immediately, without entering the loop.
        if (comboItemCount == 0 && expectedItems.isEmpty()) {
            return true;
        }

        // compare sizes
        if (comboItemCount != expectedItems.size()) {
            return false;
        }
        try {
            // compare items position by position
            for (int i = 0; i < comboItemCount; i++) {
                // Every element of expectedItems must be a ComboItem. Any other element throws
                // ClassCastException, which is handled below.
                expectedItem = (ComboItem) expectedItems.elementAt(i);
                if (comboBox.getItemAt(i) instanceof ComboItem) {
                    comboItem = (ComboItem) comboBox.getItemAt(i);
                } else {
                    // A plain item in the box means no match.
                    return false;
                }

                // Items are compared by position, so the same items in another order do not match.
                if (!comboItem.matchesAll(expectedItem)) {
                    return false;
                }
            }
            return true;
        } catch (Exception exception) {
            CommonsCore.logException(exception);
            // Any exception during the comparison is logged and reported as a match, as documented
            // above.
            return true;
        }
    }

    /**
     * Populates {@link JComboBox} with {@link java.util.logging.Level} names.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link Level} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateLogLevels(final JComboBox comboBox, final Level selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            Level selectedItemLevel = null;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }

            // add available levels
            Level level;
            // Levels are listed from OFF to ALL in this fixed order rather than sorted by name or
            // value.
            for (Level value : new Level[]{Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.ALL}) {
                level = value;
                // Level.toString returns the level name, for example "WARNING". Value and label
                // are both this String, not the Level object.
                String levelString = String.valueOf(level);
                comboBox.addItem(new ComboItem(levelString, levelString));

                // check selected item
                if (selectedItem != null && String.valueOf(selectedItem).equals(levelString)) {
                    selectedItemLevel = level;
                }
            }

            // initialize selected item
            if (selectedItemLevel != null) {
                selectLogLevel(comboBox, selectedItemLevel);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given logging level.
     *
     * @param comboBox      {@link JComboBox}
     * @param selectedLevel logging level {@link java.util.logging.Level}
     */
    public static void selectLogLevel(final JComboBox comboBox, final Level selectedLevel) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        String selectedItemLevel;

        for (int i = 0; i < itemCount; i++) {
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // Values that are not Strings, such as the empty item's value if it were changed,
                // fail this cast and are skipped.
                selectedItemLevel = (String) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemLevel = null;
            }

            // check selected item
            if (selectedItemLevel != null && selectedItemLevel.equals(String.valueOf(selectedLevel))) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with the names of {@link DatabaseDriverDef} objects.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link DatabaseDriverDef} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     * @param withIcon       render icons; <code>false</code> to not add icons
     */
    public static void populateDatabaseDrivers(final JComboBox comboBox, final DatabaseDriverDef selectedItem, final boolean addEmptyString, final boolean withIcon) {
        Runnable runnable = () -> {
            DatabaseDriverDef selectedItemDef = null;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }

            // add available drivers
            for (DatabaseDriverDef driverDef : DBUtils.getAllDatabaseDriverDefs()) {
                String driverString = driverDef.getName();
                String driverHTML = driverString;
                if (withIcon) {
                    // With withIcon, the label becomes HTML that holds the driver's icon, but the
                    // value stays the plain driver name.
                    driverHTML = GuiUtils.toHtmlWithIcon(driverString, driverDef.getIcon());
                }
                // The value is the driver name, not the DatabaseDriverDef, so selectDatabaseDriver
                // and callers look up drivers by name.
                comboBox.addItem(new ComboItem(driverDef.getName(), driverHTML));

                // check selected item
                if (selectedItem != null && String.valueOf(selectedItem).equals(driverDef.getName())) {
                    selectedItemDef = driverDef;
                }
            }

            // initialize selected item
            if (selectedItemDef != null) {
                selectDatabaseDriver(comboBox, selectedItemDef);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given {@link DatabaseDriverDef}.
     *
     * @param comboBox         {@link JComboBox}
     * @param selectedDatabase {@link DatabaseDriverDef}
     */
    public static void selectDatabaseDriver(final JComboBox comboBox, final DatabaseDriverDef selectedDatabase) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        String selectedItemDriver;
        for (int i = 0; i < itemCount; i++) {
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                selectedItemDriver = (String) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemDriver = null;
            }

            // check selected item
            if (selectedItemDriver != null && selectedItemDriver.equals(selectedDatabase.getName())) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with {@link Region} names sorted by id.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link Region} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateRegions(final JComboBox comboBox, final Region selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            Region selectedItemRegion = null;
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }

            // add available regions
            List<Region> regionList = new ArrayList<>();
            // Region.regions() is copied into a new list, so it can be sorted without touching the
            // list the SDK returns.
            regionList.addAll(Region.regions());
            // Sorting by id gives a stable alphabetical order, for example "ap-east-1" before
            // "eu-west-1".
            Collections.sort(regionList, Comparator.comparing(Region::id));

            // add sorted regions to combo box
            Region region;
            String regionString;
            for (Object value : regionList) {
                region = (Region) value;
                // Both value and label are the region's string form. Selection later compares
                // strings, not Region objects.
                regionString = String.valueOf(region);
                comboBox.addItem(new ComboItem(regionString, regionString));

                // check selected item
                if (selectedItem != null && String.valueOf(selectedItem).equals(regionString)) {
                    selectedItemRegion = region;
                }
            }

            // initialize selected item
            if (selectedItemRegion != null) {
                selectRegion(comboBox, selectedItemRegion);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given {@link Region}.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedRegion {@link Region}
     */
    public static void selectRegion(final JComboBox comboBox, final Region selectedRegion) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        String selectedItemRegion;
        for (int i = 0; i < itemCount; i++) {
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // Items with non-String values are skipped by the failed cast instead of aborting
                // the search.
                selectedItemRegion = (String) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemRegion = null;
            }

            // check selected item
            if (selectedItemRegion != null && selectedItemRegion.equals(String.valueOf(selectedRegion))) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with {@link software.amazon.awssdk.services.s3.model.Bucket} objects;
     * any previously added items are first removed.
     *
     * @param comboBox       {@link JComboBox}
     * @param buckets        list of {@link software.amazon.awssdk.services.s3.model.Bucket} objects
     * @param selectedName   {@link String} bucket name to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateBuckets(final JComboBox comboBox, final List buckets, final String selectedName, final boolean addEmptyString) {
        Runnable runnable = () -> {
            Bucket selectedBucket = null;
            // This box is cleared first, so it can be refreshed with a new bucket list without
            // stacking duplicates.
            comboBox.removeAllItems();
            if (addEmptyString) {
                comboBox.addItem(new ComboItem("", ""));
            }

            // copy bucket list and sort by name
            List<Bucket> bucketList = new ArrayList<>(buckets);
            Collections.sort(bucketList, Comparator.comparing(Bucket::name));

            // add sorted buckets to combo box
            for (Object value : bucketList) {
                Bucket bucket = (Bucket) value;
                // The value is the Bucket object and the label is its name. Selection therefore
                // needs the exact bucket taken from this list, compared with equals.
                comboBox.addItem(new ComboItem(bucket, bucket.name()));

                // check selected item
                if (selectedName != null && selectedName.equals(bucket.name())) {
                    selectedBucket = bucket;
                }
            }

            // initialize selected item
            if (selectedBucket != null) {
                selectBucket(comboBox, selectedBucket);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Selects the first {@link ComboItem} with a given {@link software.amazon.awssdk.services.s3.model.Bucket}.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedBucket {@link software.amazon.awssdk.services.s3.model.Bucket}
     */
    public static void selectBucket(final JComboBox comboBox, final Bucket selectedBucket) {
        int itemCount = comboBox.getItemCount();
        ComboItem comboItem;
        Bucket selectedItemBucket;
        for (int i = 0; i < itemCount; i++) {
            comboItem = (ComboItem) comboBox.getItemAt(i);
            try {
                // The empty item's String value fails this cast and is skipped.
                selectedItemBucket = (Bucket) comboItem.getValue();
            } catch (Exception exception) {
                selectedItemBucket = null;
            }

            // check selected item
            if (selectedItemBucket != null && selectedItemBucket.equals(selectedBucket)) {
                comboBox.setSelectedItem(comboItem);
                break;
            }
        }
    }

    /**
     * Populates {@link JComboBox} with {@link Integer} values from a range.
     *
     * @param comboBox       {@link JComboBox}
     * @param startValue     smallest range value
     * @param endValue       largest range value
     * @param selectedItem   selected {@link Integer} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item with value -1
     */
    public static void populateIntRange(final JComboBox comboBox, final int startValue, final int endValue, final Integer selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            if (addEmptyString) {
                // add empty (blank) first string with value -1
                comboBox.addItem(new ComboItem(-1, ""));
            }
            int value;
            // Both ends are inclusive. For example, 1 to 3 adds "1", "2" and "3"; a start above
            // the end adds no numbered items.
            for (value = startValue; value <= endValue; value++) {
                comboBox.addItem(new ComboItem(value, String.valueOf(value)));
            }

            // initialize selected item
            if (selectedItem != null) {
                selectIntegerItem(comboBox, selectedItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }

    /**
     * Populates {@link JComboBox} with "true" and "false" {@link java.lang.Boolean} values.
     *
     * @param comboBox       {@link JComboBox}
     * @param selectedItem   selected {@link java.lang.Boolean} value to choose; <code>null</code>
     *                       for no initial selection
     * @param addEmptyString insert an empty first item
     */
    public static void populateBooleans(final JComboBox comboBox, final Boolean selectedItem, final boolean addEmptyString) {
        Runnable runnable = () -> {
            ComboItem selectedComboItem = null;
            ComboItem comboItem;
            if (addEmptyString) {
                // add empty (blank) first string with value ""
                comboBox.addItem(new ComboItem("", ""));
            }

            // add "true" and "false" value
            comboItem = new ComboItem(true, (CommonsCore.getText(ComboBoxUtils.class, "BOOLEAN_TRUE")));
            comboBox.addItem(comboItem);
            // A non-null selectedItem always picks one of the two items, because it is either true
            // or false.
            if (selectedItem != null && selectedItem.booleanValue() == true) {
                selectedComboItem = comboItem;
            }
            comboItem = new ComboItem(false, (CommonsCore.getText(ComboBoxUtils.class, "BOOLEAN_FALSE")));
            comboBox.addItem(comboItem);
            if (selectedItem != null && selectedItem.booleanValue() == false) {
                selectedComboItem = comboItem;
            }

            // initialize selected item
            if (selectedComboItem != null) {
                comboBox.setSelectedItem(selectedComboItem);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            }
        }
    }
}
