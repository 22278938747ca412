package com.lf.commons.wizard;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.filesystem.ArmorFormatPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.commons.wizard.pgp.PGPRecipientPage;
import com.lf.commons.wizard.pgp.PGPSignerPage;

import java.awt.Frame;
import java.awt.GridLayout;
import java.beans.Beans;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

/**
 * Wizard responsible to querying encryption settings from the user
 */
public class PGPEncryptWizard extends WizardDialog {
	/**
	 * Wizard page used to select and open files and directories.
	 */
	protected FileSystemPage pageFileSystem = null;

	/**
	 * Wizard page used to display and select different pre-defined encryption
	 * options.
	 */
	protected CheckBoxPage pageFormats = null;

	/**
	 * Wizard page used to display and select encryption keys.
	 */
	protected PGPRecipientPage pageRecipients = null;

	/**
	 * Wizard page used to select and optionally provide a PGP signer key.
	 */
	protected PGPSignerPage pageSigner = null;

	/**
	 * True, if the file system page should allow mutliple file targets to be
	 * selected.
	 */
	protected boolean allowMultipleTargets = true;

	/**
	 * An array containing targets or null, if the file system page should be
	 * used.
	 */
	protected File[] targets = null;

	/**
	 * True, if the recipient key page should allow selecting more than one
	 * recipient.
	 */
	protected boolean allowMultipleRecipients = true;

	/**
	 * An array containing recipient keys or null, if the recipient page should
	 * be used.
	 */
	protected KeyPairInformation[] recipientKeys = null;

	/**
	 * True, if the wizard should allow digitally signing data to be encrypted.
	 */
	protected boolean allowSigning = true;

	/**
	 * A signer key, which is used to digitally sign data to be encrypted.
	 */
	protected KeyPairInformation signerKey = null;

	protected ArmorFormatPanel formatPanel = null;

	/**
	 * Creates a new encryption wizard.
	 * 
	 * @throws InstantiationException
	 *             is generated when this component is instantiated in BEAN mode
	 */
	@Translations({
			@TranslationEntry(key = "TITLE", value = "Encryption Wizard"),
			@TranslationEntry(key = "TITLE_FILE_PAGE", value = "Please specify files to be encrypted"),
			@TranslationEntry(key = "OVERVIEW_FILE_PAGE", value = "Target files"),
			@TranslationEntry(key = "TITLE_FORMAT_PAGE", value = "Please choose from the available target file formats"),
			@TranslationEntry(key = "OVERVIEW_FORMAT_PAGE", value = "File formats"),
			@TranslationEntry(key = "ZIP_INCLUDING", value = "(including PGP and AES)") })
	public PGPEncryptWizard() throws InstantiationException {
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
	public PGPEncryptWizard(Frame parent) {
		super(parent);

		super.setTitle(CommonsCore.getText(PGPEncryptWizard.class, "TITLE"));

		// Step 1 - file select/open
		pageFileSystem = new FileSystemPage();
		String lTitle = CommonsCore.getText(getClass(), "TITLE_FILE_PAGE");
		String lOverview = CommonsCore.getText(getClass(),
				"OVERVIEW_FILE_PAGE");

		pageFileSystem.setTitle(lTitle);
		pageFileSystem.setOverviewText(lOverview);
		pageFileSystem.setCurrentDirectory(new File(System
				.getProperty("user.home")));
		pageFileSystem.setFileSelectionMode(JFileChooser.FILES_ONLY);
		pageFileSystem.setSaveMode(true);
		
		formatPanel = new ArmorFormatPanel();
		// Top padding of 5 separates the armor options from the file chooser above them.
		formatPanel.setBorder(new EmptyBorder(5,0,0,0));
		pageFileSystem.getFileSystemPanel().addPanel(formatPanel,true);

		// Step 2a - select target format - object creation
		pageFormats = new CheckBoxPage();

		// Step 2b - select target format - configuration
		pageFormats.addItem("checkBoxPGP", "PGP");
		pageFormats.addItem("checkBoxAES", "AES");
		pageFormats.addItem("checkBoxZIP", "ZIP "
				+ CommonsCore.getText(getClass(), "ZIP_INCLUDING"));

		// Step 2c - select target format - visuals
		pageFormats.setSelectedItem("checkBoxPGP");
		// At least one of PGP, AES or ZIP must stay checked before the page can be left.
		pageFormats.setMinimumSelection(1);
		pageFormats.setOverviewText(CommonsCore.getText(getClass(),
				"OVERVIEW_FORMAT_PAGE"));
		pageFormats.setTitle(CommonsCore.getText(getClass(),
				"TITLE_FORMAT_PAGE"));
		pageFormats.setEmptyBorder(new EmptyBorder(25, 25, 25, 25));
		// Seven rows by two columns with a vertical gap of 10 leaves room for more format items
		// than the three added here.
		pageFormats.setGridLayout(new GridLayout(7, 2, 0, 10));
		pageFormats.installGroupPopup();

		// Step 3 - recipient key
		pageRecipients = new PGPRecipientPage();

		// Step 4 - signer key
		pageSigner = new PGPSignerPage();

		// Step 5 - page order
		setupPages();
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
		// Only exit button 1 counts as a finished wizard; any other exit leaves no settings, so
		// callers must check for null before reading keys.
		if (super.getExitButton() != BUTTON_FINISH) {
			return null;
		}

		Configuration settings = new Configuration();

		// Selected format
		Configuration formatConf = pageFormats.getConfiguration();
		// Format choices are always copied, because the format page is always in the page chain,
		// whatever was preset.
		ConfigUtils.copyVariables(formatConf, settings, "pageFormats.");

		// Only add file settings, if no targets were provided
		if (targets == null) {
			ConfigUtils.copyVariables(pageFileSystem.getConfiguration(),
					settings, "pageFileSystem.");
		}

		// Only add recipient settings, if no recipient keys were provided
		if (recipientKeys == null) {
			ConfigUtils.copyVariables(pageRecipients.getConfiguration(),
					settings, "pageRecipients.");
		}

		// Only add signer settings, if the page is enabled and the key is not
		// page provided
		if (allowSigning && (signerKey == null)) {
			ConfigUtils.copyVariables(pageSigner.getConfiguration(), settings,
					"pageSigner.");
		}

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
		// The file system page and the armor panel share the wizard's own prefix, while the other
		// pages get a suffix; renaming any suffix orphans stored settings.
		pageFileSystem.configureUnit(prefix, config);
		// The armor panel is stored under the same prefix as the file system page, so the two must
		// not write the same variable names.
		formatPanel.configureUnit(prefix, config);
		pageFormats.configureUnit(prefix + ".formats", config);
		pageRecipients.configureUnit(prefix + ".recipients", config);
		pageSigner.configureUnit(prefix + ".signer", config);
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
		pageFileSystem.storeUnit(prefix, config);
		formatPanel.storeUnit(prefix, config);
		pageFormats.storeUnit(prefix + ".formats", config);
		pageRecipients.storeUnit(prefix + ".recipients", config);
		pageSigner.storeUnit(prefix + ".signer", config);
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
	 * Returns the file system page.
	 * 
	 * @return the file system page
	 */
	public FileSystemPage getPageFileSystem() {
		return pageFileSystem;
	}

	/**
	 * Returns the target format page.
	 * 
	 * @return the page to configure format settings
	 */
	public CheckBoxPage getPageFormats() {
		return pageFormats;
	}

	/**
	 * Returns the PGP recipient page.
	 * 
	 * @return the recipients page
	 */
	public PGPRecipientPage getPageRecipients() {
		return pageRecipients;
	}

	/**
	 * Returns the PGP signer page.
	 * 
	 * @return the signer page
	 */
	public PGPSignerPage getPageSigner() {
		return pageSigner;
	}

	/**
	 * Specifies, wether or not the wizard allows the user to select several
	 * files for encryption at one time. If the multi-selection policy is true
	 * (and this is the default state) then several files may be selected but
	 * the selected files still share the same setup (file format and
	 * recipients).
	 * 
	 * @param flag
	 *            if true, several files may be selected
	 */
	public void setMultipleTargets(boolean flag) {
		this.allowMultipleTargets = flag;

		pageFileSystem.setMultiSelectionEnabled(allowMultipleTargets);
		// Status bar is set again here because this call can come before or after setupPages.
		pageFileSystem.setStatusBar(statusBar);
	}

	/**
	 * Sets the files to encrypt. If set, the file system page is skipped.
	 * 
	 * @param files
	 *            is a non-empty array of readable files or null, if the user
	 *            should choose the targets
	 */
	public void setTargets(File[] files) {
		if (files != null) {
			for (File file : files) {
				// The loop runs before the length check, so an empty array passes the loop and is
				// rejected below; a null element throws NullPointerException instead of
				// IllegalArgumentException.
				if (!file.isFile() || !file.exists() || !file.canRead()) {
					throw new IllegalArgumentException(
							"Given target files are invalid");
				}
			}

			if (files.length == 0) {
				throw new IllegalArgumentException(
						"Given target files are invalid");
			}
		}

		// The page order is not rebuilt here; call setupPages afterwards for the file system page
		// to be skipped.
		this.targets = files;
	}

	/**
	 * Specifies, wether or not the wizard allows the user to select several
	 * recipients for encryption at one time. If the multi-selection policy is
	 * true (and this is the default state) then several keys may be selected.
	 * 
	 * @param flag
	 *            if true, several keys may be selected
	 */
	public void setMultipleRecipients(boolean flag) {
		this.allowMultipleRecipients = flag;
	}

	/**
	 * Sets the recipient keys. If set, the recipient page is skipped.
	 * 
	 * @param keys
	 *            is a non-empty array of encryption keys or null, if the user
	 *            should choose the recipients
	 */
	public void setRecipientKeys(KeyPairInformation[] keys) {
		if (keys != null) {
			for (KeyPairInformation key : keys) {
				// Only encryption-capable keys are accepted; one bad key rejects the whole array
				// and leaves the previous keys in place.
				if (!key.isEncryptionKey()) {
					throw new IllegalArgumentException(
							"Given recipient keys are invalid");
				}
			}

			if (keys.length == 0) {
				throw new IllegalArgumentException(
						"Given recipient keys are invalid");
			}
		}

		this.recipientKeys = keys;
	}

	/**
	 * If set to enabled, the wizard will prompt the user to select a key for
	 * digital signature.
	 * 
	 * @param flag
	 *            if true, digital signature creation is enabled
	 */
	public void setSigning(boolean flag) {
		this.allowSigning = flag;
	}

	/**
	 * If set, the wizard will sign the encrypted target(s) using the given
	 * signer key.
	 * 
	 * @param key
	 *            is the signer key or null, if the wizard should prompt the
	 *            user for the signer key
	 */
	public void setSignerKey(KeyPairInformation key) {
		// Unlike targets and recipients, the key is not checked. The page order only changes once
		// setupPages runs.
		this.signerKey = key;
	}

	/**
	 * Resets the wizard to it's default values
	 */
	public void reset() {
		allowMultipleTargets = true;
		targets = null;
		allowMultipleRecipients = true;
		recipientKeys = null;
		allowSigning = true;
		signerKey = null;

		// The file system and format pages keep their state across a reset; only the recipient and
		// signer pages are cleared.
		pageRecipients.reset();
		pageSigner.reset();
	}

	/**
	 * Sets the page order according to the current settings.
	 */
	public void setupPages() {
		WizardPage start = null;
		WizardPage prev = null;

		// Pages are chained in a fixed order: files, formats, recipients, signer. Each one is
		// skipped when its value was preset, and prev always tracks the last page linked.
		if (targets == null) {
			pageFileSystem.setMultiSelectionEnabled(allowMultipleTargets);
			pageFileSystem.setStatusBar(statusBar);

			start = pageFileSystem;
			prev = pageFileSystem;
		}

		// The format page is never skipped, so start is always set from here on and the checks
		// further down cannot fail in this version.
		if (start == null) {
			start = pageFormats;
		}

		if (prev != null) {
			prev.setNextPage(pageFormats);
		}
		// A skipped page keeps any next-page link set by an earlier call, but no reachable page
		// points to it any more.
		prev = pageFormats;

		if (recipientKeys == null) {
			pageRecipients.setMultiSelectionEnabled(allowMultipleRecipients);

			if (start == null) {
				start = pageRecipients;
			}

			if (prev != null) {
				prev.setNextPage(pageRecipients);
			}
			prev = pageRecipients;
		}

		if (allowSigning && (signerKey == null)) {
			if (start == null) {
				start = pageSigner;
			}

			if (prev != null) {
				prev.setNextPage(pageSigner);
			}

			prev = pageSigner;
		}

		if (prev != null) {
			prev.setNextPage(null);
		}

		// This can only be reached if the format page is ever made optional; it stays as a guard
		// for a chain with no pages at all.
		if (start == null) {
			throw new IllegalArgumentException(
					"No starting page, use the encryptor directly");
		}

		super.setStartingPage(start);
	}

	/**
	 * Returns an integer indicating the file format chosen in the format panel.
	 */
	public int getFileFormat() { 
		return formatPanel.getFormat();
	} 
	
	/**
	 * Registers a crypto manager with the signer page.
	 * 
	 * @param cryptoManager
	 *            is the manager to assing
	 */
	public void setCryptoManager(PgpKeyManager cryptoManager) {
		pageSigner.setCryptoManager(cryptoManager);
	}
}
