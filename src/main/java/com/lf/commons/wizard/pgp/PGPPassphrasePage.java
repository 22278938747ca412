/*
 * Collects a passphrase, its confirmation and a save flag in a wizard page. The page listens to
 * the documents of both password fields, so each edit, and each showing of the page, runs
 * updateDialogButtons. That method compares the fields, tints the confirmation pink on a mismatch
 * and enables Next or Finish in the dialog received in pageAdded. getConfiguration hands on the
 * passphrase as a String, while storeUnit and configureUnit keep only the save flag.
 */
package com.lf.commons.wizard.pgp;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpResources;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.beans.Beans;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page for the passphrase of a new key: the passphrase, its confirmation and whether to save it. Next or
 * Finish is enabled once both fields hold the same, non-empty passphrase.
 */
public class PGPPassphrasePage extends JPanel implements ConfigurableUnit, WizardPage, DocumentListener {

	/**
	 * Null until pageAdded; updateDialogButtons returns at once while it is null, so edits made
	 * earlier change neither buttons nor colours.
	 */
	private WizardDialog parent = null;
	private WizardPage nextPage = null;

	/**
	 * One column of label, field, label, field and checkbox; setVerticalGap changes the gap later.
	 */
	private final JPanel panelMain = new JPanel(new GridLayout(0, 1, 0, 5));
	private final JPasswordField passwordField = new JPasswordField();
	private final JPasswordField passwordFieldConfirm = new JPasswordField();
	private final JCheckBox checkBoxSave = new JCheckBox();

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Enter the passphrase protecting the private key"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Passphrase"), @TranslationEntry(key = "LABEL_PASSPHRASE", value = "Passphrase"),
			@TranslationEntry(key = "LABEL_CONFIRM", value = "Confirm passphrase"),
			@TranslationEntry(key = "CHECKBOX_SAVE", value = "Save passphrase") })
	public PGPPassphrasePage() {
		super(new BorderLayout());
		JLabel labelPassphrase = new JLabel();
		JLabel labelConfirm = new JLabel();
		// At design time the labels and checkbox get no text and the page is not registered; the
		// document listeners are attached in either case.
		if (!Beans.isDesignTime()) {
			CommonsCore.registerObject(this, PGPPassphrasePage.class);
			labelPassphrase.setText(CommonsCore.getText(PGPPassphrasePage.class, "LABEL_PASSPHRASE"));
			labelConfirm.setText(CommonsCore.getText(PGPPassphrasePage.class, "LABEL_CONFIRM"));
			checkBoxSave.setText(CommonsCore.getText(PGPPassphrasePage.class, "CHECKBOX_SAVE"));
		}
		passwordField.setName("passwordField");
		passwordFieldConfirm.setName("passwordFieldConfirm");
		checkBoxSave.setName("checkBoxSave");
		panelMain.add(labelPassphrase);
		panelMain.add(passwordField);
		panelMain.add(labelConfirm);
		panelMain.add(passwordFieldConfirm);
		panelMain.add(checkBoxSave);
		add(panelMain, BorderLayout.NORTH);
		// Both fields are watched because a change to either can make them match or differ.
		passwordField.getDocument().addDocumentListener(this);
		passwordFieldConfirm.getDocument().addDocumentListener(this);
	}

	@Override
	public String getTitle() {
		return CommonsCore.getText(PGPPassphrasePage.class, "TITLE");
	}

	@Override
	public String getOverviewText() {
		return CommonsCore.getText(PGPPassphrasePage.class, "OVERVIEW_TEXT");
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
		updateDialogButtons();
		// Focus goes to the first field so typing can start at once.
		passwordField.requestFocusInWindow();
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
		return nextPage != null ? new WizardPage[] { nextPage } : null;
	}

	/** "passwordField" (the passphrase) and "checkBoxSave" (whether to save it). */
	@Override
	public Configuration getConfiguration() {
		Configuration config = new Configuration();
		// Null when the field is empty, as getPassphrase returns.
		config.setObject("passwordField", getPassphrase());
		config.setBoolean("checkBoxSave", checkBoxSave.isSelected());
		return config;
	}

	/** The passphrase, {@code null} if none is entered. */
	public String getPassphrase() {
		char[] pw = passwordField.getPassword();
		// An empty field gives null rather than an empty string.
		return pw.length > 0 ? new String(pw) : null;
	}

	public void setEmptyBorder(EmptyBorder eb) {
		setBorder(eb);
	}

	public void setVerticalGap(int vgap) {
		((GridLayout) panelMain.getLayout()).setVgap(vgap);
	}

	private void updateDialogButtons() {
		if (parent == null)
			return;
		char[] pw = passwordField.getPassword();
		// "abc" against "abc" is ok; "abc" against "ab" is not; two empty fields are not ok
		// either, since the length must exceed zero.
		boolean ok = pw.length > 0 && Arrays.equals(pw, passwordFieldConfirm.getPassword());
		// Takes the normal field background from the look and feel, so a corrected field returns
		// to it.
		Color bgc = UIManager.getDefaults().getColor("TextField.background");
		// Pink shows only when the confirmation has text that does not match: passphrase "abc"
		// with an empty confirmation keeps the normal colour, with "x" it turns pink.
		passwordFieldConfirm.setBackground(ok || passwordFieldConfirm.getPassword().length == 0 ? bgc : Color.PINK);
		// When ok, exactly one of Next and Finish is enabled, depending on nextPage; otherwise
		// both are disabled.
		parent.setEnabledNext(ok && nextPage != null);
		parent.setEnabledFinish(ok && nextPage == null);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateDialogButtons();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateDialogButtons();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// All three document events lead to the same recheck.
		updateDialogButtons();
	}

	/** Restores whether to save the passphrase; the passphrase itself is never stored. */
	@Override
	public void configureUnit(String id, Configuration cfg) {
		// Defaults to unchecked when the key is absent.
		checkBoxSave.setSelected(cfg.getBoolean(id + ".checkBoxSave", false));
	}

	@Override
	public void storeUnit(String id, Configuration cfg) {
		cfg.setBoolean(id + ".checkBoxSave", checkBoxSave.isSelected());
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
	}
}
