/*
 * Provides the editor window's page of the options dialog and reads its stored choices back for
 * the rest of the program. The components are built lazily by init on the first unitBecomesShown,
 * except at design time, when the constructor builds them. configureUnit and storeUnit copy values
 * between those components and the configuration under the unit's key, so they need the components
 * to exist. The static getters read the same entries without any component and return the caller's
 * default when an entry is missing or unreadable.
 */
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
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Options of the editor window, read from the unit's configuration like those of
 * {@link FileSystemWindowUnit}: the documents opened on start, what happens to unsaved documents when
 * the window closes, and the limits of open files and of a file's length.
 */
public class EditorWindowUnit extends JPanel implements OptionsUnit, ConfigurableUnit {
	/**
	 * getSmallIcon asks the shared IconCache for the icon by this URL's text, and getBigIcon
	 * scales that icon to 32 pixels.
	 */
	public static URL ICON_SMALL = EditorWindowUnit.class.getResource("/com/lf/commons/resource/document_16.png");

	/** Start without documents. */
	public static final int MODE_INITIAL_NONE = 1;
	/** Reopen the documents that were open at the last exit. */
	public static final int MODE_INITIAL_RESTORE = 2;
	/** Ask whether unsaved documents are saved on close. */
	public static final int MODE_CLOSE_ASK = 1;
	/** Refuse to close while documents are unsaved. */
	public static final int MODE_CLOSE_REJECT = 2;
	/** Save unsaved documents on close. */
	public static final int MODE_CLOSE_SAVE = 3;

	/**
	 * Set by init on the first showing and returned by isModified. A unit that was never shown
	 * reports no changes, and one that was shown always counts as changed.
	 */
	protected boolean initialized = false;
	/**
	 * Holds the components kept by the last find. It is null before any find and null again after
	 * resetSearch.
	 */
	protected Vector matches = null;

	/**
	 * TEXT and TITLE serve getText and getTitle. The three border titles replace the English ones
	 * set in initComponents once init runs.
	 */
	@Translations(entries={
		@TranslationEntry(key="TEXT", value="Editor Window"),
		@TranslationEntry(key="TITLE", value="Here are the options of the editor docking window"),
		@TranslationEntry(key="BORDER_TITLE_INITIAL", value="Initial Documents"),
		@TranslationEntry(key="BORDER_TITLE_CLOSE", value="Unsaved Documents on Close"),
		@TranslationEntry(key="BORDER_TITLE_LIMITS", value="Limits")
	})
	public EditorWindowUnit() {
		// Outside design time the constructor builds nothing, so every component field stays null
		// until init.
		if (Beans.isDesignTime())
			initComponents();
	}

	/** Builds the components once, when the unit is first shown. */
	protected void init() {
		// This guard stops a second showing from rebuilding the components or registering the unit
		// again.
		if (initialized)
			return;
		initialized = true;
		initComponents();
		CommonsCore.registerObject(this, EditorWindowUnit.class);
		// initComponents gave each panel an English TitledBorder, so these calls must come after
		// it to replace those titles with the translated texts.
		LocaleUtils.setBorderTitle(panelInitial_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE_INITIAL"));
		LocaleUtils.setBorderTitle(panelClose_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE_CLOSE"));
		LocaleUtils.setBorderTitle(panelLimits_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE_LIMITS"));
	}

	/**
	 * Restores each radio button and text field under the unit's key. It uses the same component
	 * names as storeUnit, so a stored state reads back into the same control.
	 */
	public void configureUnit(String key, Configuration config) {
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonInitialNone_I18N, "radioButtonInitialNone");
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonInitialRestore_I18N, "radioButtonInitialRestore");
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonCloseAsk_I18N, "radioButtonCloseAsk");
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonCloseReject_I18N, "radioButtonCloseReject");
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonCloseSave_I18N, "radioButtonCloseSave");
		ComponentStateUtils.restoreTextField(key, config, textFieldMaxFiles_I18N, "textFieldMaxFiles");
		ComponentStateUtils.restoreTextField(key, config, textFieldMaxLength_I18N, "textFieldMaxLength");
	}

	public void storeUnit(String key, Configuration config) {
		// The same names appear in the entry keys of the static getters below; for example,
		// getCloseAction reads key + ":radioButtonCloseSave.selected".
		ComponentStateUtils.saveRadioButton(key, config, radioButtonInitialNone_I18N, "radioButtonInitialNone");
		ComponentStateUtils.saveRadioButton(key, config, radioButtonInitialRestore_I18N, "radioButtonInitialRestore");
		ComponentStateUtils.saveRadioButton(key, config, radioButtonCloseAsk_I18N, "radioButtonCloseAsk");
		ComponentStateUtils.saveRadioButton(key, config, radioButtonCloseReject_I18N, "radioButtonCloseReject");
		ComponentStateUtils.saveRadioButton(key, config, radioButtonCloseSave_I18N, "radioButtonCloseSave");
		ComponentStateUtils.saveTextField(key, config, textFieldMaxFiles_I18N, "textFieldMaxFiles");
		ComponentStateUtils.saveTextField(key, config, textFieldMaxLength_I18N, "textFieldMaxLength");
	}

	public void unitRegistered(Workspace workspace, String key) {
	}

	public void unitUnregistered(Workspace workspace, String key) {
	}

	public String getText() {
		return CommonsCore.getText(EditorWindowUnit.class, "TEXT");
	}

	public ImageIcon getBigIcon() {
		return GuiUtils.getIconOfSize(getSmallIcon(), 32);
	}

	public ImageIcon getSmallIcon() {
		return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());
	}

	public String getTitle() {
		return CommonsCore.getText(EditorWindowUnit.class, "TITLE");
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Collects every component of this panel, drops those not matching the text and returns how
	 * many remain. The kept list stays in matches for resetSearch.
	 */
	public synchronized int find(String searchText) {
		matches = new Vector(0);
		GuiUtils.collectComponents(this, matches, null);
		ComponentHighlighter.removeNonMatching(matches, searchText);
		return matches.size();
	}

	/**
	 * Must follow a find on this unit, because it uses and then clears the vector that find
	 * filled.
	 */
	public synchronized void resetSearch(String searchText) {
		ComponentHighlighter.resetComponents(matches, searchText);
		matches.removeAllElements();
		matches = null;
	}

	public boolean isModified() {
		return initialized;
	}

	/**
	 * The most open files must be a whole number, the longest file a size such as "5M"; a wrong
	 * field is marked pink.
	 */
	public boolean isInputValid() {
		// Both fields are checked even when the first one fails, so each field gets its own
		// colour.
		boolean files = true, length = true;
		try {
			// The text is trimmed first, so " 25 " passes, while "2.5" or an empty field fails.
			Integer.parseInt(textFieldMaxFiles_I18N.getText().trim());
		} catch (Exception e) {
			files = false;
		}
		try {
			Utils.parseByteSize(textFieldMaxLength_I18N.getText().trim());
		} catch (Exception e) {
			length = false;
		}
		// A valid field gets the look-and-feel's default text field background back, which undoes
		// an earlier pink.
		Color color = UIManager.getDefaults().getColor("TextField.background");
		textFieldMaxFiles_I18N.setBackground(files ? color : Color.PINK);
		textFieldMaxLength_I18N.setBackground(length ? color : Color.PINK);
		return files && length;
	}

	public void unitAdded(OptionsDialog parent, String name) {
	}

	public void unitRemoved(OptionsDialog parent, String name) {
	}

	public void unitBecomesShown() {
		init();
	}

	public void unitBecomesHidden() {
	}

	public void unitIsShowing() {
	}

	public void unitIsHiding() {
	}

	/**
	 * Checks the stored flags in order and returns the first one that is set. With none set, or if
	 * reading throws, the caller's defaultMode comes back.
	 */
	public static int getInitialDocumentsMode(String key, Configuration config, int defaultMode) {
		try {
			if (config.getBoolean(key + ":radioButtonInitialNone.selected", false)) return MODE_INITIAL_NONE;
			if (config.getBoolean(key + ":radioButtonInitialRestore.selected", false)) return MODE_INITIAL_RESTORE;
		} catch (Exception e) {
			// default
		}
		return defaultMode;
	}

	/**
	 * The three close actions follow the same scheme, checked in the order ask, reject, save, so
	 * the earlier flag wins. For example, ask and save both true give MODE_CLOSE_ASK. These mode
	 * values overlap those of the initial modes, so the two groups are not interchangeable.
	 */
	public static int getCloseAction(String key, Configuration config, int defaultMode) {
		try {
			if (config.getBoolean(key + ":radioButtonCloseAsk.selected", false)) return MODE_CLOSE_ASK;
			if (config.getBoolean(key + ":radioButtonCloseReject.selected", false)) return MODE_CLOSE_REJECT;
			if (config.getBoolean(key + ":radioButtonCloseSave.selected", false)) return MODE_CLOSE_SAVE;
		} catch (Exception e) {
			// default
		}
		return defaultMode;
	}

	/**
	 * The most documents open at once; below 1 there is no limit.
	 */
	public static int getMaxFiles(String key, Configuration config, int defaultValue) {
		try {
			// The default goes in as text, so a missing entry parses back to defaultValue. A
			// stored " 40 " gives 40, while "abc" throws and gives defaultValue.
			return Integer.parseInt(config.getObject(key + ":textFieldMaxFiles.text", String.class, String.valueOf(defaultValue)).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The longest file opened, as a size text such as "5M".
	 */
	public static String getMaxLength(String key, Configuration config, String defaultValue) {
		try {
			String value = config.getObject(key + ":textFieldMaxLength.text", String.class, defaultValue);
			// A null or blank stored text falls back to the default. Any other text is returned
			// trimmed and is not checked as a size.
			return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private JPanel panelInitial_I18N;
	private JRadioButton radioButtonInitialNone_I18N;
	private JRadioButton radioButtonInitialRestore_I18N;
	private JPanel panelClose_I18N;
	private JRadioButton radioButtonCloseAsk_I18N;
	private JRadioButton radioButtonCloseReject_I18N;
	private JRadioButton radioButtonCloseSave_I18N;
	private JPanel panelLimits_I18N;
	private JTextField textFieldMaxFiles_I18N;
	private JTextField textFieldMaxLength_I18N;

	private void initComponents() {
		panelInitial_I18N = new JPanel();
		// The second argument preselects "No documents", and further down "Ask whether to save
		// them", so a fresh unit has one choice set in each group.
		radioButtonInitialNone_I18N = new JRadioButton("No documents", true);
		radioButtonInitialRestore_I18N = new JRadioButton("Reopen the documents of the last session");
		panelClose_I18N = new JPanel();
		radioButtonCloseAsk_I18N = new JRadioButton("Ask whether to save them", true);
		radioButtonCloseReject_I18N = new JRadioButton("Close without saving");
		radioButtonCloseSave_I18N = new JRadioButton("Save them");
		panelLimits_I18N = new JPanel();
		JLabel labelMaxFiles_I18N = new JLabel("Most open documents (below 1: no limit):");
		// These prefilled limits remain until configureUnit restores stored texts.
		textFieldMaxFiles_I18N = new JTextField("25");
		JLabel labelMaxLength_I18N = new JLabel("Longest file (e.g. 500K, 5M):");
		textFieldMaxLength_I18N = new JTextField("5M");

		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		// One column fills the width, over three rows sized to their content: initial documents,
		// close behaviour and limits.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)getLayout()).setVGap(5);

		// One loop builds both radio button panels. panels, titles, buttons and names are parallel
		// arrays indexed by panel.
		JPanel[] panels = {panelInitial_I18N, panelClose_I18N};
		String[] titles = {"Initial Documents", "Unsaved Documents on Close"};
		JRadioButton[][] buttons = {
			{radioButtonInitialNone_I18N, radioButtonInitialRestore_I18N},
			{radioButtonCloseAsk_I18N, radioButtonCloseReject_I18N, radioButtonCloseSave_I18N}};
		String[][] names = {{"InitialNone", "InitialRestore"}, {"CloseAsk", "CloseReject", "CloseSave"}};
		for (int p = 0; p < panels.length; p++) {
			panels[p].setBorder(new TitledBorder(titles[p]));
			// The row array is sized to the panel's button count, and the inner loop then sets
			// each row to PREFERRED, giving one row per button.
			panels[p].setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, new double[buttons[p].length]}));
			// Each panel gets its own group, so a choice excludes only the other buttons of its
			// own panel.
			ButtonGroup group = new ButtonGroup();
			for (int b = 0; b < buttons[p].length; b++) {
				((TableLayout)panels[p].getLayout()).setRow(b, TableLayout.PREFERRED);
				// This yields names such as radioButtonCloseAsk_I18N.
				buttons[p][b].setName("radioButton" + names[p][b] + "_I18N");
				group.add(buttons[p][b]);
				panels[p].add(buttons[p][b], new TableLayoutConstraints(0, b, 0, b, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			// Panel p goes into row p of this unit, which leaves row 2 for the limits panel.
			add(panels[p], new TableLayoutConstraints(0, p, 0, p, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}

		panelLimits_I18N.setBorder(new TitledBorder("Limits"));
		// The label column is sized to the labels and the field column is fixed at 80 pixels, with
		// one row per limit.
		panelLimits_I18N.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 80},
			{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelLimits_I18N.getLayout()).setHGap(5);
		((TableLayout)panelLimits_I18N.getLayout()).setVGap(5);
		labelMaxFiles_I18N.setName("labelMaxFiles_I18N");
		textFieldMaxFiles_I18N.setName("textFieldMaxFiles_I18N");
		labelMaxLength_I18N.setName("labelMaxLength_I18N");
		textFieldMaxLength_I18N.setName("textFieldMaxLength_I18N");
		panelLimits_I18N.add(labelMaxFiles_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		panelLimits_I18N.add(textFieldMaxFiles_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		panelLimits_I18N.add(labelMaxLength_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		panelLimits_I18N.add(textFieldMaxLength_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		add(panelLimits_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
