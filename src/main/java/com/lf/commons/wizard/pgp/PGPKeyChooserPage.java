/*
 * Lets the user pick PGP keys from a KeyListPanel inside a wizard and keeps the dialog's Next and
 * Finish buttons in step with the selection. Callers fill the panel with addKeySet and may switch
 * multi-selection on or off. Each finished selection change and each showing of the page runs
 * updateButtons, which works only after pageAdded has supplied the dialog. getConfiguration
 * reports the selection as formatted key ids, while storing and restoring are handed on to the key
 * panel.
 */
package com.lf.commons.wizard.pgp;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.filesystem.KeyListPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpResources;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wizard page for choosing PGP keys, e.g. the keys to import or export. A non-empty selection enables Next when a
 * follow-up page is set and Finish when none is set.
 */
public class PGPKeyChooserPage extends JPanel implements ConfigurableUnit, WizardPage {

	/**
	 * Null until pageAdded; updateButtons does nothing while it is null.
	 */
	protected WizardDialog parent = null;

	/**
	 * Null marks this page as the last one, so Finish is offered instead of Next.
	 */
	protected WizardPage nextPage = null;

	private final KeyListPanel panelKeys = new KeyListPanel();

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Please choose the keys"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Keys") })
	public PGPKeyChooserPage() {
		super(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		panelKeys.setName("panelKeys");
		add(panelKeys, BorderLayout.CENTER);
		// At design time neither registration nor the selection listener is set up.
		if (Beans.isDesignTime())
			return;
		CommonsCore.registerObject(this, PGPKeyChooserPage.class);
		panelKeys.getTable().getSelectionModel().addListSelectionListener(e -> {
			// Skips the events fired while a selection is still being dragged, so the buttons are
			// recomputed once per settled change.
			if (!e.getValueIsAdjusting())
				updateButtons();
		});
	}

	@Override
	public String getTitle() {
		return CommonsCore.getText(PGPKeyChooserPage.class, "TITLE");
	}

	@Override
	public String getOverviewText() {
		return CommonsCore.getText(PGPKeyChooserPage.class, "OVERVIEW_TEXT");
	}

	@Override
	public ImageIcon getIcon() {
		return PgpResources.loadIcon(PgpResources.KEY_ICON);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void pageAdded(WizardDialog parent) {
		this.parent = parent;
	}

	@Override
	public void pageBecomesShown() {
		updateButtons();
	}

	@Override
	public void pageBecomesHidden() {
	}

	@Override
	public void pageIsShowing() {
	}

	@Override
	public void pageIsHiding() {
	}

	@Override
	public WizardPage getNextPage() {
		return nextPage;
	}

	@Override
	public void setNextPage(WizardPage nextPage) {
		this.nextPage = nextPage;
	}

	@Override
	public WizardPage[] getPossibleNextPages() {
		// Null rather than an empty array when this is the last page.
		return (nextPage != null) ? new WizardPage[] { nextPage } : null;
	}

	/**
	 * The selection as "selection.count" and "selection.0" ... holding the formatted key ids.
	 */
	@Override
	public Configuration getConfiguration() {
		Configuration conf = new Configuration();
		KeyPairInformation[] keys = panelKeys.getSelectedKeys();
		// Two selected keys give "selection.count" = 2 and the entries "selection.0" and
		// "selection.1".
		conf.setInt("selection.count", keys.length);
		for (int i = 0; i < keys.length; i++) {
			// Stores the id as formatted by PgpHelper, not the raw key id.
			conf.setObject("selection." + i, PgpHelper.formatKeyId(keys[i].getKeyID()));
		}
		return conf;
	}

	@Override
	public void configureUnit(String category, Configuration conf) {
		// The key panel reads and writes its own state under the given category.
		panelKeys.configureUnit(category, conf);
	}

	@Override
	public void storeUnit(String category, Configuration conf) {
		panelKeys.storeUnit(category, conf);
	}

	@Override
	public void unitRegistered(Workspace workspace, String category) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String category) {
	}

	public void setMultiSelectionEnabled(boolean enabled) {
		panelKeys.setMultiSelection(enabled);
	}

	public KeyPairInformation[] getSelectedKeys() {
		return panelKeys.getSelectedKeys();
	}

	public void setSelectedKeys(KeyPairInformation[] keys) {
		panelKeys.setSelectedKeys(keys);
	}

	public void addKeySet(String categoryID, String labelText, ImageIcon icon, KeyPairInformation[] keys) {
		panelKeys.addKeySet(categoryID, labelText, icon, keys);
	}

	/** Removes all keys; the page acts as the last one again until a next page is set. */
	public void reset() {
		panelKeys.clear();
		nextPage = null;
	}

	protected void updateButtons() {
		if (parent == null)
			return;
		// With no key selected both buttons stay disabled; with a selection exactly one is
		// enabled, depending on nextPage.
		boolean enabled = (panelKeys.getSelectedKeys().length > 0);
		parent.setEnabledNext(enabled && (nextPage != null));
		parent.setEnabledFinish(enabled && (nextPage == null));
	}
}
