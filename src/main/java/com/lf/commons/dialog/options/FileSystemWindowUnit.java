/*
 * Options page where the user chooses how the file system window picks its starting directory:
 * root, home, the previous directory, or a fixed path. The widgets are built lazily. The first
 * unitBecomesShown calls init, which creates them and registers this object as item, document and
 * action listener. Until then the widget fields are null, so configureUnit and storeUnit, which
 * copy widget state to and from a Configuration, depend on init having run. The static helpers
 * read and write the same configuration keys without any panel. The fixed path is checked on every
 * edit, on radio changes and in isInputValid.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Options entry for the file system window.
 *
 * @see OptionsDialog
 */


public class FileSystemWindowUnit extends JPanel implements OptionsUnit, ConfigurableUnit, ActionListener, ItemListener,
	DocumentListener {

	/**
	 * Each MODE value selects which one of the four radio-button keys is stored as true; any other
	 * int stores all four as false.
	 */
	public static URL ICON_SMALL = FileSystemWindowUnit.class.getResource("/com/lf/commons/resource/folder_16.png");
	public static int MODE_ROOT = 1;
	public static int MODE_HOME = 2;
	public static int MODE_RESTORE = 3;
	public static int MODE_FIXED = 4;

	/**
	 * Guards init so it runs once, and is also what isModified reports.
	 */
	protected boolean	initialized = false;
	/**
	 * Components found by the last find call; resetSearch clears it and sets it back to null.
	 */
	protected Vector	matches = null;
	/**
	 * Set by unitAdded and used as the owner of the directory chooser dialog.
	 */
	protected OptionsDialog parent = null;

	@Translations(entries={
		@TranslationEntry(key="TEXT", value="File System Window"),
		@TranslationEntry(key="TITLE", value="Provides access to the options of the file system docking window"),
		@TranslationEntry(key="FIXED_DIRECTORY_INVALID", value="The directory is invalid"),
		@TranslationEntry(key="BORDER_TITLE", value="Initial Directory"),
		@TranslationEntry(key="DIALOG_TITLE_FIXED", value="Please choose fixed initial directory")
	})
	public FileSystemWindowUnit() {
		// needed for the beaneditor
		if (Beans.isDesignTime()) {
			// Outside design time the constructor builds nothing, so every widget field stays null
			// until init runs.
			initComponents();
		}
	}

	protected void init() {
		// unitBecomesShown calls this each time the page is shown; returning early keeps listeners
		// from being added twice.
		if (initialized) return;
		initialized = true;

		initComponents();
		CommonsCore.registerObject(this, FileSystemWindowUnit.class);

		// modify controls
		LocaleUtils.setBorderTitle(panelInitialDir_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE"));

		radioButtonRoot_I18N.addItemListener(this);
		radioButtonHome_I18N.addItemListener(this);
		radioButtonRestore_I18N.addItemListener(this);
		radioButtonFixed_I18N.addItemListener(this);
		// The event argument is ignored, so null is allowed; this syncs the enabled state and
		// validation with the initial radio selection.
		this.itemStateChanged(null);

		textFieldFixed_I18N.getDocument().addDocumentListener(this);
		GuiUtils.addClearOnFocusListener((JTextComponent)textFieldFixed_I18N);

		buttonFixedChooser_I18N.addActionListener(this);
	}

	protected void finalize() throws Throwable {
		super.finalize();

		if (matches != null)
			matches.removeAllElements();
	}

	/**
	 * Restore state from configuration.
	 */
	public void configureUnit(
		String   key,
		Configuration configuration
	) {
		// The ButtonGroup deselects the others when one button is selected. The text is restored
		// last, and setting it fires the document listener, which revalidates the fixed path.
		ComponentStateUtils.restoreRadioButton(key, configuration, radioButtonRoot_I18N,     "radioButtonRoot");
		ComponentStateUtils.restoreRadioButton(key, configuration, radioButtonHome_I18N,     "radioButtonHome");
		ComponentStateUtils.restoreRadioButton(key, configuration, radioButtonRestore_I18N,  "radioButtonRestore");
		ComponentStateUtils.restoreRadioButton(key, configuration, radioButtonFixed_I18N,    "radioButtonFixed");
		ComponentStateUtils.restoreTextField(key, configuration, textFieldFixed_I18N,        "textFieldFixed");
	}

	/**
	 * Store state to configuration.
	 */
	public void storeUnit(
		String   key,
		Configuration configuration
	) {
		// The stems passed here ("radioButtonRoot", "textFieldFixed") are the same ones the static
		// helpers combine with ".selected" and ".text".
		ComponentStateUtils.saveRadioButton(key, configuration, radioButtonRoot_I18N,       "radioButtonRoot");
		ComponentStateUtils.saveRadioButton(key, configuration, radioButtonHome_I18N,       "radioButtonHome");
		ComponentStateUtils.saveRadioButton(key, configuration, radioButtonRestore_I18N,    "radioButtonRestore");
		ComponentStateUtils.saveRadioButton(key, configuration, radioButtonFixed_I18N,      "radioButtonFixed");
		ComponentStateUtils.saveTextField(key, configuration, textFieldFixed_I18N,          "textFieldFixed");
	}

	/**
	 * Store default values in configuration.
	 */
	public static void storeDefaultValues(
		String          key,
		Configuration   configuration,
		int             mode,
		String          fixed
	) {
		// Rejects a null key explicitly, since string concatenation would otherwise quietly
		// produce "null:..." keys.
		if (key == null)
			throw new NullPointerException();

		// For example, mode 3 (MODE_RESTORE) writes false, false, true, false; a mode outside 1..4
		// writes all false, which getInitialDirectoryMode later maps to its default.
		configuration.setBoolean(key + ":radioButtonRoot.selected",    mode == MODE_ROOT);
		configuration.setBoolean(key + ":radioButtonHome.selected",    mode == MODE_HOME);
		configuration.setBoolean(key + ":radioButtonRestore.selected", mode == MODE_RESTORE);
		configuration.setBoolean(key + ":radioButtonFixed.selected",   mode == MODE_FIXED);
		configuration.setObject (key + ":textFieldFixed.text",         fixed);
	}


	// state change notification
	public void unitRegistered  (Workspace workspace, String key) {
	}

	public void unitUnregistered(Workspace workspace, String key) {
	}

	/**
	 * Returns true whenever Fixed is not selected. When Fixed is selected, returns true only if
	 * the text names an existing directory; otherwise it marks the field and returns false.
	 */
	protected boolean checkFixedDirectory() {
		// NOTE: must by dynamic, otherwise LAF change will not be noticed...
		Color color = UIManager.getDefaults().getColor("TextField.background");
		// check fixed directory
		if (radioButtonFixed_I18N.isSelected()) {
			String directory = textFieldFixed_I18N.getText();
			File dir = new File(directory);
			if (dir.exists() && dir.isDirectory()) {
				textFieldFixed_I18N.setBackground(color);
				textFieldFixed_I18N.setToolTipText(null);
				return true;
			}
			// Makes the field opaque so the pink background is actually painted under
			// look-and-feels that draw text fields transparent.
			textFieldFixed_I18N.setOpaque(true);
			textFieldFixed_I18N.setBackground(Color.PINK);
			String message = CommonsCore.getText(getClass(), "FIXED_DIRECTORY_INVALID");
			textFieldFixed_I18N.setToolTipText(message);
			new FocusRequester(textFieldFixed_I18N);    // grab focus on invalid input
			return false;
		} else {
			textFieldFixed_I18N.setBackground(color);
			textFieldFixed_I18N.setToolTipText(null);
			return true;
		}
	}

	public String getText() {
		return CommonsCore.getText(FileSystemWindowUnit.class, "TEXT");
	}

	public ImageIcon getBigIcon() {
		// Derives the 32-pixel icon by scaling the cached small icon instead of loading a second
		// image.
		return GuiUtils.getIconOfSize(getSmallIcon(), 32);
	}

	public ImageIcon getSmallIcon() {
		return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());
	}

	public String getTitle() {
		return CommonsCore.getText(FileSystemWindowUnit.class, "TITLE");
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Collects every child component into a fresh vector, drops those not matching the text, and
	 * returns how many remain. It is synchronized with resetSearch because both replace the shared
	 * matches field.
	 */
	public synchronized int find(String searchText) {
		matches = new Vector(0);
		GuiUtils.collectComponents(this, matches, null);
		ComponentHighlighter.removeNonMatching(matches, searchText);
		return matches.size();
	}

	/**
	 * Must follow a find call, because it dereferences matches, which is null before find and
	 * after a previous reset.
	 */
	public synchronized void resetSearch(String searchText) {
		ComponentHighlighter.resetComponents(matches, searchText);
		matches.removeAllElements();
		matches = null;
	}

	/**
	 * Reports true as soon as the page has been shown once, whether or not anything was edited.
	 */
	public boolean isModified() {
		return initialized;
	}

	/**
	 * Has side effects: an invalid path turns the field pink, sets its tooltip and requests focus.
	 */
	public boolean isInputValid() {
		return checkFixedDirectory();
	}

	public void unitAdded(OptionsDialog parent, String name) {
		this.parent = parent;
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
	 * Checks the keys in the order Root, Home, Restore, Fixed and returns the first one stored as
	 * true. If none is set, or reading throws (the exception is logged), it returns defaultmode.
	 */
	public static int getInitialDirectoryMode(
		String key, Configuration config, int defaultmode
	) {
		try {
			if (config.getBoolean(key + ":radioButtonRoot.selected",    false)) return MODE_ROOT;
			if (config.getBoolean(key + ":radioButtonHome.selected",    false)) return MODE_HOME;
			if (config.getBoolean(key + ":radioButtonRestore.selected", false)) return MODE_RESTORE;
			if (config.getBoolean(key + ":radioButtonFixed.selected",   false)) return MODE_FIXED;
			return defaultmode;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return defaultmode;
		}
	}

	/**
	 * Writes the same four keys as storeDefaultValues but leaves the fixed text untouched;
	 * failures are logged, not thrown.
	 */
	public static void setInitialDirectoryMode(
		String key, Configuration config, int mode
	) {
		try {
			config.setBoolean(key + ":radioButtonRoot.selected",    mode == MODE_ROOT);
			config.setBoolean(key + ":radioButtonHome.selected",    mode == MODE_HOME);
			config.setBoolean(key + ":radioButtonRestore.selected", mode == MODE_RESTORE);
			config.setBoolean(key + ":radioButtonFixed.selected",   mode == MODE_FIXED);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

	/**
	 * idefault is used only when the read throws; otherwise whatever getObject yields for the key
	 * is returned as is.
	 */
	public static String getInitialDirectory(
		String key, Configuration config, String idefault
	) {
		try {
			return (String)config.getObject(key + ":textFieldFixed.text", String.class);
		} catch (Exception e) {
			CommonsCore.logException(e);
			return idefault;
		}
	}

	public static void setInitialDirectory(
		String key, Configuration config, String ivalue
	) {
		try {
			config.setObject(key + ":textFieldFixed.text", ivalue);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

	private JPanel panelInitialDir_I18N;
	private JRadioButton radioButtonRoot_I18N;
	private JRadioButton radioButtonHome_I18N;
	private JRadioButton radioButtonRestore_I18N;
	private JRadioButton radioButtonFixed_I18N;
	private JTextField textFieldFixed_I18N;
	private JButton buttonFixedChooser_I18N;

	/**
	 * Builds the widget tree with English fallback texts; of these, only the border title is
	 * replaced by a translation in init.
	 */
	private void initComponents() {
		panelInitialDir_I18N = new JPanel();
		radioButtonRoot_I18N = new JRadioButton();
		radioButtonHome_I18N = new JRadioButton();
		radioButtonRestore_I18N = new JRadioButton();
		JPanel panel1 = new JPanel();
		radioButtonFixed_I18N = new JRadioButton();
		textFieldFixed_I18N = new JTextField();
		buttonFixedChooser_I18N = new JButton();

		//======== this ========
		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)getLayout()).setHGap(10);
		((TableLayout)getLayout()).setVGap(5);

		//======== panelInitialDir_I18N ========
		{
			// This literal title is overwritten in init with the BORDER_TITLE translation.
			panelInitialDir_I18N.setBorder(new TitledBorder("Initial Directory"));
			panelInitialDir_I18N.setName("panelInitialDir_I18N");
			panelInitialDir_I18N.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

			//---- radioButtonRoot_I18N ----
			radioButtonRoot_I18N.setText("Root directory");
			// Root starts selected so the group always has one selection before configureUnit
			// restores the stored choice.
			radioButtonRoot_I18N.setSelected(true);
			radioButtonRoot_I18N.setToolTipText("Automatically start showing the file system root directory");
			radioButtonRoot_I18N.setName("radioButtonRoot_I18N");
			panelInitialDir_I18N.add(radioButtonRoot_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- radioButtonHome_I18N ----
			radioButtonHome_I18N.setText("User's home directory");
			radioButtonHome_I18N.setToolTipText("Automatically start showing the user's home directory");
			radioButtonHome_I18N.setName("radioButtonHome_I18N");
			panelInitialDir_I18N.add(radioButtonHome_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- radioButtonRestore_I18N ----
			radioButtonRestore_I18N.setText("Restore previous directory");
			radioButtonRestore_I18N.setToolTipText("Automatically start showing the previous directory");
			radioButtonRestore_I18N.setName("radioButtonRestore_I18N");
			panelInitialDir_I18N.add(radioButtonRestore_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panel1 ========
			{
				panel1.setName("panel1");
				panel1.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel1.getLayout()).setHGap(5);

				//---- radioButtonFixed_I18N ----
				radioButtonFixed_I18N.setText("Fixed directory");
				radioButtonFixed_I18N.setToolTipText("Automatically start showing the previous directory");
				radioButtonFixed_I18N.setName("radioButtonFixed_I18N");
				panel1.add(radioButtonFixed_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- textFieldFixed_I18N ----
				textFieldFixed_I18N.setToolTipText("Please enter target directory here");
				textFieldFixed_I18N.setName("textFieldFixed_I18N");
				panel1.add(textFieldFixed_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- buttonFixedChooser_I18N ----
				buttonFixedChooser_I18N.setToolTipText("Click here to choose a target directory");
				buttonFixedChooser_I18N.setText("...");
				buttonFixedChooser_I18N.setName("buttonFixedChooser_I18N");
				panel1.add(buttonFixedChooser_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			// The Fixed row spans both columns of the fourth row, so its text field can stretch
			// across the panel width.
			panelInitialDir_I18N.add(panel1, new TableLayoutConstraints(0, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelInitialDir_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- group ----
		ButtonGroup group = new ButtonGroup();
		group.add(radioButtonRoot_I18N);
		group.add(radioButtonHome_I18N);
		group.add(radioButtonRestore_I18N);
		group.add(radioButtonFixed_I18N);
	}

	/**
	 * Opens the chooser in a later event-queue turn rather than inside the click handler.
	 */
	public void actionPerformed(final ActionEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (e.getSource() == buttonFixedChooser_I18N) {
					File[] files = FileSystemDialog.showDefaultDialog(
						parent,
						CommonsCore.getText(FileSystemWindowUnit.class, "DIALOG_TITLE_FIXED"),
						CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPTIONS_FIXED"),
						null,
						true,
						null,
						1,
						false,
						null,
						null,
						"Commons_OptionsInitialDir",
						FileSystemDialog.SHOW_OPEN,
						null,
						null,
						null,
						null
					);
					// A null result means the dialog was cancelled, so the text keeps its old
					// value.
					if (files == null) {
						return;
					}
					// Uses only the first chosen file. Setting the text fires insertUpdate, which
					// revalidates the new path.
					textFieldFixed_I18N.setText(files[0].getAbsolutePath());
				}
			}
		});
	}

	/**
	 * Attribute changes do not alter the path, so only inserts and removals trigger validation.
	 */
	public void changedUpdate(DocumentEvent e) {
	}

	public void insertUpdate(DocumentEvent e) {
		checkFixedDirectory();
	}

	public void removeUpdate(DocumentEvent e) {
		checkFixedDirectory();
	}

	public void itemStateChanged(ItemEvent e) {
		// The text field and chooser button are editable only while Fixed is selected, so other
		// modes cannot change the stored fixed path.
		textFieldFixed_I18N.setEnabled(radioButtonFixed_I18N.isSelected());
		buttonFixedChooser_I18N.setEnabled(radioButtonFixed_I18N.isSelected());
		checkFixedDirectory();
	}

}
