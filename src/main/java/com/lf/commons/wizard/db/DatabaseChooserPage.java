/*
 * Lets the user choose between the embedded database, importing a connection file, or an external
 * database with a chosen driver and a connection name, and routes the wizard to a matching
 * follow-up page. Clicks on the radio buttons and driver selections in the combo box reach
 * actionPerformed, and edits to the name field reach the document listener. Both then call
 * updateBoxes, which applies the license check, enables controls and picks nextPage, and
 * updateDialogButtons, which validates the external choice and toggles the wizard's Next button.
 * The follow-up pages, database manager and license checker are injected through setters and must
 * be set before pageBecomesShown runs, because routing only targets non-null pages. On leaving the
 * page with the embedded choice, the setup page is reset and receives the wizard's embedded
 * connection.
 */
package com.lf.commons.wizard.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.EventHandler;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.combo.DatabaseDriverComboBox;
import com.lf.commons.util.Utils;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;
import com.lf.commons.wizard.page.FileSystemPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class DatabaseChooserPage extends JPanel implements ConfigurableUnit, WizardPage, ActionListener, DocumentListener {

    /**
     * Small icon resource; getIcon asks IconCache for it using this URL's string form as the key.
     */
    protected final static URL IMAGE = DatabaseChooserPage.class.getResource("/com/lf/commons/resource/data_16.png");

    /**
     * Function id passed to the license checker; if it is not licensed, the import and external
     * choices are disabled and embedded is forced.
     */
    public static final int FUNCTION_EXTERNAL = 1;

    /**
     * Follow-up page for the embedded choice; while null, selecting embedded leaves nextPage
     * unchanged.
     */
    private DatabaseSetupPage pageSetup = null;

    /**
     * Follow-up page for the import choice; while null, selecting import leaves nextPage
     * unchanged.
     */
    private FileSystemPage pageImport = null;

    /**
     * Follow-up page for the external choice; it also receives the selected driver and connection
     * name as they change.
     */
    private DatabasePanelPage pagePanel = null;

    /**
     * Set in pageAdded; while it is null, updateDialogButtons returns at once, so Next is never
     * toggled.
     */
    private WizardDialog parent = null;

    /**
     * Chosen by updateBoxes or setNextPage, and returned as-is by getNextPage.
     */
    private WizardPage nextPage = null;

    /**
     * Supplies the combo box's driver list and the existing connections used for the
     * connection-name uniqueness check.
     */
    private DatabaseManager dbManager = null;

    /**
     * A null checker counts as fully licensed in updateBoxes.
     */
    private EventHandler licenseChecker = null;

    /**
     * Instantiates a new database chooser page.
     */
    @Translations(
            entries = {@TranslationEntry(key = "TITLE", value = "Please choose the type of database you plan to use"),
                    @TranslationEntry(key = "OVERVIEW_TEXT", value = "Choose database")}
    )
    public DatabaseChooserPage() {
        // Components must exist before the listeners below are attached to them.
        initComponents();
        // prevent the designer from i18n initialization
        if (Beans.isDesignTime()) {
            // In a GUI designer the page stops here, with no registration, listeners or initial
            // state update.
            return;
        }
        CommonsCore.registerObject(this, DatabaseChooserPage.class);
        radioButtonEmbedded_I18N.addActionListener(this);
        radioButtonImport_I18N.addActionListener(this);
        radioButtonExternal_I18N.addActionListener(this);
        // A driver selection copies the driver's name into the connection-name field, see
        // actionPerformed.
        comboBoxDBMS.addActionListener(this);
        // Every insert or removal in the name field revalidates the page and forwards the name to
        // the panel page.
        textFieldName_I18N.getDocument().addDocumentListener(this);
        GuiUtils.addClearOnFocusListener((JTextComponent) textFieldName_I18N);
        // At construction the pages and license checker are still null, so every choice is enabled
        // and nextPage stays null until setters run and pageBecomesShown repeats this.
        updateBoxes();
    }

    /**
     * Gets the radio button embedded.
     *
     * @return the radio button embedded
     */
    public JRadioButton getRadioButtonEmbedded() {
        return radioButtonEmbedded_I18N;
    }

    /**
     * Gets the radio button import.
     *
     * @return the radio button import
     */
    public JRadioButton getRadioButtonImport() {
        return radioButtonImport_I18N;
    }

    public ButtonGroup getButtonGroup() {
        return buttonType;
    }

    /**
     * Gets the radio button external.
     *
     * @return the radio button external
     */
    public JRadioButton getRadioButtonExternal() {
        return radioButtonExternal_I18N;
    }

    /**
     * Gets the combo box dbms.
     *
     * @return the combo box dbms
     */
    public JComboBox getComboBoxDBMS() {
        return comboBoxDBMS;
    }

    /**
     * Gets the text field name.
     *
     * @return the text field name
     */
    public JTextField getTextFieldName() {
        return textFieldName_I18N;
    }

    /**
     * Sets the setup page.
     *
     * @param pageSetup the new setup page
     */
    public void setSetupPage(DatabaseSetupPage pageSetup) {
        this.pageSetup = pageSetup;
    }

    /**
     * Sets the panel page.
     *
     * @param pagePanel the new panel page
     */
    public void setPanelPage(DatabasePanelPage pagePanel) {
        this.pagePanel = pagePanel;
    }

    /**
     * Sets the import page.
     *
     * @param pageImport the new import page
     */
    public void setImportPage(FileSystemPage pageImport) {
        this.pageImport = pageImport;
    }

    /**
     * Sets the database manager.
     *
     * @param dbManager the new database manager
     */
    public void setDatabaseManager(DatabaseManager dbManager) {
        this.dbManager = dbManager;
        // The combo gets the manager first, then the embedded Derby driver is found by class name
        // and removed, so the external list offers only non-embedded drivers; nothing is removed
        // if it is absent.
        comboBoxDBMS.setManager(this.dbManager);
        ComboItem item = comboBoxDBMS.findItemByType(DerbyEmbeddedConnector.class.getName());
        // remove the embedded driver from the combobox list
        if (item != null) {
            comboBoxDBMS.removeItem(item);
        }
    }

    /**
     * Sets the license checker.
     *
     * @param licenseChecker the new license checker
     */
    public void setLicenseChecker(EventHandler licenseChecker) {
        this.licenseChecker = licenseChecker;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    @Override
    public String getTitle() {
        return CommonsCore.getText(DatabaseChooserPage.class, "TITLE");
    }

    /**
     * Gets the overview text.
     *
     * @return the overview text
     */
    @Override
    public String getOverviewText() {
        return CommonsCore.getText(DatabaseChooserPage.class, "OVERVIEW_TEXT");
    }

    /**
     * Gets the icon.
     *
     * @return the icon
     */
    @Override
    public ImageIcon getIcon() {

        // The cast assumes the cache returns an ImageIcon for this key.
        return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
    }

    /**
     * Gets the component.
     *
     * @return the component
     */
    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void pageAdded(WizardDialog dialog) {
        // Stored for updateDialogButtons and pageBecomesHidden; the cast means this page expects
        // to be added to a DatabaseWizard.
        parent = (DatabaseWizard) dialog;
    }

    @Override
    public void pageBecomesShown() {
        // updateBoxes runs first so a license-forced embedded selection is in place before the
        // Next button is validated.
        updateBoxes();
        updateDialogButtons();
    }

    private void updateBoxes() {

        // Example: with no checker, isLicensed is true and all three choices stay enabled; if the
        // checker returns false for FUNCTION_EXTERNAL, import and external are greyed out.
        boolean isLicensed = licenseChecker == null || licenseChecker.isLicensed(FUNCTION_EXTERNAL);
        radioButtonImport_I18N.setEnabled(isLicensed);
        radioButtonExternal_I18N.setEnabled(isLicensed);
        // without a license for external databases only the embedded database can be selected
        if (!isLicensed) {
            // Selecting inside the ButtonGroup deselects the other two buttons; setSelected fires
            // no ActionEvent, so actionPerformed is not re-entered.
            radioButtonEmbedded_I18N.setSelected(true);
        }

        // The driver combo and name field are editable only for a licensed external choice;
        // otherwise their values are ignored by validation.
        comboBoxDBMS.setEnabled(isLicensed && radioButtonExternal_I18N.isSelected());
        textFieldName_I18N.setEnabled(isLicensed && radioButtonExternal_I18N.isSelected());

        // The external branch is the fallback, so it also applies if no button is selected.
        if (radioButtonEmbedded_I18N.isSelected()) {
            if (pageSetup != null) {
                nextPage = pageSetup;
            }
        } else if (radioButtonImport_I18N.isSelected()) {
            if (pageImport != null) {
                nextPage = pageImport;
            }
        } else {
            if (pagePanel != null) {
                nextPage = pagePanel;
            }
        }
    }

    private void updateDialogButtons() {
        if (parent == null) {
            return;
        }

        boolean nextOk = true;
        // Reset to the look-and-feel default first so an earlier pink error mark clears once the
        // name becomes valid.
        Color color = UIManager.getDefaults().getColor("TextField.background");
        textFieldName_I18N.setBackground(color);

        // Only the external choice is validated; embedded and import always leave Next enabled.
        if (radioButtonExternal_I18N.isSelected()) {
            DatabaseDriverDef selectedDriver = comboBoxDBMS.getSelectedDriver();
            // Without a selected driver, Next is disabled but the name field is not marked.
            if (selectedDriver == null) {
                nextOk = false;
            } else {
                String name = textFieldName_I18N.getText();
                Vector connections = dbManager.getAllDatabaseConnectionsVector();
                // Example: a name of "   " trims to empty and is rejected; a name that
                // checkUniqueName reports as taken among the manager's connections is rejected
                // too; either turns the field pink.
                if (name.trim().isEmpty() || !DatabaseConnection.checkUniqueName(name, connections)) {
                    nextOk = false;
                    textFieldName_I18N.setBackground(Color.PINK);
                }
            }
        }

        parent.setEnabledNext(nextOk);
    }

    @Override
    public void pageBecomesHidden() {
        // embedded database selected: hand the wizard's embedded connection to the setup page
        if (radioButtonEmbedded_I18N.isSelected() && pageSetup != null) {
            // The setup page is reset before it receives the connection, so nothing left from an
            // earlier pass stays in it.
            pageSetup.reset();
            if (parent instanceof DatabaseWizard) {
                DatabaseConnection connection = ((DatabaseWizard) parent).getEmbeddedConnection();
                pageSetup.setDatabaseConnection(connection);
            }
        }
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
    public WizardPage[] getPossibleNextPages() {
        // Collects the injected pages in a fixed order: setup, panel, import.
        WizardPage[] pages = new WizardPage[0];
        if (pageSetup != null) {
            pages = (WizardPage[]) Utils.appendElement(pages, pageSetup);
        }
        if (pagePanel != null) {
            pages = (WizardPage[]) Utils.appendElement(pages, pagePanel);
        }
        if (pageImport != null) {
            pages = (WizardPage[]) Utils.appendElement(pages, pageImport);
        }
        // If no follow-up page was injected, falls back to nextPage alone, or null when that is
        // unset as well.
        return pages.length >= 1 ? pages : nextPage != null ? new WizardPage[]{nextPage} : null;
    }

    /**
     * Gets the configuration.
     *
     * @return the configuration
     */
    @Override
    public Configuration getConfiguration() {
        // Takes a snapshot of all three choice flags, the driver type (null when no driver is
        // selected) and the raw name text.
        Configuration config = new Configuration();

        config.setBoolean("radioButtonEmbedded", radioButtonEmbedded_I18N.isSelected());
        config.setBoolean("radioButtonImport", radioButtonImport_I18N.isSelected());
        config.setBoolean("radioButtonExternal", radioButtonExternal_I18N.isSelected());

        DatabaseDriverDef driverDef = comboBoxDBMS.getSelectedDriver();
        config.setObject("comboBoxDBMS", driverDef != null ? driverDef.getType() : null);
        config.setObject("textFieldName", textFieldName_I18N.getText());

        return config;
    }

    /**
     * Sets the empty border.
     *
     * @param border the new empty border
     */
    public void setEmptyBorder(EmptyBorder border) {
        // Replaces the 15-pixel padding set in initComponents.
        panelSurrounder.setBorder(border);
    }

    /**
     * Set the gap in px between the buttons etc.
     *
     * @param gap the vertical gap in px
     */
    public void setVerticalGap(int gap) {
        // Replaces panelMain's TableLayout with a grid of seven rows and one column, using the
        // given vertical gap.
        panelMain.setLayout(new GridLayout(7, 1, 0, gap));
    }

    @Override
    public void configureUnit(String unitName, Configuration config) {
        // Only the three radio-button states are restored through this hook; the driver and name
        // are not.
        ComponentStateUtils.restoreRadioButton(unitName, config, radioButtonEmbedded_I18N, "radioButtonEmbedded");
        ComponentStateUtils.restoreRadioButton(unitName, config, radioButtonImport_I18N, "radioButtonImport");
        ComponentStateUtils.restoreRadioButton(unitName, config, radioButtonExternal_I18N, "radioButtonExternal");
    }

    @Override
    public void storeUnit(String unitName, Configuration config) {
        // Writes the same three keys that configureUnit reads back.
        ComponentStateUtils.saveRadioButton(unitName, config, radioButtonEmbedded_I18N, "radioButtonEmbedded");
        ComponentStateUtils.saveRadioButton(unitName, config, radioButtonImport_I18N, "radioButtonImport");
        ComponentStateUtils.saveRadioButton(unitName, config, radioButtonExternal_I18N, "radioButtonExternal");
    }

    @Override
    public void unitRegistered(Workspace workspace, String unitName) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String unitName) {
    }

    @Override
    public void setNextPage(WizardPage nextPage) {
        // The next updateBoxes call overwrites this value whenever the page for the current choice
        // is non-null.
        this.nextPage = nextPage;
    }

    /**
     * Reset user selection to defaults.
     */
    public void reset() {
        // Clearing the text fires the document listener, which revalidates the page and forwards
        // the empty name to the panel page.
        comboBoxDBMS.selectDefaultItem(true);
        textFieldName_I18N.setText(null);
    }

    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane();
        panelSurrounder = new JPanel();
        panelMain = new JPanel();
        radioButtonEmbedded_I18N = new JRadioButton();
        radioButtonImport_I18N = new JRadioButton();
        radioButtonExternal_I18N = new JRadioButton();
        panel1 = new JPanel();
        labelDBMS_I18N = new JLabel();
        comboBoxDBMS = new DatabaseDriverComboBox();
        labelName_I18N = new JLabel();
        textFieldName_I18N = new JTextField();
        panelHint = new JPanel();
        labelIcon = new JLabel();
        textPaneHint_I18N = new JTextPane();
        buttonType = new ButtonGroup();

        //======== this ========
        setBorder(null);
        setName("this");
        setLayout(new BorderLayout());

        //======== scrollPane ========
        {
            scrollPane.setViewportBorder(null);
            scrollPane.setBorder(null);
            scrollPane.setName("scrollPane");

            //======== panelSurrounder ========
            {
                panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
                panelSurrounder.setName("panelSurrounder");
                panelSurrounder.setLayout(new BorderLayout());

                //======== panelMain ========
                {
                    panelMain.setBorder(null);
                    panelMain.setName("panelMain");
                    // Row 0 is a 10-pixel spacer; rows 1–4 hold the three radio buttons and
                    // panel1, matching the row indices used below.
                    panelMain.setLayout(new TableLayout(new double[][]{
                            {TableLayout.FILL},
                            {10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                    ((TableLayout) panelMain.getLayout()).setVGap(10);

                    //---- radioButtonEmbedded_I18N ----
                    radioButtonEmbedded_I18N.setText("I will use the embedded database (default)");
                    radioButtonEmbedded_I18N.setToolTipText("The embedded database is the default and can be used with any application edition");
                    // Embedded starts selected, so the page opens in a state that needs no
                    // validation.
                    radioButtonEmbedded_I18N.setSelected(true);
                    radioButtonEmbedded_I18N.setName("radioButtonEmbedded_I18N");
                    panelMain.add(radioButtonEmbedded_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //---- radioButtonImport_I18N ----
                    radioButtonImport_I18N.setText("I have a connection file to import");
                    radioButtonImport_I18N.setToolTipText("If you registered for a database hosting package you may have received a connection definition file via e-mail");
                    radioButtonImport_I18N.setName("radioButtonImport_I18N");
                    panelMain.add(radioButtonImport_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //---- radioButtonExternal_I18N ----
                    radioButtonExternal_I18N.setText("I will use an external database:");
                    radioButtonExternal_I18N.setToolTipText("Based on the current application edition you may configure external databases here");
                    radioButtonExternal_I18N.setName("radioButtonExternal_I18N");
                    panelMain.add(radioButtonExternal_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    //======== panel1 ========
                    {
                        panel1.setName("panel1");
                        // Columns: a 30-pixel indent under the external button, labels, a
                        // 300-pixel name field, then filler; the combo spans columns 2–3, the name
                        // field only column 2.
                        panel1.setLayout(new TableLayout(new double[][]{
                                {30, TableLayout.PREFERRED, 300, TableLayout.FILL},
                                {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout) panel1.getLayout()).setHGap(5);
                        ((TableLayout) panel1.getLayout()).setVGap(5);

                        //---- labelDBMS_I18N ----
                        labelDBMS_I18N.setText("Database type");
                        labelDBMS_I18N.setName("labelDBMS_I18N");
                        panel1.add(labelDBMS_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- comboBoxDBMS ----
                        comboBoxDBMS.setName("comboBoxDBMS");
                        panel1.add(comboBoxDBMS, new TableLayoutConstraints(2, 0, 3, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                        //---- labelName_I18N ----
                        labelName_I18N.setText("Connection name");
                        labelName_I18N.setName("labelName_I18N");
                        panel1.add(labelName_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- textFieldName_I18N ----
                        textFieldName_I18N.setToolTipText("The connection name must be unique for all configured connections");
                        textFieldName_I18N.setName("textFieldName_I18N");
                        panel1.add(textFieldName_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    panelMain.add(panel1, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                panelSurrounder.add(panelMain, BorderLayout.NORTH);
            }
            scrollPane.setViewportView(panelSurrounder);
        }
        add(scrollPane, BorderLayout.CENTER);

        //======== panelHint ========
        {
            panelHint.setBackground(Color.white);
            panelHint.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
            panelHint.setName("panelHint");
            // Columns: 5-pixel margin, icon, 15-pixel gap, then the hint text filling the rest;
            // rows: 5-pixel top margin and a 70-pixel text row.
            panelHint.setLayout(new TableLayout(new double[][]{
                    {5, TableLayout.PREFERRED, 15, TableLayout.FILL},
                    {5, 70}}));

            //---- labelIcon ----
            labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_32.png")));
            labelIcon.setVerticalAlignment(SwingConstants.TOP);
            labelIcon.setBorder(new EmptyBorder(5, 0, 0, 0));
            labelIcon.setName("labelIcon");
            panelHint.add(labelIcon, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- textPaneHint_I18N ----
            textPaneHint_I18N.setText("A database is required to store your batteries and measurements safely. If you do not have a database server then choose the embedded database here. External databases may not be allowed due to license restrictions.");
            textPaneHint_I18N.setName("textPaneHint_I18N");
            panelHint.add(textPaneHint_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        add(panelHint, BorderLayout.SOUTH);

        // === buttonType ====
        buttonType.add(radioButtonEmbedded_I18N);
        buttonType.add(radioButtonImport_I18N);
        buttonType.add(radioButtonExternal_I18N);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        Object src = actionEvent.getSource();
        // Events from any other source are ignored.
        if (src == radioButtonEmbedded_I18N || src == radioButtonImport_I18N || src == radioButtonExternal_I18N
                || src == comboBoxDBMS) {
            if (src == comboBoxDBMS) {
                DatabaseDriverDef def = comboBoxDBMS.getSelectedDriver();
                if (def != null) {
                    // Overwrites whatever name the user typed; this setText also fires the
                    // document listener, which revalidates and forwards the name.
                    textFieldName_I18N.setText(def.getName());
                    if (pagePanel != null) {
                        pagePanel.setConnectorDef(def);
                        // The name is read back from the field after the driver's name has been
                        // written into it, so the panel page gets the same text.
                        pagePanel.setConnectionName(textFieldName_I18N.getText());
                    }
                }
            }
            // The combo event also lands here, so a driver change re-routes and revalidates just
            // like a radio-button click.
            updateBoxes();
            updateDialogButtons();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent evt) {
        // Any text change revalidates the name, then passes the current text to the panel page
        // when one is set.
        updateDialogButtons();
        if (pagePanel != null) {
            pagePanel.setConnectionName(textFieldName_I18N.getText());
        }
    }

    @Override
    public void insertUpdate(DocumentEvent evt) {
        // Inserts and removals are handled exactly like attribute changes.
        changedUpdate(evt);
    }

    @Override
    public void removeUpdate(DocumentEvent evt) {
        changedUpdate(evt);
    }

    // Variables declaration - do not modify
    private JPanel panelSurrounder;
    private JPanel panelMain;
    private JRadioButton radioButtonEmbedded_I18N;
    private JRadioButton radioButtonImport_I18N;
    private JRadioButton radioButtonExternal_I18N;
    private JPanel panel1;
    private JLabel labelDBMS_I18N;
    private DatabaseDriverComboBox comboBoxDBMS;
    private JLabel labelName_I18N;
    private JTextField textFieldName_I18N;
    private JPanel panelHint;
    private JLabel labelIcon;
    private JTextPane textPaneHint_I18N;
    private ButtonGroup buttonType;
    // End of variables declaration
}
