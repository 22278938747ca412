/*
 * Builds a wizard page where the user enters the name, optional comment and e-mail address of a
 * PGP key user identifier, and picks the key algorithm, key size and an optional expiry date. The
 * constructor lays out the Swing components, fills the combo boxes and registers the page as item
 * and document listener, so edits and selection changes run updateDialogButtons, which turns
 * invalid fields pink and enables Next or Finish on the owning WizardDialog. That dialog is only
 * known after pageAdded; until then validation returns at once. Values go out and come back
 * through getConfiguration and setConfiguration, while configureUnit and storeUnit keep input
 * histories and combo selections for a workspace.
 */
package com.lf.commons.wizard.pgp;

import com.lf.commons.config.Configuration;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.input.DateField;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.license.PgpResources;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

//=============================================================================================================

/**
* An implementation of the {@code WizardPage} interface for adjusting key parameters.
*
* <p>
* This page gets an empty border on all four sides when set with
* {@link #setEmptyBorder(EmptyBorder)}.
* The vertical gap between the panels can be adjusted with
* {@link #setVerticalGap(int)}.
* </p>
*/
public class PGPGenKeyPage extends JPanel implements ConfigurableUnit, WizardPage, ItemListener, DocumentListener
	{

	/**
	 * These entries supply the keys looked up through CommonsCore.getText for the title, overview
	 * text, the two border titles and the hint texts placed in the name and e-mail fields.
	 */
	@Translations({
			@TranslationEntry(key="TITLE",value="Adjust the key settings"),

			@TranslationEntry(key="OVERVIEW_TEXT",value="Key settings"),
			@TranslationEntry(key="OVERVIEW_TEXT",value="Key settings"),

			@TranslationEntry(key="TEXT_NAME",value="Your name"),
			@TranslationEntry(key="TEXT_EMAIL",value="Your eMail address"),

			@TranslationEntry(key="BORDER_USER",value="Key user identifier of the form \"Real Name (Comment) <E-Mail address>\""),
			@TranslationEntry(key="BORDER_PARAMS",value="Key parameters")
			})
	public
	PGPGenKeyPage ()
		{
		super();
		// Every field used below is created here, so this call has to come before any other step
		// of the constructor.
		this.initComponents();

		CommonsCore.registerObject(this,PGPGenKeyPage.class);

		// The TitledBorder texts set in initComponents are defaults; these calls replace them with
		// the texts for the TITLE-like keys BORDER_USER and BORDER_PARAMS.
		LocaleUtils.setBorderTitle(this.panelUserID, CommonsCore.getText(this.getClass(),"BORDER_USER"));
		LocaleUtils.setBorderTitle(this.panelParams, CommonsCore.getText(this.getClass(),"BORDER_PARAMS"));
		// The name and e-mail fields start out holding hint texts; updateDialogButtons treats an
		// unchanged hint as an empty entry, so the page is not valid until the user replaces them.
		this.textFieldRealName_I18N.getEditorComponent().setText(CommonsCore.getText(PGPGenKeyPage.class,"TEXT_NAME"));
		this.textFieldEmail_I18N.getEditorComponent().setText(CommonsCore.getText(PGPGenKeyPage.class,"TEXT_EMAIL"));

		/* unify width of all texts: */
		GuiUtils.equalizePreferredWidth(this.labelRealName_I18N,this.labelEmail_I18N,this.labelComment_I18N,this.labelKeyType_I18N);
		// labelKeyType_I18N appears in both groups, which makes the expiry date label line up with
		// the labels of the user identifier rows as well.
		GuiUtils.equalizePreferredWidth(new Component[] {this.labelKeyType_I18N,this.labelExpireDate_I18N});

		// Clearing on focus lets the hint text vanish when the user enters a field, so it need not
		// be deleted by hand.
		GuiUtils.addClearOnFocusListener(this.textFieldRealName_I18N.getEditorComponent());
		GuiUtils.addClearOnFocusListener(this.textFieldEmail_I18N.getEditorComponent());
		GuiUtils.addClearOnFocusListener(this.textFieldComment_I18N.getEditorComponent());
		GuiUtils.addClearOnFocusListener((JTextComponent) this.dateFieldExpireDate_I18N.getTextField());

		// Only the two combos, the name and e-mail documents and the date field trigger
		// validation; edits to the comment field never change the button state because the comment
		// is optional.
		this.comboBoxKeyType_I18N.addItemListener(this);
		this.comboBoxKeySize_I18N.addItemListener(this);
		this.textFieldRealName_I18N.getEditorComponent().getDocument().addDocumentListener(this);
		this.textFieldEmail_I18N.getEditorComponent().getDocument().addDocumentListener(this);
		this.dateFieldExpireDate_I18N.addDocumentListener(this);

		// The cache has to exist before populateCombos, which stores every algorithm item in it.
		// Listeners are already attached at that point, but the resulting item events do nothing
		// because parent is still null.
		this.cacheItemsKeyAlgos = new Hashtable(0);
		populateCombos();
		}

	protected void
	finalize() throws Throwable
		{
		// Releases the algorithm item references held by the cache when the page is collected.
		super.finalize();
		if (this.cacheItemsKeyAlgos != null) this.cacheItemsKeyAlgos.clear();
		}

	//---------------------------------------------------------------------------------------------------------

	private WizardDialog parent = null;
	/**
	 * The next page decides which wizard button validation enables: with a next page only Next can
	 * be enabled, without one only Finish.
	 */
	private WizardPage nextPage = null;
	/**
	 * Maps each algorithm's string value to its ComboItem so a stored value can be turned back
	 * into the exact item object the combo box holds. As a Hashtable it rejects null keys.
	 */
	private Hashtable cacheItemsKeyAlgos = null;

	//---[ Implement the WizardPage interface ]------------------------------------------------------------------

	public String getTitle ()
		{return CommonsCore.getText(PGPGenKeyPage.class,"TITLE");}

	/**
	* The overview text of this page.
	*/
	public String getOverviewText ()
		{return CommonsCore.getText(PGPGenKeyPage.class,"OVERVIEW_TEXT");}

	public ImageIcon getIcon ()
		{
		// The icon is loaded anew from PgpResources on each call; nothing is cached on the page.
		return PgpResources.loadIcon(PgpResources.KEY_ICON);
		}

	public Component getComponent ()
		{return this;}

	/**
	 * Until this is called, updateDialogButtons has no dialog to act on and returns without
	 * checking anything.
	 */
	public void pageAdded (WizardDialog parent)
		{this.parent = parent;}

	public void pageBecomesShown ()
		{
		// Validation runs on each showing so the Next and Finish buttons reflect the current field
		// contents, including values set through setConfiguration while the page was hidden.
		updateDialogButtons();
		// Focus goes to the real name field, the first required entry.
		new FocusRequester(this.textFieldRealName_I18N);
		}

	/**
	* Adds the current texts to the histories of the text fields.
	*/
	public void pageBecomesHidden ()
		{
		// Leaving the page, whether forward or back, records the entered texts in the histories
		// that storeUnit later persists; the e-mail and comment are recorded the same way.
		this.textFieldRealName_I18N.addCurrentToHistory();
		this.textFieldComment_I18N.addCurrentToHistory();
		this.textFieldEmail_I18N.addCurrentToHistory();
		}

	/**
	 * The page needs no work during the showing and hiding transitions; its hooks are
	 * pageBecomesShown and pageBecomesHidden.
	 */
	public void pageIsShowing () {}

	public void pageIsHiding ()	{}

	/**
	* Returns the next page or {@code null} if this is the last page.
	*/
	public WizardPage getNextPage () {return this.nextPage;}

	/**
	 * Returns null rather than an empty array when no next page has been set.
	 */
	public WizardPage[] getPossibleNextPages ()
		{return this.nextPage != null ? new WizardPage[] {this.nextPage} : null;}

	//---[ Page configuration ]----------------------------------------------------------------------------------

	public Configuration getConfiguration ()
		{
		// Builds a fresh Configuration on each call, holding the current field values under fixed
		// keys that setConfiguration reads back.
		Configuration config = new Configuration();
		config.setObject("textFieldRealName",this.textFieldRealName_I18N.getText());
		config.setObject("textFieldComment",this.textFieldComment_I18N.getText());
		config.setObject("textFieldEmail",this.textFieldEmail_I18N.getText());
		// The key type is stored by its algorithm value instead of the ComboItem, so the snapshot
		// holds a plain string that survives independently of the item objects.
		ComboItem ci = (ComboItem) this.comboBoxKeyType_I18N.getSelectedItem();
		config.setObject("comboBoxKeyType",ci.getValue());
		// Key sizes are the strings added in populateCombos, for example "2048", so the stored
		// value can be selected again directly.
		config.setObject("comboBoxKeySize",this.comboBoxKeySize_I18N.getSelectedItem());
		// The expiry date is kept as the raw text of the date field, and an empty text stays
		// empty.
		config.setObject("dateFieldExpireDate",this.dateFieldExpireDate_I18N.getText());
		return config;
		}

	/**
	 * Applies a snapshot from getConfiguration; the changes fire the document and item listeners,
	 * so validation reruns once a parent is set.
	 */
	public void setConfiguration (Configuration config)
		{
		String str = (String) config.getObject("textFieldRealName",String.class);
		this.textFieldRealName_I18N.setText(str);
		str = (String) config.getObject("textFieldComment",String.class);
		this.textFieldComment_I18N.setText(str);
		str = (String) config.getObject("textFieldEmail",String.class);
		this.textFieldEmail_I18N.setText(str);
		str = (String) config.getObject("comboBoxKeyType",String.class);
		// The stored value is the algorithm key, not the ComboItem, so it is mapped back through
		// the cache; an unknown key keeps the current selection.
		this.comboBoxKeyType_I18N.setSelectedItem(this.cacheItemsKeyAlgos.getOrDefault(str,this.comboBoxKeyType_I18N.getSelectedItem()));
		// A stored size that is not among the combo's strings is handed to setSelectedItem
		// unchanged.
		str = (String) config.getObject("comboBoxKeySize",String.class);
		this.comboBoxKeySize_I18N.setSelectedItem(str);
		str = (String) config.getObject("dateFieldExpireDate",String.class);
		this.dateFieldExpireDate_I18N.setText(str);
		}

	//---[ Other methods ]---------------------------------------------------------------------------------------

	public void setEmptyBorder (EmptyBorder eb)
		{this.panelSurrounder.setBorder(eb);}

	public void setVerticalGap (int vgap)
		{
		// The cast relies on initComponents giving panelMain a TableLayout; the gap starts at 15
		// pixels between the user identifier and parameter panels.
		TableLayout tl = (TableLayout) this.panelMain.getLayout();
		tl.setVGap(vgap);
		}

	/**
	 * Also chooses between Next and Finish in updateDialogButtons, so it should be set before the
	 * page is shown.
	 */
	public void setNextPage (WizardPage nextPage)
		{this.nextPage = nextPage;}

	//---------------------------------------------------------------------------------------------------------

	private void
	updateDialogButtons()
		{
		if (this.parent == null) return;
		// The look-and-feel text field background is restored on valid fields, undoing an earlier
		// pink marking.
		Color bgc = UIManager.getDefaults().getColor("TextField.background");
		String s1 = String.valueOf(this.textFieldRealName_I18N.getText()).trim();
		// Both values are trimmed first, so for example "  a@b  " is checked as "a@b", 3
		// characters, and passes.
		String s2 = String.valueOf(this.textFieldEmail_I18N.getText()).trim();

		boolean ok1 = true;
		// The name must be non-blank after trimming and at most 100 characters; whitespace alone
		// and the untouched hint text count as empty.
		if (s1.isEmpty() || s1.length() > 100 || s1.equals(CommonsCore.getText(PGPGenKeyPage.class,"TEXT_NAME"))) {ok1 = false;}
		this.textFieldRealName_I18N.setBackground(ok1 ? bgc : Color.PINK);

		boolean ok2 = true;
		// The e-mail follows the same rule as the name: not blank, at most 100 characters and
		// different from its hint text; its format is not checked here.
		if (s2.isEmpty() || s2.length() > 100 || s2.equals(CommonsCore.getText(PGPGenKeyPage.class,"TEXT_EMAIL"))) {ok2 = false;}
		this.textFieldEmail_I18N.setBackground(ok2 ? bgc : Color.PINK);

		// The date result is folded into ok1 after the name field has already been colored, so an
		// invalid date blocks the buttons without turning the name field pink.
		ok1 = this.dateFieldExpireDate_I18N.validateInput() && ok1;

		// Next and Finish are never enabled together, because nextPage is either null or not. With
		// valid input and no next page, only Finish is enabled.
		this.parent.setEnabledNext(ok1 && ok2 && this.nextPage != null);
		this.parent.setEnabledFinish(ok1 && ok2 && this.nextPage == null);
		}

	//---[ Implement the ConfigurableUnit interface ]------------------------------------------------------------

	/**
	* <li>Restores the text in {@code textFieldRealName}.
	* <li>Restores the text in {@code textFieldComment}.
	* <li>Restores the text in {@code textFieldEmail}.
	* <li>Restores the selection in {@code comboBoxKeyType}.
	* <li>Restores the selection in {@code comboBoxKeySize}.
	*/
	@Override
	public void
	configureUnit (String id, Configuration cfg)
		{
		// Restores the history lists of the three text combos under keys qualified by the unit id;
		// the current texts themselves come from setConfiguration.
		ComponentStateUtils.restoreHistoryItems(id,cfg,this.textFieldRealName_I18N,"textFieldRealName");
		ComponentStateUtils.restoreHistoryItems(id,cfg,this.textFieldComment_I18N,"textFieldComment");
		ComponentStateUtils.restoreHistoryItems(id,cfg,this.textFieldEmail_I18N,"textFieldEmail");
		// The key type is restored by selection but the key size by index, mirroring how storeUnit
		// saved them.
		ComponentStateUtils.restoreComboBoxSelection(id,cfg,this.comboBoxKeyType_I18N,"comboBoxKeyType");
		ComponentStateUtils.restoreComboBoxIndex(id,cfg,this.comboBoxKeySize_I18N,"comboBoxKeySize");
		}

	/**
	* Stores the state of the text fields and the selections of the combo boxes.
	*/
	@Override
	public void
	storeUnit (String id, Configuration cfg)
		{
		// Saves the histories filled in pageBecomesHidden, so entries from earlier runs reappear
		// in the drop-down lists.
		ComponentStateUtils.saveHistoryItems(id,cfg,this.textFieldRealName_I18N,"textFieldRealName");
		ComponentStateUtils.saveHistoryItems(id,cfg,this.textFieldComment_I18N,"textFieldComment");
		ComponentStateUtils.saveHistoryItems(id,cfg,this.textFieldEmail_I18N,"textFieldEmail");
		ComponentStateUtils.saveComboBoxSelection(id,cfg,this.comboBoxKeyType_I18N,"comboBoxKeyType");
		ComponentStateUtils.saveComboBoxIndex(id,cfg,this.comboBoxKeySize_I18N,"comboBoxKeySize");
		}

	/**
	 * Registration with a workspace needs no action from this page.
	 */
	@Override
	public void unitRegistered (Workspace workspace, String unitName) {}

	/**
	 * Likewise nothing is released when the unit is unregistered.
	 */
	@Override
	public void unitUnregistered (Workspace workspace, String unitName) {}

	//---------------------------------------------------------------------------------------------------------

	protected void
	populateCombos ()
		{
		// Both combos are emptied first so a repeated call does not duplicate entries; the cache
		// is not cleared, but put replaces any item stored under the same value.
		this.comboBoxKeyType_I18N.removeAllItems();
		this.comboBoxKeySize_I18N.removeAllItems();

		for (ComboItem item : PgpResources.getKeyAlgorithms())
			{
			this.comboBoxKeyType_I18N.addItem(item);
			// Each item's value is cast to String, so the algorithm list must use string values
			// for the lookups in setConfiguration to match.
			this.cacheItemsKeyAlgos.put((String)item.getValue(),item);
			}
		// ELGAMAL becomes the default algorithm when the list provides an item with that value.
		this.comboBoxKeyType_I18N.setSelectedItem(this.cacheItemsKeyAlgos.get("ELGAMAL"));

		// Key sizes
		this.comboBoxKeySize_I18N.addItem("512");
		// Sizes are plain strings rather than numbers, matching what getConfiguration stores and
		// setConfiguration selects.
		this.comboBoxKeySize_I18N.addItem("1024");
		this.comboBoxKeySize_I18N.addItem("2048");
		this.comboBoxKeySize_I18N.addItem("4096");
		// 2048 is the preselected size on a new page.
		this.comboBoxKeySize_I18N.setSelectedItem("2048");
		}

	//---------------------------------------------------------------------------------------------------------

	@Override
	public void changedUpdate (DocumentEvent e) {}
	/**
	 * Typing in the name, e-mail or date field revalidates after each inserted or removed
	 * character.
	 */
	@Override
	public void insertUpdate (DocumentEvent e) {this.updateDialogButtons();}
	@Override
	public void removeUpdate (DocumentEvent e) {this.updateDialogButtons();}
	/**
	 * Selection changes in either combo also revalidate, though the combos always hold a value
	 * from their fixed lists.
	 */
	@Override
	public void itemStateChanged (ItemEvent e) {this.updateDialogButtons();}

	//=========================================================================================================
	// GUI code

	private JPanel panelSurrounder;
	/**
	 * Holds the two titled panels in a TableLayout whose gap setVerticalGap changes.
	 */
	private JPanel panelMain;
	private JPanel panelUserID;
	private JLabel labelRealName_I18N;
	/**
	 * HistoryComboBox is used for the three identifier fields so previously entered texts can be
	 * picked again.
	 */
	private HistoryComboBox textFieldRealName_I18N;
	private JLabel labelComment_I18N;
	private HistoryComboBox textFieldComment_I18N;
	private JLabel labelEmail_I18N;
	private HistoryComboBox textFieldEmail_I18N;
	private JPanel panelParams;
	private JLabel labelKeyType_I18N;
	private JComboBox comboBoxKeyType_I18N;
	private JComboBox comboBoxKeySize_I18N;
	private JLabel labelExpireDate_I18N;
	private DateField dateFieldExpireDate_I18N;
	private JLabel labelExpireDateRight_I18N;

	/**
	 * Creates and nests the components: scroll pane, surrounding panel with an empty border, main
	 * panel, then the user identifier and parameter panels, each row being a small panel with a
	 * label and its input.
	 */
	private void
	initComponents()
		{
		JScrollPane scrollPane = new JScrollPane();
		this.panelSurrounder = new JPanel();
		this.panelMain = new JPanel();
		this.panelUserID = new JPanel();
		JPanel panel7 = new JPanel();
		this.labelRealName_I18N = new JLabel();
		this.textFieldRealName_I18N = new HistoryComboBox();
		JPanel panel10 = new JPanel();
		this.labelComment_I18N = new JLabel();
		this.textFieldComment_I18N = new HistoryComboBox();
		JPanel panel8 = new JPanel();
		this.labelEmail_I18N = new JLabel();
		this.textFieldEmail_I18N = new HistoryComboBox();
		this.panelParams = new JPanel();
		JPanel panel6 = new JPanel();
		this.labelKeyType_I18N = new JLabel();
		this.comboBoxKeyType_I18N = new JComboBox();
		this.comboBoxKeySize_I18N = new JComboBox();
		JPanel panel11 = new JPanel();
		this.labelExpireDate_I18N = new JLabel();
		this.dateFieldExpireDate_I18N = new DateField();
		this.labelExpireDateRight_I18N = new JLabel();

		//======== this ========
		setBorder(null);
		// The page uses BorderLayout so the scroll pane added at the end fills the whole page.
		setName("this");
		setLayout(new BorderLayout());

		//======== scrollPane ========
		{
		// Without borders, the scroll pane is invisible until its content no longer fits and
		// scroll bars appear.
		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		//======== panelSurrounder ========
		{
		// This 15-pixel margin on all four sides is the default that setEmptyBorder replaces.
		panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout());

		//======== panelMain ========
		{
		panelMain.setBorder(null);
		panelMain.setName("panelMain");
		// One FILL column and two rows, FILL for the user identifier panel and PREFERRED for the
		// parameter panel; since panelMain sits at NORTH, it keeps its preferred height.
		panelMain.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)panelMain.getLayout()).setVGap(15);

		//======== panelUserID ========
		{
		// Placeholder title; the constructor overwrites it with the BORDER_USER text.
		panelUserID.setBorder(new TitledBorder("Key user identifier of the form \"Real Name (Comment) <E-Mail address>\""));
		panelUserID.setName("panelUserID");
		// Three PREFERRED rows stack the name, comment and e-mail rows in that order.
		panelUserID.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelUserID.getLayout()).setHGap(5);
		((TableLayout)panelUserID.getLayout()).setVGap(5);

		//======== panel7 ========
		{
		panel7.setName("panel7");
		// Each row panel has a PREFERRED label column and a FILL column, so the input takes the
		// remaining width, and equalized label widths keep the inputs aligned across rows.
		panel7.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel7.getLayout()).setHGap(5);

		//---- labelRealName_I18N ----
		labelRealName_I18N.setText("Real name");
		labelRealName_I18N.setName("labelRealName_I18N");
		panel7.add(labelRealName_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textFieldRealName_I18N ----
		textFieldRealName_I18N.setToolTipText("Please enter a freestyle name for the key here");
		textFieldRealName_I18N.setName("textFieldRealName_I18N");
		// The field is centered vertically instead of filled, keeping its own height when the
		// label is taller.
		panel7.add(textFieldRealName_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		panelUserID.add(panel7, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panel10 ========
		{
		panel10.setName("panel10");
		panel10.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel10.getLayout()).setHGap(5);

		//---- labelComment_I18N ----
		labelComment_I18N.setText("Comment (optional)");
		labelComment_I18N.setName("labelComment_I18N");
		panel10.add(labelComment_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textFieldComment_I18N ----
		textFieldComment_I18N.setToolTipText("The comment is an optional part of the key user identifier");
		textFieldComment_I18N.setName("textFieldComment_I18N");
		panel10.add(textFieldComment_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		panelUserID.add(panel10, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panel8 ========
		{
		panel8.setName("panel8");
		panel8.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel8.getLayout()).setHGap(5);

		//---- labelEmail_I18N ----
		labelEmail_I18N.setText("E-mail address");
		labelEmail_I18N.setName("labelEmail_I18N");
		panel8.add(labelEmail_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textFieldEmail_I18N ----
		textFieldEmail_I18N.setToolTipText("Please enter a valid e-mail address for the key here (required)");
		textFieldEmail_I18N.setName("textFieldEmail_I18N");
		panel8.add(textFieldEmail_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		panelUserID.add(panel8, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		panelMain.add(panelUserID, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panelParams ========
		{
		// Placeholder title, replaced with the BORDER_PARAMS text in the constructor.
		panelParams.setBorder(new TitledBorder("Key parameters"));
		panelParams.setName("panelParams");
		panelParams.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelParams.getLayout()).setHGap(5);
		((TableLayout)panelParams.getLayout()).setVGap(5);

		//======== panel6 ========
		{
		panel6.setName("panel6");
		// Four columns: label, algorithm combo, size combo and a FILL column that takes the spare
		// width so the combos keep their preferred sizes.
		panel6.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel6.getLayout()).setHGap(5);

		//---- labelKeyType_I18N ----
		labelKeyType_I18N.setText("Key algorithm & size");
		labelKeyType_I18N.setName("labelKeyType_I18N");
		panel6.add(labelKeyType_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- comboBoxKeyType_I18N ----
		comboBoxKeyType_I18N.setToolTipText("Choose the type of algorithm to be used for the key");
		comboBoxKeyType_I18N.setName("comboBoxKeyType_I18N");
		panel6.add(comboBoxKeyType_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- comboBoxKeySize_I18N ----
		comboBoxKeySize_I18N.setToolTipText("Set the desired length of the key");
		// A fixed preferred size keeps the size combo narrow, just wide enough for four-digit
		// values.
		comboBoxKeySize_I18N.setPreferredSize(new Dimension(56, 24));
		comboBoxKeySize_I18N.setOpaque(false);
		comboBoxKeySize_I18N.setName("comboBoxKeySize_I18N");
		panel6.add(comboBoxKeySize_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		panelParams.add(panel6, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panel11 ========
		{
		panel11.setName("panel11");
		// Same four-column scheme for the date row: label, date field, format hint and filler.
		panel11.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel11.getLayout()).setHGap(5);

		//---- labelExpireDate_I18N ----
		labelExpireDate_I18N.setText("Expire date (optional)");
		labelExpireDate_I18N.setName("labelExpireDate_I18N");
		panel11.add(labelExpireDate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- dateFieldExpireDate_I18N ----
		dateFieldExpireDate_I18N.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
		dateFieldExpireDate_I18N.setOpaque(false);
		dateFieldExpireDate_I18N.setName("dateFieldExpireDate_I18N");
		panel11.add(dateFieldExpireDate_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		//---- labelExpireDateRight_I18N ----
		labelExpireDateRight_I18N.setText("Format: yyyy-MM-dd");
		labelExpireDateRight_I18N.setName("labelExpireDateRight_I18N");
		panel11.add(labelExpireDateRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		panelParams.add(panel11, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		panelMain.add(panelParams, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		// Placing panelMain at NORTH keeps the panels at the top with their preferred height
		// instead of stretching them over a tall dialog.
		panelSurrounder.add(panelMain, BorderLayout.NORTH);
		}
		scrollPane.setViewportView(panelSurrounder);
		}
		// The scroll pane goes in the centre so the page fills the space the wizard gives it and
		// scrolls when that space is too small.
		add(scrollPane, BorderLayout.CENTER);
		}

	}
