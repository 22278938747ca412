/*
 * Shows a wizard page where the user picks a single private key from a KeyListPanel and types its
 * passphrase into a ValidatedPasswordField placed below the list. The constructor loads translated
 * texts and wires double click and Enter on the key table to press Next or Finish. It also
 * refreshes the buttons on every settled selection change and every passphrase edit. When a single
 * key becomes selected, a PgpKeyManager set through setCryptoManager is asked for a stored
 * passphrase for that key's first user ID, and any result prefills the field. Buttons need both a
 * selected key and a non-empty passphrase, and getConfiguration hands on the selected key IDs
 * together with the passphrase.
 */
package com.lf.commons.wizard.pgp;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.filesystem.KeyListPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.input.ValidatedPasswordField;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PGPSignerPage extends JPanel implements ConfigurableUnit, WizardPage {

	/**
	 * Looked up once at class load; getIcon uses it as the IconCache key when no icon was set.
	 */
	protected static final URL IMAGE = PGPSignerPage.class.getResource("/com/lf/commons/resource/certificate_16.png");

	protected String title = null;

	protected String overviewText = null;

	protected ImageIcon icon = null;

	/**
	 * Null until pageAdded is called. updateButtons returns early while it is null, and the table
	 * handlers assume it has been set.
	 */
	protected WizardDialog parent = null;

	protected WizardPage nextPage = null;

	public static final String VARIABLE = "KEY_INDEX";

	/**
	 * Supplies stored passphrases during selection changes. While it is null, the lookup throws,
	 * and the exception is caught and logged, leaving the field as it was.
	 */
	protected PgpKeyManager cryptoManager = null;

	private KeyListPanel panelKeys;

	private ValidatedPasswordField passwordField;

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Please choose the private key and enter passphrase"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Signer key"),
			@TranslationEntry(key = "PASSWORD_LABEL", value = "Enter passphrase"),
			@TranslationEntry(key = "PASSWORD_TOOLTIP", value = "Please enter the passphrase to unlock the private key"),
			@TranslationEntry(key = "PASSWORD_CLEARTEXT_TOOLTIP", value = "Activate this flag to show the passphrase as typed and not masked") })
	public PGPSignerPage() {
		// Creates panelKeys and passwordField, which every following statement uses, so it must
		// come first.
		initComponents();

		// In a GUI designer, construction stops here: no texts, listeners or single-selection mode
		// are applied.
		if (Beans.isDesignTime())
			return;

		CommonsCore.registerObject(this, PGPSignerPage.class);
		title = CommonsCore.getText(PGPSignerPage.class, "TITLE");
		overviewText = CommonsCore.getText(PGPSignerPage.class, "OVERVIEW_TEXT");
		passwordField.setPasswordLabelText(CommonsCore.getText(PGPSignerPage.class, "PASSWORD_LABEL"));
		passwordField.setToolTipText(CommonsCore.getText(PGPSignerPage.class, "PASSWORD_TOOLTIP"));
		passwordField.setCleartextToolTip(CommonsCore.getText(PGPSignerPage.class, "PASSWORD_CLEARTEXT_TOOLTIP"));

		// double click continues
		final JTable table = panelKeys.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Advances only for a double click with exactly one selected row. Next is
				// preferred, and Finish is tried only when Next is disabled.
				if (e.getClickCount() == 2) {
					if (table.getSelectedRowCount() == 1) {
						if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
							parent.clickButton(WizardDialog.BUTTON_NEXT);
						else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
							parent.clickButton(WizardDialog.BUTTON_FINISH);
					}
				}
			}
		});
		panelKeys.getTable().getSelectionModel().addListSelectionListener(e -> {
			// Ignores in-progress adjustments, so the button refresh, passphrase lookup and focus
			// change run once per finished selection.
			if (e.getValueIsAdjusting())
				return;

			updateButtons();

			// get selected key for userID
			KeyPairInformation key = null;
			// In multi-selection mode only an exact single selection yields a key. Two or more
			// selected keys leave key null, which clears the passphrase as if nothing were
			// selected.
			if (panelKeys.isMultiSelection()) {
				KeyPairInformation[] keys = panelKeys.getSelectedKeys();
				if ((keys != null) && (keys.length == 1)) {
					key = keys[0];
				}
			} else {
				key = panelKeys.getSelectedKey();
			}

			if (key != null) {
				try {
					// The stored passphrase is looked up by the key's first user ID, and a null
					// result leaves whatever was typed. Any failure, such as a key without user
					// IDs or a missing crypto manager, is logged and otherwise ignored.
					String password = cryptoManager.getPassphraseForUser(key.getUserIDs()[0]);
					if (password != null)
						passwordField.setPassword(password.toCharArray());
				} catch (Exception ex) {
					CommonsCore.logException(ex);
				}
			} else
				passwordField.setPassword((char[]) null);
			// move focus to the passphrase field
			passwordField.requestFocus();
		});

		// enter key continues
		table.registerKeyboardAction(e -> {
			// Bound WHEN_FOCUSED on the table only. Because the selection listener moves focus to
			// the passphrase field, this binding fires only once focus is back on the table.
			if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
				parent.clickButton(WizardDialog.BUTTON_NEXT);
			else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
				parent.clickButton(WizardDialog.BUTTON_FINISH);
		}, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

		// update buttons
		passwordField.addDocumentListener(new DocumentListener() {
			/**
			 * 
			 * @param e
			 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			/**
			 * 
			 * @param e
			 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Typing or deleting passphrase characters re-evaluates the buttons, since an
				// empty passphrase blocks both Next and Finish. Attribute-only changes in
				// changedUpdate are ignored.
				updateButtons();
			}

			/**
			 * 
			 * @param e
			 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateButtons();
			}
		});

		// signing has no multi select
		panelKeys.setMultiSelection(false);
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getOverviewText()
	 */
	@Override
	public String getOverviewText() {
		return overviewText;
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getIcon()
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null)
			return icon;

		return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getComponent()
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#pageAdded(com.lf.commons.wizard.WizardDialog)
	 */
	@Override
	public void pageAdded(WizardDialog parent) {
		this.parent = parent;
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#pageBecomesShown()
	 */
	@Override
	public void pageBecomesShown() {
		// Refreshes the buttons on each show, because setNextPage does not do so itself.
		updateButtons();
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#pageBecomesHidden()
	 */
	@Override
	public void pageBecomesHidden() {
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#pageIsShowing()
	 */
	@Override
	public void pageIsShowing() {
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#pageIsHiding()
	 */
	@Override
	public void pageIsHiding() {
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getNextPage()
	 */
	@Override
	public WizardPage getNextPage() {
		return nextPage;
	}

	/**
	 * 
	 * @see com.lf.commons.wizard.WizardPage#getPossibleNextPages()
	 */
	@Override
	public WizardPage[] getPossibleNextPages() {
		// Returns null, not an empty array, when there is no next page.
		return (nextPage != null) ? new WizardPage[] { nextPage } : null;
	}

	@Override
	public Configuration getConfiguration() {
		// get keys
		Configuration conf = new Configuration();

		KeyPairInformation[] keys = panelKeys.getSelectedKeys();
		// Uses the indexed layout selection.count, then selection.0 onward, each holding a
		// formatted key ID. With one selected key this gives selection.count=1 and selection.0.
		conf.setInt("selection.count", keys.length);
		for (int i = 0; i < keys.length; i++) {
			conf.setObject("selection." + i, PgpHelper.formatKeyId(keys[i].getKeyID()));
		}

		// Adds the passphrase text under the key passphrase, or null when getPassphrase cannot
		// read the field.
		conf.setObject("passphrase", this.getPassphrase());

		return conf;
	}

	/**
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 
	 * @param overviewText
	 *            text
	 */
	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	/**
	 * 
	 * @param icon
	 *            image
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * 
	 * @param nextPage
	 *            the next page
	 */
	@Override
	public void setNextPage(WizardPage nextPage) {
		this.nextPage = nextPage;
	}

	/**
	 * 
	 * @param conf
	 *            Configuration
	 * @see com.lf.commons.config2.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.config.Configuration)
	 */
	@Override
	public void configureUnit(String category, Configuration conf) {
		panelKeys.configureUnit(category, conf);

		// Besides the key panel state, restores the passphrase field's cleartext toggle under the
		// name cleartext. storeUnit saves the same entry, and the passphrase itself is not
		// persisted here.
		ComponentStateUtils.restoreToggleButton(category, conf, passwordField.getCleartextToggle(), "cleartext");
	}

	/**
	 * 
	 * @param conf
	 *            Configuration
	 * @see com.lf.commons.config2.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.config.Configuration)
	 */
	@Override
	public void storeUnit(String category, Configuration conf) {
		panelKeys.storeUnit(category, conf);

		ComponentStateUtils.saveToggleButton(category, conf, passwordField.getCleartextToggle(), "cleartext");
	}

	/**
	 * 
	 * @see com.lf.commons.config2.ConfigurableUnit#unitRegistered(com.lf.commons.config2.Workspace, java.lang.String)
	 */
	@Override
	public void unitRegistered(Workspace workspace, String category) {
	}

	/**
	 * 
	 * @see com.lf.commons.config2.ConfigurableUnit#unitUnregistered(com.lf.commons.config2.Workspace, java.lang.String)
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String category) {
	}

	/**
	 * Multi-selection can be re-enabled here, but the selection listener then prefills a
	 * passphrase only when exactly one key is selected.
	 */
	public void setMultiSelectionEnabled(boolean enabled) {
		panelKeys.setMultiSelection(enabled);
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isMultiSelectionEnabled() {
		return panelKeys.isMultiSelection();
	}

	/**
	 * 
	 * @return KeyPairInformation[]
	 */
	public KeyPairInformation[] getSelectedKeys() {
		return panelKeys.getSelectedKeys();
	}

	public void setSelectedKeys(KeyPairInformation[] keys) {
		panelKeys.setSelectedKeys(keys);
	}

	/**
	 * 
	 * @return KeyPairInformation
	 */
	public KeyPairInformation getSelectedKey() {
		return panelKeys.getSelectedKey();
	}

	public void setSelectedKey(KeyPairInformation key) {
		panelKeys.setSelectedKey(key);
	}

	protected void updateButtons() {
		if (parent == null)
			return;

		boolean enabled = (panelKeys.getSelectedKeys().length > 0);
		// Worked example: one key selected, passphrase abc and nextPage set gives Next enabled and
		// Finish disabled. With an empty passphrase, both stay disabled.
		enabled = enabled && (passwordField.getPassword().length >= 1);

		this.parent.setEnabledNext(enabled && (nextPage != null));
		this.parent.setEnabledFinish(enabled && (nextPage == null));
	}

	public void addKeySet(String categoryID, String labelText, ImageIcon icon, KeyPairInformation[] keys) {
		panelKeys.addKeySet(categoryID, labelText, icon, keys);
	}

	public void setTextLabelKeySet(String text) {
		panelKeys.setTextLabelKeySet(text);
	}

	/**
	 * Clears the keys and the next page and also empties the passphrase. The reused page therefore
	 * blocks its buttons until both a key and a passphrase are given again.
	 */
	public void reset() {
		panelKeys.clear();
		nextPage = null;

		// also clear passphrase
		passwordField.setPassword((char[]) null);
	}

	public void setSelectedKeySet(String categoryID) {
		panelKeys.setSelectedKeySet(categoryID);
	}

	/**
	 * 
	 * @return KeyListPanel
	 */
	public KeyListPanel getKeyPanel() {
		return panelKeys;
	}

	/**
	 * Builds a new String from the field's characters. Any exception while reading makes it return
	 * null, including the NullPointerException the String constructor throws for a null array.
	 */
	public String getPassphrase() {
		try {
			char[] passwd = passwordField.getPassword();
			return new String(passwd);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Must be set before keys are selected, or stored passphrases cannot be prefilled.
	 */
	public void setCryptoManager(PgpKeyManager cryptoManager) {
		this.cryptoManager = cryptoManager;
	}

	/**
	 * Method 'initComponents'
	 * 
	 */
	private void initComponents() {

		// Uses the same layout as a plain key list, with the passphrase field added along the
		// bottom edge outside the scroll pane, so it stays visible while the list scrolls.
		JScrollPane scrollPane = new JScrollPane();
		JPanel panelSurrounder = new JPanel();
		panelKeys = new KeyListPanel();
		passwordField = new ValidatedPasswordField();

		setBorder(new EmptyBorder(10, 10, 10, 10));
		setName("this");
		setLayout(new BorderLayout(10, 10));

		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout());

		panelKeys.setName("panelKeys");

		panelSurrounder.add(panelKeys, BorderLayout.CENTER);

		scrollPane.setViewportView(panelSurrounder);

		add(scrollPane, BorderLayout.CENTER);

		passwordField.setName("passwordField");
		add(passwordField, BorderLayout.SOUTH);
	}
}
