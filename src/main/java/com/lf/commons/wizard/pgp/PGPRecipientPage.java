/*
 * Shows a wizard page where the user picks one or more public keys from a KeyListPanel, which
 * initComponents builds and to which most public methods delegate. The constructor loads
 * translated texts and wires the key table. A settled selection change refreshes the wizard
 * buttons, and a double click or the Enter key presses Next or Finish, whichever is enabled.
 * Button state depends on the dialog passed to pageAdded and on whether nextPage is set: with a
 * next page only Next can be enabled, and without one only Finish. getConfiguration turns the
 * current selection into indexed key IDs for the following wizard step.
 */
package com.lf.commons.wizard.pgp;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.filesystem.KeyListPanel;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;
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

public class PGPRecipientPage extends JPanel implements ConfigurableUnit, WizardPage {

	/**
	 * Resolved once when the class loads; getIcon uses its string form as the IconCache key
	 * whenever setIcon has not supplied an icon.
	 */
	protected static final URL IMAGE = PGPRecipientPage.class.getResource("/com/lf/commons/resource/key1_16.png");

	protected String title = null;

	protected String overviewText = null;

	protected ImageIcon icon = null;

	/**
	 * Null until pageAdded is called. updateButtons does nothing while it is null, but the table
	 * handlers use it without a check, so they assume the page has already been added to a dialog.
	 */
	protected WizardDialog parent = null;

	/**
	 * Also decides which finishing button is offered: null makes this the last page, so Finish is
	 * enabled instead of Next.
	 */
	protected WizardPage nextPage = null;

	private KeyListPanel panelKeys;

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Please choose the public keys used for encryption"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Recipient keys") })
	public PGPRecipientPage() {
		// Must run first because it creates panelKeys, which every later statement and most public
		// methods dereference.
		initComponents();

		// In a GUI designer the constructor stops after building components, so no texts are
		// loaded and no listeners are attached.
		if (Beans.isDesignTime())
			return;

		CommonsCore.registerObject(this, PGPRecipientPage.class);
		title = CommonsCore.getText(PGPRecipientPage.class, "TITLE");
		overviewText = CommonsCore.getText(PGPRecipientPage.class, "OVERVIEW_TEXT");

		// double click continues
		final JTable table = panelKeys.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only a double click with exactly one selected row advances. Next is preferred,
				// and Finish is tried only when Next is disabled.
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
			// Skips the intermediate events of a drag or shift selection, so the buttons are
			// recomputed once per finished change.
			if (e.getValueIsAdjusting())
				return;

			updateButtons();
		});

		// enter key continues
		table.registerKeyboardAction(e -> {
			// Bound with WHEN_FOCUSED, so Enter advances only while the table has focus; unlike
			// the double click, it does not check how many rows are selected.
			if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
				parent.clickButton(WizardDialog.BUTTON_NEXT);
			else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
				parent.clickButton(WizardDialog.BUTTON_FINISH);
		}, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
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

		// Falls back to the shared icon loaded from IMAGE when setIcon has not supplied one.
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
		// Recomputes the buttons each time the page is shown, because setNextPage does not refresh
		// them itself.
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
		// Returns null, not an empty array, when no next page is set.
		return (nextPage != null) ? new WizardPage[] { nextPage } : null;
	}

	@Override
	public Configuration getConfiguration() {
		// get keys
		Configuration conf = new Configuration();

		KeyPairInformation[] keys = panelKeys.getSelectedKeys();
		// Keys are written as selection.count plus selection.0 through selection.(n-1). For two
		// selected keys the result holds selection.count=2, selection.0 and selection.1, each a
		// key ID formatted by PgpHelper.formatKeyId.
		conf.setInt("selection.count", keys.length);
		for (int i = 0; i < keys.length; i++) {
			conf.setObject("selection." + i, PgpHelper.formatKeyId(keys[i].getKeyID()));
		}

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
		// Selection and key-set state are restored entirely by the key panel under the given
		// category; storeUnit writes the matching entries.
		panelKeys.configureUnit(category, conf);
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

		// Worked example: one key selected and nextPage null gives Next disabled and Finish
		// enabled. With no key selected, both are disabled regardless of nextPage.
		boolean enabled = (panelKeys.getSelectedKeys().length > 0);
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
	 * Clears the key panel and forgets the next page. Until setNextPage is called again, the page
	 * acts as the last one and can only offer Finish.
	 */
	public void reset() {
		panelKeys.clear();
		nextPage = null;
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
	 * Method 'initComponents'
	 * 
	 */
	private void initComponents() {

		// The key panel sits inside a borderless wrapper panel, which sits inside a borderless
		// scroll pane. The scroll pane fills the center of this page, with a 10 pixel empty margin
		// around it.
		JScrollPane scrollPane = new JScrollPane();
		JPanel panelSurrounder = new JPanel();
		panelKeys = new KeyListPanel();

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

	}
}
