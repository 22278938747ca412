package com.lf.commons.wizard;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.commons.wizard.pgp.PGPExportPage;
import com.lf.commons.wizard.pgp.PGPKeyChooserPage;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Wizard responsible to querying export settings from the user
 */
public class PGPExportWizard extends WizardDialog {
	/**
	 * Wizard page used to enumerate key sets and allow choosing them from a
	 * list.
	 */
	protected PGPKeyChooserPage pageKeys = null;

	/**
	 * Wizard page used to select and configure key set export format.
	 */
	protected PGPExportPage pageExport = null;

	/**
	 * Wizard page used to select files.
	 */
	protected FileSystemPage pageFileSystem = null;

	/**
	 * Flag indicating, wether multiple key sets may be selected at one time
	 */
	protected boolean allowMultipleKeys = true;

	/**
	 * If set, the specified keys are offered in the key chooser page.
	 */
	protected KeyPairInformation[] displayKeys = null;

	/**
	 * An array of keys to export.
	 */
	protected KeyPairInformation[] selectedKeys = null;

	/**
	 * Creates a new export wizard.
	 * 
	 * @throws InstantiationException
	 *             is generated when this component is instantiated in BEAN mode
	 */
	@Translations({
			@TranslationEntry(key = "TITLE", value = "Key Export Wizard"),
			@TranslationEntry(key = "TITLE_FILE_PAGE", value = "Please specify keyring export file"),
			@TranslationEntry(key = "OVERVIEW_FILE_PAGE", value = "Keyring file"),
			@TranslationEntry(key = "KEYSET_NAME_ALL", value = "All keys") })
	public PGPExportWizard() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Initializes a new wizard dialog. Do not use this constructor when
	 * designing this class in an IDE.
	 * 
	 * @param parent
	 *            is the parent window or standalone
	 */
	public PGPExportWizard(Frame parent) {
		super(parent);

		super.setTitle(CommonsCore.getText(PGPExportWizard.class, "TITLE"));

		// Step 1 - Key set chooser
		pageKeys = new PGPKeyChooserPage();
		setMultipleKeys(true);

		// Step 2 - Export format chooser
		pageExport = new PGPExportPage();
		// The multi-key setting can be changed later by callers; it only takes effect when
		// setupPages applies it to the key page.
		setMultipleKeys(true);

		// Step 3 - File select/open
		pageFileSystem = new FileSystemPage();
		String lTitle = CommonsCore.getText(PGPExportWizard.class,
				"TITLE_FILE_PAGE");
		String lOverview = CommonsCore.getText(PGPExportWizard.class,
				"OVERVIEW_FILE_PAGE");

		pageFileSystem.setTitle(lTitle);
		pageFileSystem.setOverviewText(lOverview);
		pageFileSystem.setCurrentDirectory(new File(System
				.getProperty("user.home")));
		pageFileSystem.setFileSelectionMode(JFileChooser.FILES_ONLY);
		pageFileSystem.setSaveMode(true);
		pageFileSystem.setMultiSelectionEnabled(false);
	}

	/**
	 * Handle destructors
	 * 
	 * @throws Throwable
	 *             if something goes wrong
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Extracts the input parameters from the dialog pages.
	 * 
	 * @return the collected settings or null, if the wizard was not finished
	 */
	public Configuration getConfiguration() {
		if (super.getExitButton() != BUTTON_FINISH) {
			return null;
		}

		Configuration settings = new Configuration();

		// Only add key settings, if no keys were provided
		if (selectedKeys == null) {
			Configuration keyConf = pageKeys.getConfiguration();
			ConfigUtils.copyVariables(keyConf, settings, "pageKeys.");
		}

		// Export format configuration
		Configuration exportConf = pageExport.getConfiguration();
		ConfigUtils.copyVariables(exportConf, settings, "pageExport.");

		// File system selection
		Configuration fileConf = pageFileSystem.getConfiguration();
		ConfigUtils.copyVariables(fileConf, settings, "pageFileSystem.");

		return settings;
	}

	/**
	 * Configures this wizard and its pages from the given configuration.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void configureUnit(String prefix, Configuration config) {
		super.configureUnit(prefix, config);
		pageKeys.configureUnit(prefix + ".keys", config);
		pageExport.configureUnit(prefix + ".export", config);
		// Like the encrypt wizard, the file page shares the unsuffixed prefix with the wizard
		// itself.
		pageFileSystem.configureUnit(prefix, config);
	}

	/**
	 * Stores the settings of this wizard and its pages into the given
	 * configuration.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void storeUnit(String prefix, Configuration config) {
		super.storeUnit(prefix, config);
		pageKeys.storeUnit(prefix + ".keys", config);
		pageExport.storeUnit(prefix + ".export", config);
		pageFileSystem.storeUnit(prefix, config);
	}

	/**
	 * No action required.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void unitRegistered(Workspace workspace, String unitId) {
		// Nothing to do
	}

	/**
	 * No action required.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String unitId) {
		// Nothing to do
	}

	/**
	 * Returns the page used to select keys.
	 * 
	 * @return the key select page
	 */
	public PGPKeyChooserPage getPageKeys() {
		return pageKeys;
	}

	/**
	 * Returns the page used to configure the export format.
	 * 
	 * @return the export format configuration page
	 */
	public PGPExportPage getPageExport() {
		return pageExport;
	}

	/**
	 * Returns the file system page, which is used to select the export file.
	 * 
	 * @return the file system page
	 */
	public FileSystemPage getPageFileSystem() {
		return pageFileSystem;
	}

	/**
	 * If this array was set, the passed keys will be displayed for export in
	 * the key set chooser.
	 * 
	 * @param keys
	 *            is a non-empty array containing the keys to display in the
	 *            chooser
	 */
	public void setKeys(KeyPairInformation[] keys) {
		if (keys == null) {
			// Unlike the encrypt wizard setters, null is rejected here; reset is the only way to
			// clear these arrays.
			throw new NullPointerException();
		}

		if (keys.length == 0) {
			throw new IllegalArgumentException("Given PGP keys are invalid");
		}

		displayKeys = keys;
	}

	/**
	 * If this array was set, only the selected keys will be available for
	 * export. The user will not get the chance to redefine this set within the
	 * wizard.
	 * 
	 * @param keys
	 *            is a non-empty array containing the keys being exported
	 */
	public void setSelectedKeys(KeyPairInformation[] keys) {
		if (keys == null) {
			throw new NullPointerException();
		}

		if (keys.length == 0) {
			throw new IllegalArgumentException(
					"Given export keys are invalid");
		}

		selectedKeys = keys;
	}

	/**
	 * Specifies, wether or not the wizard allows the user to select several
	 * keys for export at the same time. If the multi-selection policy is true
	 * (and this is the default state) then several keys may be selected.
	 * 
	 * @param flag
	 *            if true, several keys may be selected
	 */
	public void setMultipleKeys(boolean flag) {
		this.allowMultipleKeys = flag;
	}

	/**
	 * Appends a file filter to the list of available filters in the file system
	 * page.
	 * 
	 * @param filter
	 *            is the new filter to add
	 */
	public void addChoosableFileFilter(FileNameFilter filter) {
		pageFileSystem.addChoosableFileFilter(filter);
	}

	/**
	 * Resets the wizard to it's default values.
	 */
	public void reset() {
		selectedKeys = null;
		displayKeys = null;
		allowMultipleKeys = true;

		pageKeys.reset();
		pageExport.reset();
	}

	/**
	 * Sets the page order according to the current settings.
	 */
	public void setupPages() {
		WizardPage start = null;

		// The multi-selection flag is applied even when the key page is skipped, so it is ready if
		// selected keys are cleared later.
		pageKeys.setMultiSelectionEnabled(allowMultipleKeys);

		if (selectedKeys == null) {
			start = pageKeys;
			// The key page is cleared before the key set is added, so repeated setupPages calls do
			// not stack duplicate "All keys" entries.
			pageKeys.reset();

			if (displayKeys != null) {
				String name = CommonsCore.getText(PGPExportWizard.class,
						"KEYSET_NAME_ALL");
				// The translated text is used both as the key set id and as its display name.
				pageKeys.addKeySet(name, name, null, displayKeys);
			}
		}

		// Export and file pages are always shown; only the key chooser is optional, so a start
		// page always exists.
		if (start == null) {
			start = pageExport;
		} else {
			pageKeys.setNextPage(pageExport);
		}

		pageFileSystem.setStatusBar(statusBar);
		pageExport.setNextPage(pageFileSystem);

		super.setStartingPage(start);
	}
}
