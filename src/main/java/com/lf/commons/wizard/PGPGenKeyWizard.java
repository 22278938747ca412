package com.lf.commons.wizard;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpResources;
import com.lf.commons.wizard.pgp.PGPGenKeyPage;
import com.lf.commons.wizard.pgp.PGPPassphrasePage;

import java.awt.Frame;
import java.beans.Beans;

import javax.swing.border.EmptyBorder;

/**
 * Wizard responsible to querying key generation settings from the user
 */
public class PGPGenKeyWizard extends WizardDialog {
	/**
	 * Wizard page used to specify key settings.
	 */
	protected PGPGenKeyPage pageKey = null;

	/**
	 * Wizard page used to specify the key passphrase.
	 */
	protected PGPPassphrasePage pagePassphrase = null;

	/**
	 * Creates a new key generation wizard.
	 * 
	 * @throws InstantiationException
	 *             is generated when this component is instantiated in BEAN mode
	 */
	@Translations(@TranslationEntry(key = "TITLE", value = "Key Generate Wizard"))
	public PGPGenKeyWizard() throws InstantiationException {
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
	public PGPGenKeyWizard(Frame parent) {
		super(parent);

		// Both pages share this vertical gap and the same 15-pixel border, so they line up when
		// the user switches between them.
		int gap = 10;

		super.setTitle(CommonsCore
				.getText(PGPGenKeyWizard.class, "TITLE"));

		// The icon is loaded eagerly, so a missing resource fails here while the dialog is being
		// built.
		super.setIconImage(PgpResources.loadIcon(PgpResources.KEY_ICON).getImage());

		// Step 1 - key settings
		pageKey = new PGPGenKeyPage();
		pageKey.setEmptyBorder(new EmptyBorder(15, 15, 15, 15));
		pageKey.setVerticalGap(gap);

		// Step 2 - passphrase
		pagePassphrase = new PGPPassphrasePage();
		pagePassphrase.setEmptyBorder(new EmptyBorder(15, 15, 15, 15));
		pagePassphrase.setVerticalGap(gap);

		// Fixed two-page chain with no skip logic, so no setupPages method is needed here.
		pageKey.setNextPage(pagePassphrase);
		
		super.setStartingPage(pageKey);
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
		// Both pages are always visited, so both configurations are copied whenever the wizard was
		// finished.
		if (super.getExitButton() != BUTTON_FINISH) {
			return null;
		}

		Configuration settings = new Configuration();

		Configuration pageConf = pageKey.getConfiguration();
		ConfigUtils.copyVariables(pageConf, settings, "pageKey.");

		pageConf = pagePassphrase.getConfiguration();
		ConfigUtils.copyVariables(pageConf, settings, "pagePassphrase.");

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
		pageKey.configureUnit(prefix + ".key", config);
		pagePassphrase.configureUnit(prefix + ".passphrase", config);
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
		pageKey.storeUnit(prefix + ".key", config);
		pagePassphrase.storeUnit(prefix + ".passphrase", config);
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
	 * Returns the page used to configure key parameters.
	 * 
	 * @return the key configuration page
	 */
	public PGPGenKeyPage getPageKey() {
		return pageKey;
	}

	/**
	 * Returns the page used to configure key passphrases.
	 * 
	 * @return the passphrase configuration page
	 */
	public PGPPassphrasePage getPagePassphrase() {
		return pagePassphrase;
	}
}
