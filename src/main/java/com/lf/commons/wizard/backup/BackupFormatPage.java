/*
 * Presents three mutually exclusive backup formats as radio buttons in a Swing wizard page, with
 * ZIP selected by default. The constructor lays out the buttons in one ButtonGroup and, outside
 * design time, registers the page and sets translated labels. The wizard dialog hands itself over
 * in pageAdded, and pageBecomesShown then enables Next when a follow-up page is set and Finish
 * otherwise. getConfiguration reports the current choice under bare keys, while storeUnit and
 * configureUnit keep it under keys prefixed with the unit id.
 */
package com.lf.commons.wizard.backup;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Wizard page for the format of a database backup: plain XML, a ZIP archive or a PGP encrypted file. The choice is
 * given as the booleans "radioButtonXML", "radioButtonZIP" and "radioButtonPGP".
 */
public class BackupFormatPage extends JPanel implements ConfigurableUnit, WizardPage {

	/**
	 * May be null when the resource is absent; getIcon then returns no icon.
	 */
	protected static final URL IMAGE = BackupFormatPage.class.getResource("/com/lf/commons/resource/data_out_16.png");

	/**
	 * Null until pageAdded; while null, pageBecomesShown leaves the dialog buttons alone.
	 */
	private WizardDialog parent = null;
	/**
	 * Null marks this page as the last one, which decides between Next and Finish.
	 */
	private WizardPage nextPage = null;

	private final JRadioButton radioButtonXML = new JRadioButton();
	private final JRadioButton radioButtonZIP = new JRadioButton();
	private final JRadioButton radioButtonPGP = new JRadioButton();

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Choose the format of the backup"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Backup format"), @TranslationEntry(key = "FORMAT_XML", value = "Plain XML file"),
			@TranslationEntry(key = "FORMAT_ZIP", value = "ZIP compressed XML file"),
			@TranslationEntry(key = "FORMAT_PGP", value = "PGP encrypted XML file") })
	public BackupFormatPage() {
		super(new BorderLayout());
		setBorder(new EmptyBorder(25, 25, 25, 25));
		// One column with as many rows as buttons and a 10 px gap between them.
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 10));
		ButtonGroup group = new ButtonGroup();
		// The shared ButtonGroup keeps at most one of the three selected, so the three
		// configuration flags exclude each other.
		for (JRadioButton button : new JRadioButton[] {radioButtonXML, radioButtonZIP, radioButtonPGP}) {
			group.add(button);
			panel.add(button);
		}
		// The component names repeat the keys that getConfiguration and storeUnit use.
		radioButtonXML.setName("radioButtonXML");
		radioButtonZIP.setName("radioButtonZIP");
		radioButtonPGP.setName("radioButtonPGP");
		// ZIP stays selected unless configureUnit restores another choice.
		radioButtonZIP.setSelected(true);
		add(panel, BorderLayout.NORTH);
		// At design time the page is not registered and the buttons keep empty labels.
		if (Beans.isDesignTime())
			return;
		CommonsCore.registerObject(this, BackupFormatPage.class);
		radioButtonXML.setText(CommonsCore.getText(BackupFormatPage.class, "FORMAT_XML"));
		radioButtonZIP.setText(CommonsCore.getText(BackupFormatPage.class, "FORMAT_ZIP"));
		radioButtonPGP.setText(CommonsCore.getText(BackupFormatPage.class, "FORMAT_PGP"));
	}

	@Override
	public String getTitle() {
		return CommonsCore.getText(BackupFormatPage.class, "TITLE");
	}

	@Override
	public String getOverviewText() {
		return CommonsCore.getText(BackupFormatPage.class, "OVERVIEW_TEXT");
	}

	@Override
	public ImageIcon getIcon() {
		// Builds a new ImageIcon on each call.
		return IMAGE != null ? new ImageIcon(IMAGE) : null;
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
		if (parent == null)
			return;
		// Exactly one of Next and Finish ends up enabled.
		parent.setEnabledNext(nextPage != null);
		parent.setEnabledFinish(nextPage == null);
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
		return nextPage != null ? new WizardPage[] { nextPage } : null;
	}

	@Override
	public Configuration getConfiguration() {
		// Keys carry no unit id prefix, unlike those written by storeUnit.
		Configuration config = new Configuration();
		config.setBoolean("radioButtonXML", radioButtonXML.isSelected());
		config.setBoolean("radioButtonZIP", radioButtonZIP.isSelected());
		config.setBoolean("radioButtonPGP", radioButtonPGP.isSelected());
		return config;
	}

	/** Restores the chosen format. */
	@Override
	public void configureUnit(String id, Configuration cfg) {
		// The checks run in the order XML, PGP, ZIP, so if a stored set has both XML and PGP true,
		// XML wins; if none is true the current selection stays.
		if (cfg.getBoolean(id + ".radioButtonXML", false)) radioButtonXML.setSelected(true);
		else if (cfg.getBoolean(id + ".radioButtonPGP", false)) radioButtonPGP.setSelected(true);
		else if (cfg.getBoolean(id + ".radioButtonZIP", false)) radioButtonZIP.setSelected(true);
	}

	@Override
	public void storeUnit(String id, Configuration cfg) {
		// With id "backup" the keys are "backup.radioButtonXML", "backup.radioButtonZIP" and
		// "backup.radioButtonPGP", the ones configureUnit reads.
		cfg.setBoolean(id + ".radioButtonXML", radioButtonXML.isSelected());
		cfg.setBoolean(id + ".radioButtonZIP", radioButtonZIP.isSelected());
		cfg.setBoolean(id + ".radioButtonPGP", radioButtonPGP.isSelected());
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
	}
}
