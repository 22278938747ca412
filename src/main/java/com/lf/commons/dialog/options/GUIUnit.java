package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.validation.IntegerValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Options group holding all miscellaneous settings.
 */
public class GUIUnit extends JPanel implements OptionsUnit, ConfigurableUnit {
    
    public static URL ICON_SMALL = GUIUnit.class.getResource("/com/lf/commons/resource/wrench_16.png");

    /** Tells us if we have been initialized successfully. */
    protected boolean initialized = false;
    /**
     * Components matching the current search text; null while no search is active.
     */
    protected Vector matches = null;
    /** Validation for integer fields. */
    protected TextValidator validatorNumeric = null;

    private JPanel panelMC;
    private JLabel labelMC_I18N;
    private JSlider sliderMC_I18N;
    private JLabel labelMCPercent_I18N;
    private JPanel panelEDTHang;
    private JCheckBox checkBoxEDTHang_I18N;
    private JTextField textFieldEDTHang_I18N;
    private JLabel labelEDTHang_I18N;
    private JPanel panelFontSize;
    private JLabel labelFontSize_I18N;
    private JTextField textFieldFontSize_I18N;
    private JLabel labelFontsizePercent_I18N;
    private JPanel panelToolTips;
    private JCheckBox checkBoxBalloonTips_I18N;
    private JPanel panelLists;
    private JRadioButton radioButtonScrollTop_I18N;
    private JRadioButton radioButtonScrollRestore_I18N;
    private JPanel panelLogging;
    private JLabel labelLogLevel_I18N;
    private JComboBox comboBoxLogLevel_I18N;
    private JLabel labelNotice_I18N;
    private JPanel panelAutoSave;
    private JCheckBox checkBoxAutoSave_I18N;
    private JTextField textFieldAutoSave_I18N;
    private JLabel labelAutoSave_I18N;

    /**
     * Create the general options pane.
     */
    @Translations(entries = { 
            @TranslationEntry(key = "OVERVIEW_TEXT", value = "Miscellaneous"),
            @TranslationEntry(key = "TITLE", value = "Options that do not fit into the other categories"),
            @TranslationEntry(key = "NEVER", value = "never"),
            @TranslationEntry(key="BORDER_TITLE_MC", value="Memory Management"),
            @TranslationEntry(key="BORDER_TITLE_EDT_HANG", value="Hang Detection"),
            @TranslationEntry(key="BORDER_TITLE_FILE_LIMITS", value="File Limits"),
            @TranslationEntry(key="BORDER_TITLE_FONT_SIZE", value="Font Size"),
            @TranslationEntry(key="BORDER_TITLE_TOOL_TIPS", value="Tool Tips"),
            @TranslationEntry(key="BORDER_TITLE_LISTS", value="Data Lists"),
            @TranslationEntry(key="BORDER_TITLE_LOGGING", value="Logging"),
            @TranslationEntry(key="BORDER_TITLE_AUTO_SAVE", value="Automatic Save")
            })
    public GUIUnit() {
        // Design time only initialization
        if (Beans.isDesignTime()) {
            // A design tool gets the full layout at once. At run time, building is put off until
            // init.
            initComponents();
        }
    }

    /**
     * Initialize options unit.
     */
    protected void init() {
        // The dialog calls init every time the unit becomes shown. This guard keeps the components
        // from being rebuilt and the listeners from being added again.
        if (initialized) {
            return;
        }

        // Only initialize once!
        initialized = true;

        // The components are built here, not in the constructor, except at design time. Every
        // field stays null until the unit is first shown, so configureUnit, storeUnit and
        // isInputValid need init to have run first.
        initComponents();

        // Register for I18N
        CommonsCore.registerObject(this, GUIUnit.class);

        // The border titles are replaced with the translated texts after I18N registration. This
        // overwrites the fixed English titles set in initComponents.
        LocaleUtils.setBorderTitle(panelMC, CommonsCore.getText(getClass(), "BORDER_TITLE_MC"));
        LocaleUtils.setBorderTitle(panelEDTHang, CommonsCore.getText(getClass(), "BORDER_TITLE_EDT_HANG"));
        LocaleUtils.setBorderTitle(panelFontSize, CommonsCore.getText(getClass(), "BORDER_TITLE_FONT_SIZE"));
        LocaleUtils.setBorderTitle(panelToolTips, CommonsCore.getText(getClass(), "BORDER_TITLE_TOOL_TIPS"));
        LocaleUtils.setBorderTitle(panelLists, CommonsCore.getText(getClass(), "BORDER_TITLE_LISTS"));
        LocaleUtils.setBorderTitle(panelLogging, CommonsCore.getText(getClass(), "BORDER_TITLE_LOGGING"));
        LocaleUtils.setBorderTitle(panelAutoSave, CommonsCore.getText(getClass(), "BORDER_TITLE_AUTO_SAVE"));

        // Prevent entering invalid characters in text fields.
        GuiUtils.installKeyFilter(textFieldEDTHang_I18N, false);
        // The text field is enabled only while its check box is selected, so a disabled feature's
        // value cannot be edited.
        GuiUtils.bindEnabledToCheckBox(checkBoxEDTHang_I18N, new Component[]{textFieldEDTHang_I18N});
        GuiUtils.installKeyFilter(textFieldFontSize_I18N, false);
        GuiUtils.installKeyFilter(textFieldAutoSave_I18N, false);
        GuiUtils.bindEnabledToCheckBox(checkBoxAutoSave_I18N, new Component[]{textFieldAutoSave_I18N});

        // For text fields containing a numeric value we use a numeric validation.
        validatorNumeric = new IntegerValidator();

        // Update label with selected value, append 'never' if set to 100%.
        sliderMC_I18N.addChangeListener(event -> {
            // The listener fires only on later changes. The label keeps its initial text "%" until
            // the slider moves or a restored value changes it.
            int value = ((JSlider) event.getSource()).getValue();
            String neverText = CommonsCore.getText(GUIUnit.class, "NEVER");
            // For a slider value of 75 the label reads "75 %". At 100 it reads "100 % (never)",
            // because 100 turns the controller off.
            labelMCPercent_I18N.setText(value + " %" + (value == 100 ? " (" + neverText + ")" : ""));
        });

        // Shared listener for text changes in the numeric text fields.
        InputValidationListener documentListener = new InputValidationListener(this);
        // One listener instance is shared by all three numeric fields. Any edit in any of them
        // reaches the same handler.
        textFieldEDTHang_I18N.getDocument().addDocumentListener(documentListener);
        textFieldFontSize_I18N.getDocument().addDocumentListener(documentListener);
        textFieldAutoSave_I18N.getDocument().addDocumentListener(documentListener);

        // Populate log levels
        ComboBoxUtils.populateLogLevels(comboBoxLogLevel_I18N, Level.INFO, false);

    }

    /**
     * Frees any used resources.
     *
     * @throws Throwable If an error occurs during cleanup.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The vector is emptied only while a search is still active. After resetSearch, matches is
        // null.
        if (matches != null) {
            matches.removeAllElements();
        }
    }

    /**
     * Configure the options unit. 
     * 
     * @param prefix The prepending prefix.
     * @param configuration The configuration to restore the states.
     */
    @Override
    public void configureUnit(String prefix, Configuration configuration) {
        CommonsCore.logWithPrefix(Level.CONFIG, "configureUnit");
        // Every key name here must match the one used in storeUnit. The static getters and setters
        // build their keys from the same names plus ".value", ".selected", ".text" or
        // ".selection".
        ComponentStateUtils.restoreSlider(prefix, configuration, sliderMC_I18N, "sliderMC");
        ComponentStateUtils.restoreCheckBox(prefix, configuration, checkBoxEDTHang_I18N, "checkBoxEDTHang");
        ComponentStateUtils.restoreTextField(prefix, configuration, textFieldEDTHang_I18N, "textFieldEDTHang");
        ComponentStateUtils.restoreTextField(prefix, configuration, textFieldFontSize_I18N, "textFieldFontSize");
        ComponentStateUtils.restoreCheckBox(prefix, configuration, checkBoxBalloonTips_I18N, "checkBoxBalloonTips");
        // Both radio buttons are restored separately. The button group then keeps at most one
        // selected, even if both stored flags are true.
        ComponentStateUtils.restoreRadioButton(prefix, configuration, radioButtonScrollTop_I18N, "radioButtonScrollTop");
        ComponentStateUtils.restoreRadioButton(prefix, configuration, radioButtonScrollRestore_I18N, "radioButtonScrollRestore");
        ComponentStateUtils.restoreComboBoxSelection(prefix, configuration, comboBoxLogLevel_I18N, "comboBoxLogLevel");
        ComponentStateUtils.restoreCheckBox(prefix, configuration, checkBoxAutoSave_I18N, "checkBoxAutoSave");
        ComponentStateUtils.restoreTextField(prefix, configuration, textFieldAutoSave_I18N, "textFieldAutoSave");
    }

    /**
     * Save the options unit.
     */
    @Override
    public void storeUnit(String prefix, Configuration configuration) {
        // The order and key names mirror configureUnit, so values saved here are found again on
        // restore.
        ComponentStateUtils.saveSlider(prefix, configuration, sliderMC_I18N, "sliderMC");
        ComponentStateUtils.saveCheckBox(prefix, configuration, checkBoxEDTHang_I18N, "checkBoxEDTHang");
        ComponentStateUtils.saveTextField(prefix, configuration, textFieldEDTHang_I18N, "textFieldEDTHang");
        ComponentStateUtils.saveTextField(prefix, configuration, textFieldFontSize_I18N, "textFieldFontSize");
        ComponentStateUtils.saveCheckBox(prefix, configuration, checkBoxBalloonTips_I18N, "checkBoxBalloonTips");
        ComponentStateUtils.saveRadioButton(prefix, configuration, radioButtonScrollTop_I18N, "radioButtonScrollTop");
        ComponentStateUtils.saveRadioButton(prefix, configuration, radioButtonScrollRestore_I18N, "radioButtonScrollRestore");
        ComponentStateUtils.saveComboBoxSelection(prefix, configuration, comboBoxLogLevel_I18N, "comboBoxLogLevel");
        ComponentStateUtils.saveCheckBox(prefix, configuration, checkBoxAutoSave_I18N, "checkBoxAutoSave");
        ComponentStateUtils.saveTextField(prefix, configuration, textFieldAutoSave_I18N, "textFieldAutoSave");
    }

    /**
     * Store the default properties for this options unit.
     * 
     * @param prefix The prefix to be prepended before each key, null not allowed!
     * @param configuration The configuration receiving the values.
     * @param mcValue The memory controller threshold.
     * @param monitorEDT Flag if the EDT shall be monitored.
     * @param edtSeconds The number of seconds after which to interrupt a presumably hanging EDT.
     * @param fontScale The font scale multiplier (100 giving 1.0 as multiplier).
     * @param scrollRestore Flag to remember and restore the scroll position (false meaning scroll to top).
     * @param logLevel The log level to start with.
     * @param showBalloonTips Flag if balloon tips shall be shown.
     * @param autoSave Flag if the properties shall be saved automatically.
     * @param autoSaveMinutes The time interval between two storages of the properties in minutes.
     */
    public static void storeDefaultValues(String prefix, Configuration configuration, int mcValue, boolean monitorEDT, int edtSeconds, int fontScale, boolean scrollRestore, Level logLevel, boolean showBalloonTips, boolean autoSave, int autoSaveMinutes) {
        // The prefix is checked explicitly because string concatenation would quietly turn null
        // into the text "null" in every key.
        if (prefix == null) {
            throw new NullPointerException();
        }
        // Each key here has the form prefix + ":" + component name + "." + property, as
        // ComponentStateUtils reads them. With prefix "gui", the slider key is
        // "gui:sliderMC.value".
        configuration.setInt(prefix + ":sliderMC.value", mcValue);
        configuration.setBoolean(prefix + ":checkBoxEDTHang.selected", monitorEDT);
        // The numeric text fields are stored as strings, as their text would be. With 30 seconds
        // the stored value is "30".
        configuration.setObject(prefix + ":textFieldEDTHang.text", String.valueOf(edtSeconds));
        configuration.setObject(prefix + ":textFieldFontSize.text", String.valueOf(fontScale));
        configuration.setBoolean(prefix + ":checkBoxBalloonTips.selected", showBalloonTips);
        // Both radio flags are written as exact opposites, so exactly one of them is selected when
        // restored.
        configuration.setBoolean(prefix + ":radioButtonScrollTop.selected", !scrollRestore);
        configuration.setBoolean(prefix + ":radioButtonScrollRestore.selected", scrollRestore);
        // The level is stored by name. Level.INFO becomes "INFO", which Level.parse in getLogLevel
        // turns back into the level.
        configuration.setObject(prefix + ":comboBoxLogLevel.selection", String.valueOf(logLevel));
        configuration.setBoolean(prefix + ":checkBoxAutoSave.selected", autoSave);
        configuration.setObject(prefix + ":textFieldAutoSave.text", String.valueOf(autoSaveMinutes));
    }

    /**
     * Called when the unit is registered at a workspace.
     * 
     * @param workspace The registering workspace.
     * @param prefix The prefix object this unit was registered under.
     */
    @Override
    public void unitRegistered(Workspace workspace, String prefix) {
    }

    /**
     * Called when the unit is unregistered from a workspace.
     * 
     * @param workspace The unregistering workspace.
     * @param prefix The prefix object this unit was registered under.
     */
    @Override
    public void unitUnregistered(Workspace workspace, String prefix) {
    }

    /**
     * Retrieve descriptive text for overview list entry.
     *
     * @return Short informational text for overview panel (summary of each unit in tree on left side) or null.
     */
    @Override
    public String getText() {
        return CommonsCore.getText(GUIUnit.class, "OVERVIEW_TEXT");
    }

    /**
     * Retrieve large icon corresponding to unit's contents.
     *
     * @return Icon of 32x32 size or null.
     */
    @Override
    public ImageIcon getBigIcon() {
        // The 32-pixel icon is derived from the 16-pixel one, so both follow the same resource.
        return GuiUtils.getIconOfSize(getSmallIcon(), 32);
    }

    /**
     * Retrieve small icon corresponding to unit's contents.
     *
     * @return Icon of 16x16 size or null.
     */
    @Override
    public ImageIcon getSmallIcon() {
        // ICON_SMALL is null if the resource is missing from the classpath. In that case toString
        // throws before the cache is asked.
        return (ImageIcon) IconCache.getInstance().request(ICON_SMALL.toString());
    }

    /**
     * Retrieve title for heading and tree entry of unit.
     *
     * @return The title to be presented.
     */
    @Override
    public String getTitle() {
        return CommonsCore.getText(GUIUnit.class, "TITLE");
    }

    /**
     * Retrieve GUI component displaying actual options.
     *
     * @return The GUI component or null.
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Find all components containing the specified text and mark them.
     *
     * @param searchText The text to be searched for.
     * @return The number of matching components.
     */
    @Override
    public synchronized int find(String searchText) {
        // Create empty vector for actual search and highlighting.
        matches = new Vector(0);

        // Collect own components.
        GuiUtils.collectComponents(this, matches, null);

        // Remove non-matching components from the collection.
        ComponentHighlighter.removeNonMatching(matches, searchText);

        return matches.size();
    }

    /**
     * Reset search for text.
     *
     * @param searchText The text to be searched for.
     */
    @Override
    public synchronized void resetSearch(String searchText) {
        // This must run only after find, because matches is null otherwise. Called twice in a row,
        // the second call meets a null vector.
        ComponentHighlighter.resetComponents(matches, searchText);
        matches.removeAllElements();
        // Setting matches to null marks that no search is active. The finalizer and the next find
        // both rely on that state.
        matches = null;
    }

    /**
     * Checks if an option is changed but not updated yet.
     *
     * @return True if this unit's components have been initialized.
     */
    @Override
    public boolean isModified() {
        // This returns true as soon as the unit has been initialized, whether or not any value was
        // edited. Once the unit has been shown, it is always reported as modified.
        return initialized;
    }

    /**
     * Checks entered data for completeness and validity.
     *
     * @return True if no error was detected.
     */
    @Override
    public boolean isInputValid() {
        // Reset background colours
        Color color = UIManager.getDefaults().getColor("TextField.background");
        textFieldEDTHang_I18N.setBackground(color);
        textFieldFontSize_I18N.setBackground(color);
        textFieldAutoSave_I18N.setBackground(color);

        // Validate fields
        if (!validatorNumeric.validate(textFieldEDTHang_I18N)) {
            textFieldEDTHang_I18N.setOpaque(true);
            textFieldEDTHang_I18N.setBackground(Color.PINK);
        }
        if (!validatorNumeric.validate(textFieldFontSize_I18N)) {
            textFieldFontSize_I18N.setOpaque(true);
            textFieldFontSize_I18N.setBackground(Color.PINK);
        }
        // The auto-save result is kept in a local so the same value can both colour the field and
        // feed the return value.
        boolean validate = validatorNumeric.validate(textFieldAutoSave_I18N);
        if (!validate) {
            textFieldAutoSave_I18N.setOpaque(true);
            textFieldAutoSave_I18N.setBackground(Color.PINK);
        }
        // Only the auto-save field and the scroll radio pair decide the result. A bad
        // hang-detection or font-size value is still marked pink, but it does not make the input
        // invalid on its own.
        return validate && (radioButtonScrollTop_I18N.isSelected() || radioButtonScrollRestore_I18N.isSelected());
    }

    /**
     * Called when being added to an options dialog.
     *
     * @param dialog The receiving options dialog.
     * @param prefix The string by which the unit is known in the options dialog.
     */
    @Override
    public void unitAdded(OptionsDialog dialog, String prefix) {
    }

    /**
     * Called when being removed from an options dialog.
     *
     * @param dialog The removing options dialog.
     * @param prefix The string by which the unit is known in the options dialog.
     */
    @Override
    public void unitRemoved(OptionsDialog dialog, String prefix) {
    }

    /**
     * Called when the options unit becomes the active panel.
     */
    @Override
    public void unitBecomesShown() {
        init();
    }

    /**
     * Called when the options unit is no longer the active panel.
     */
    @Override
    public void unitBecomesHidden() {
    }

    /**
     * Called when the options unit is about to being displayed.
     */
    @Override
    public void unitIsShowing() {
    }

    /**
     * Called when the options unit is about to being hidden.
     */
    @Override
    public void unitIsHiding() {
    }

    /**
     * Retrieves the memory controller threshold before showing the controller.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultThreshold The default threshold before showing the controller.
     * @return The percentage of memory when to start warning.
     */
    public static int getMCThreshold(String prefix, Configuration configuration, int defaultThreshold) {
        try {
            // A missing prefix is not rejected here. Null simply makes the key start with "null:".
            // Any exception while reading is logged, and the default is returned.
            return configuration.getInt(prefix + ":sliderMC.value", defaultThreshold);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultThreshold;
        }
    }

    /**
     * Sets the memory controller threshold before showing the controller.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration receiving the properties.
     * @param threshold The percentage of memory when to start warning, 100% disables.
     */
    public static void setMCThreshold(String prefix, Configuration configuration, int threshold) {
        try {
            // Write failures are only logged, never passed to the caller.
            configuration.setInt(prefix + ":sliderMC.value", threshold);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the flag whether to show balloon tool tips.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultValue The default flag value.
     * @return True if tool tips shall be shown.
     */
    public static boolean getShowBalloonTips(String prefix, Configuration configuration, boolean defaultValue) {
        try {
            return configuration.getBoolean(prefix + ":checkBoxBalloonTips.selected", defaultValue);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultValue;
        }
    }

    /**
     * Sets the flag whether to show balloon tool tips.
     *
     * @param prefix The optional prefix, may be null!
     * @param configuration The configuration receiving the new value.
     * @param value The flag if to display balloon tips.
     */
    public static void setShowBalloonTips(String prefix, Configuration configuration, boolean value) {
        try {
            configuration.setBoolean(prefix + ":checkBoxBalloonTips.selected", value);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the time in seconds after which the event dispatch thread will be interrupted, thereby unlocking frozen GUI components.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultSeconds The default time in seconds until event dispatch thread hang is resolved.
     * @return The time in seconds until the event dispatch thread shall be interrupted.
     */
    public static int getEDTMonitorSeconds(String prefix, Configuration configuration, int defaultSeconds) {
        try {
            // The text of the hang field is read as an integer. If the stored text is not numeric,
            // whatever the configuration does with it falls into the catch block, which returns
            // the default.
            return configuration.getInt(prefix + ":textFieldEDTHang.text", defaultSeconds);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultSeconds;
        }
    }

    /**
     * Sets the time in seconds after which the event dispatch thread will be interrupted, thereby unlocking frozen GUI components.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration receiving the configuration properties.
     * @param seconds The time in seconds until event dispatch thread hang is resolved
     */
    public static void setEDTMonitorSeconds(String prefix, Configuration configuration, int seconds) {
        try {
            configuration.setInt(prefix + ":textFieldEDTHang.text", seconds);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the time in minutes after which the properties shall be persistently stored.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultMinutes The default time in minutes between storing the properties.
     * @return The time in minutes between storing the properties.
     */
    public static int getAutoSaveMinutes(String prefix, Configuration configuration, int defaultMinutes) {
        try {
            return configuration.getInt(prefix + ":textFieldAutoSave.text", defaultMinutes);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultMinutes;
        }
    }

    /**
     * Sets the time in minutes after which the properties shall be persistently stored.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration receiving the configuration properties.
     * @param minutes The time in minutes between storing the properties.
     */
    public static void setAutoSaveMinutes(String prefix, Configuration configuration, int minutes) {
        try {
            configuration.setInt(prefix + ":textFieldAutoSave.text", minutes);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the flag whether to monitor the event dispatch thread.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultEnabled The default flag for monitoring the EDT.
     * @return True if the EDT shall be monitored.
     */
    public static boolean getEDTMonitored(String prefix, Configuration configuration, boolean defaultEnabled) {
        try {
            return configuration.getBoolean(prefix + ":checkBoxEDTHang.selected", defaultEnabled);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultEnabled;
        }
    }

    /**
     * Set the flag whether to monitor the event dispatch thread.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration receiving the new setting.
     * @param active Enable monitoring if true.
     */
    public static void setEDTMonitored(String prefix, Configuration configuration, boolean active) {
        try {
            configuration.setBoolean(prefix + ":checkBoxEDTHang.selected", active);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the flag whether to automatically store the preferences.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultEnabled The default flag for auto-saving the properties.
     * @return True if the properties shall be stored each set period.
     */
    public static boolean getAutoSave(String prefix, Configuration configuration, boolean defaultEnabled) {
        try {
            return configuration.getBoolean(prefix + ":checkBoxAutoSave.selected", defaultEnabled);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultEnabled;
        }
    }

    /**
     * Set the flag whether to automatically store the preferences in the file system.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration receiving the new setting.
     * @param active Enable auto-saving if true.
     */
    public static void setAutoSave(String prefix, Configuration configuration, boolean active) {
        try {
            configuration.setBoolean(prefix + ":checkBoxAutoSave.selected", active);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieves the scroll type for JList interfaces.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultSetting The default scroll restore type.
     * @return True if the previous scroll position shall be restored.
     */
    public static boolean getScrollRestore(String prefix, Configuration configuration, boolean defaultSetting) {
        try {
            // Only the restore flag is read, not the scroll-top flag. A stored top-only selection
            // counts as false.
            return configuration.getBoolean(prefix + ":radioButtonScrollRestore.selected", defaultSetting);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultSetting;
        }
    }

    /**
     * Sets the scroll type for JList interfaces.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param scrollRestore The scroll restore type.
     */
    public static void setScrollRestore(String prefix, Configuration configuration, boolean scrollRestore) {
        try {
            // Both flags are written so they stay complementary, in the same way
            // storeDefaultValues does.
            configuration.setBoolean(prefix + ":radioButtonScrollTop.selected", !scrollRestore);
            configuration.setBoolean(prefix + ":radioButtonScrollRestore.selected", scrollRestore);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Retrieve multiplicator for font size. 
     * This may be used to increase the size of all fonts or to reduce it.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param defaultScale The font size multiplication factor, 100 for 1.0.
     * @return The factor as integer times 100.
     */
    public static int getFontSizeScale(String prefix, Configuration configuration, int defaultScale) {
        try {
            // A value of 100 stands for the factor 1.0. For example, 150 means fonts are 1.5 times
            // their normal size.
            return configuration.getInt(prefix + ":textFieldFontSize.text", defaultScale);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return defaultScale;
        }
    }

    /**
     * Save multiplicator for font size.
     *
     * @param prefix The prefix added before each key, may be null!
     * @param configuration The configuration displaying the properties.
     * @param scale The font size multiplication factor, 100 for 1.0.
     */
    public static void setFontSizeScale(String prefix, Configuration configuration, int scale) {
        try {
            configuration.setInt(prefix + ":textFieldFontSize.text", scale);
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }
    
    /**
     * Returns the current log level to use.
     * @param prefix The leading text.
     * @param configuration The configuration to search the key-value pair for.
     * @param defaultLevel The default log level.
     * @return The current log level or in case of an exception the default level.
     */
    public static Level getLogLevel(String prefix, Configuration configuration, Level defaultLevel) {
        Level level;
        try {
            // Any failure falls back to defaultLevel: a missing key, a non-string value, or a name
            // that Level.parse rejects. Each such failure is logged as an exception.
            String levelName = configuration.getObject(prefix + ":comboBoxLogLevel.selection", String.class);
            level = Level.parse(levelName);
        }
        catch (Exception e) {
            CommonsCore.logException(e);
            level = defaultLevel;
        }
        
        return level;
    }
    
    /**
     * Changes the current log level to use.
     * @param prefix The leading text.
     * @param configuration The configuration to search the key-value pair for.
     * @param logLevel The log level to use.
     */
    public static void setLogLevel(String prefix, Configuration configuration, Level logLevel) {
        try {
            // String.valueOf turns a null level into the text "null". Reading it back with
            // getLogLevel then fails to parse and yields the default.
            configuration.setObject(prefix + ":comboBoxLogLevel.selection", String.valueOf(logLevel));
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }

    /**
     * Initialize the layout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelMC = new JPanel();
        labelMC_I18N = new JLabel();
        sliderMC_I18N = new JSlider();
        labelMCPercent_I18N = new JLabel();
        panelEDTHang = new JPanel();
        checkBoxEDTHang_I18N = new JCheckBox();
        textFieldEDTHang_I18N = new JTextField();
        labelEDTHang_I18N = new JLabel();
        panelFontSize = new JPanel();
        labelFontSize_I18N = new JLabel();
        textFieldFontSize_I18N = new JTextField();
        labelFontsizePercent_I18N = new JLabel();
        panelToolTips = new JPanel();
        checkBoxBalloonTips_I18N = new JCheckBox();
        panelLists = new JPanel();
        radioButtonScrollTop_I18N = new JRadioButton();
        radioButtonScrollRestore_I18N = new JRadioButton();
        panelLogging = new JPanel();
        labelLogLevel_I18N = new JLabel();
        comboBoxLogLevel_I18N = new JComboBox();
        labelNotice_I18N = new JLabel();
        panelAutoSave = new JPanel();
        checkBoxAutoSave_I18N = new JCheckBox();
        textFieldAutoSave_I18N = new JTextField();
        labelAutoSave_I18N = new JLabel();

        setBorder(new EmptyBorder(5, 5, 5, 5));
        setName("this"); // NOI18N
        // The outer layout has two equal columns. Row 0 has zero height, and rows 1 to 7 size to
        // their content. Only rows 1 to 6 are filled.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.FILL}, {0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout) getLayout()).setHGap(10);
        ((TableLayout) getLayout()).setVGap(5);

        panelMC.setBorder(new TitledBorder(null, "Memory Management", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelMC.setName("panelMC"); // NOI18N
        // The fixed width of 286 in the third column keeps the slider wide enough for its tick
        // labels.
        panelMC.setLayout(new TableLayout(new double[][]{{0, TableLayout.PREFERRED, 286, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout) panelMC.getLayout()).setHGap(5);
        ((TableLayout) panelMC.getLayout()).setVGap(5);

        labelMC_I18N.setText("Show controller at"); // NOI18N
        labelMC_I18N.setName("labelMC_I18N"); // NOI18N
        panelMC.add(labelMC_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.TOP));

        // 75 is the initial slider value before any stored value is restored. The tooltip below
        // names it as the default.
        sliderMC_I18N.setValue(75);
        sliderMC_I18N.setPaintLabels(true);
        sliderMC_I18N.setPaintTicks(true);
        sliderMC_I18N.setToolTipText("100% deactivates controller (never shown), default is to show at 75% "); // NOI18N
        sliderMC_I18N.setMajorTickSpacing(10);
        sliderMC_I18N.setMinorTickSpacing(5);
        sliderMC_I18N.setName("sliderMC_I18N"); // NOI18N
        panelMC.add(sliderMC_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        labelMCPercent_I18N.setText("%"); // NOI18N
        labelMCPercent_I18N.setName("labelMCPercent_I18N"); // NOI18N
        panelMC.add(labelMCPercent_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.TOP));

        add(panelMC, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        panelEDTHang.setBorder(new TitledBorder(null, "Hang Detection", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelEDTHang.setName("panelEDTHang"); // NOI18N
        panelEDTHang.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout) panelEDTHang.getLayout()).setHGap(5);
        ((TableLayout) panelEDTHang.getLayout()).setVGap(5);

        checkBoxEDTHang_I18N.setText("Detect and unlock frozen GUI after"); // NOI18N
        checkBoxEDTHang_I18N.setToolTipText("Automatically detect and interrupt a hanging application?"); // NOI18N
        checkBoxEDTHang_I18N.setName("checkBoxEDTHang_I18N"); // NOI18N
        panelEDTHang.add(checkBoxEDTHang_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldEDTHang_I18N.setToolTipText("Time in seconds the event dispatch thread must have been blocked"); // NOI18N
        textFieldEDTHang_I18N.setColumns(4);
        textFieldEDTHang_I18N.setName("textFieldEDTHang_I18N"); // NOI18N
        panelEDTHang.add(textFieldEDTHang_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelEDTHang_I18N.setText("seconds"); // NOI18N
        labelEDTHang_I18N.setName("labelEDTHang_I18N"); // NOI18N
        panelEDTHang.add(labelEDTHang_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        add(panelEDTHang, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

        panelFontSize.setBorder(new TitledBorder(null, "Font Size", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelFontSize.setName("panelFontSize"); // NOI18N
        panelFontSize.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout) panelFontSize.getLayout()).setHGap(5);
        ((TableLayout) panelFontSize.getLayout()).setVGap(5);

        labelFontSize_I18N.setText("Scale fonts"); // NOI18N
        labelFontSize_I18N.setToolTipText("Scale fonts with a certain factor e.g. 200% for double font size (default: 100%)"); // NOI18N
        labelFontSize_I18N.setName("labelFontSize_I18N"); // NOI18N
        panelFontSize.add(labelFontSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldFontSize_I18N.setToolTipText("Scale fonts with a certain factor e.g. 200% for double font size (default: 100%)"); // NOI18N
        textFieldFontSize_I18N.setColumns(4);
        textFieldFontSize_I18N.setText("100"); // NOI18N
        textFieldFontSize_I18N.setName("textFieldFontSize_I18N"); // NOI18N
        panelFontSize.add(textFieldFontSize_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelFontsizePercent_I18N.setText("%"); // NOI18N
        labelFontsizePercent_I18N.setName("labelFontsizePercent_I18N"); // NOI18N
        panelFontSize.add(labelFontsizePercent_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        // Font size and tool tips share row 3, each taking one column. All other panels span both
        // columns.
        add(panelFontSize, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

        panelToolTips.setBorder(new TitledBorder(null, "Tool Tips", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelToolTips.setName("panelToolTips"); // NOI18N
        panelToolTips.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout) panelToolTips.getLayout()).setHGap(5);
        ((TableLayout) panelToolTips.getLayout()).setVGap(5);

        checkBoxBalloonTips_I18N.setText("Display ballon tips"); // NOI18N
        checkBoxBalloonTips_I18N.setToolTipText("Shall hints for the usage of this application be displayed?"); // NOI18N
        checkBoxBalloonTips_I18N.setName("checkBoxBalloonTips_I18N"); // NOI18N
        panelToolTips.add(checkBoxBalloonTips_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        add(panelToolTips, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

        panelLists.setBorder(new TitledBorder(null, "Data Lists", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelLists.setName("panelLists"); // NOI18N
        // The leading row of height 1 gives the radio buttons a small top gap. This panel sets no
        // vertical gap.
        panelLists.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {1, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout) panelLists.getLayout()).setHGap(5);

        radioButtonScrollTop_I18N.setText("Always scroll to top of list"); // NOI18N
        radioButtonScrollTop_I18N.setToolTipText("If a list is being refreshed then always display the top entries afterward"); // NOI18N
        radioButtonScrollTop_I18N.setName("radioButtonScrollTop_I18N"); // NOI18N
        panelLists.add(radioButtonScrollTop_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.LEFT, TableLayout.FULL));

        radioButtonScrollRestore_I18N.setText("Restore previous scroll position"); // NOI18N
        radioButtonScrollRestore_I18N.setToolTipText("Automatically display the previous items if a list is being refreshed and the items still exist afterward"); // NOI18N
        // The restore option starts selected, so at least one radio button is selected before
        // configuration is applied. That keeps isInputValid from failing on a fresh unit.
        radioButtonScrollRestore_I18N.setSelected(true);
        radioButtonScrollRestore_I18N.setName("radioButtonScrollRestore_I18N"); // NOI18N
        panelLists.add(radioButtonScrollRestore_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.LEFT, TableLayout.FULL));

        add(panelLists, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

        panelLogging.setBorder(new TitledBorder(null, "Logging", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelLogging.setName("panelLogging"); // NOI18N
        panelLogging.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5}}));
        ((TableLayout) panelLogging.getLayout()).setHGap(5);
        ((TableLayout) panelLogging.getLayout()).setVGap(5);

        labelLogLevel_I18N.setText("Log level"); // NOI18N
        labelLogLevel_I18N.setName("labelLogLevel_I18N"); // NOI18N
        panelLogging.add(labelLogLevel_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        comboBoxLogLevel_I18N.setToolTipText("The log level determines which log messages are being written into the log file"); // NOI18N
        comboBoxLogLevel_I18N.setName("comboBoxLogLevel_I18N"); // NOI18N
        panelLogging.add(comboBoxLogLevel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelNotice_I18N.setText("<html><b>Caution:</b> The finer log levels may produce a lot of messages!<br>\nThe levels FINE/FINER/FINEST/ALL should be handled with care.\n</html>"); // NOI18N
        labelNotice_I18N.setName("labelNotice_I18N"); // NOI18N
        // The notice spans rows 0 and 1, so the 5-pixel second row gives its multi-line text extra
        // room below the combo box.
        panelLogging.add(labelNotice_I18N, new TableLayoutConstraints(3, 0, 3, 1, TableLayout.FULL, TableLayout.TOP));

        add(panelLogging, new TableLayoutConstraints(0, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

        panelAutoSave.setBorder(new TitledBorder(null, "Automatic Save", TitledBorder.LEADING, TitledBorder.TOP)); // NOI18N
        panelAutoSave.setName("panelAutoSave"); // NOI18N
        panelAutoSave.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((TableLayout) panelAutoSave.getLayout()).setHGap(5);
        ((TableLayout) panelAutoSave.getLayout()).setVGap(5);

        checkBoxAutoSave_I18N.setText("Automatically save the preferences each"); // NOI18N
        checkBoxAutoSave_I18N.setToolTipText("Automatically store the preferences to the file system?"); // NOI18N
        checkBoxAutoSave_I18N.setName("checkBoxAutoSave_I18N"); // NOI18N
        panelAutoSave.add(checkBoxAutoSave_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldAutoSave_I18N.setToolTipText("Time interval in minutes to save the preferences"); // NOI18N
        textFieldAutoSave_I18N.setColumns(4);
        textFieldAutoSave_I18N.setName("textFieldAutoSave_I18N"); // NOI18N
        panelAutoSave.add(textFieldAutoSave_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        labelAutoSave_I18N.setText("minutes"); // NOI18N
        labelAutoSave_I18N.setName("labelAutoSave_I18N"); // NOI18N
        panelAutoSave.add(labelAutoSave_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        add(panelAutoSave, new TableLayoutConstraints(0, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

        // The group makes the two scroll options mutually exclusive. It is created last, after
        // both buttons already exist and the restore button is selected.
        ButtonGroup group = new ButtonGroup();
        group.add(radioButtonScrollTop_I18N);
        group.add(radioButtonScrollRestore_I18N);
    }//GEN-END:initComponents

}
