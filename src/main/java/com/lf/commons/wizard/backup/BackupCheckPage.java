/*
 * Shows a wizard page that checks a backup archive against the database chosen for a restore,
 * listing the archive's details beside the target's and a check list with status icons. The wizard
 * calls pageAdded first, which keeps the parent dialog, the first selected connector and the
 * selected file. pageBecomesShown blanks every result label, and pageIsShowing calls importFile.
 * importFile puts the status bar into a busy state, disables Next or Finish and hands this page to
 * a BackupCheckWorker. The result labels, icons and data fields are package-private, so that
 * worker, which lives in the same package, can reach them directly.
 */
package com.lf.commons.wizard.backup;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.EventHandler;
import com.lf.commons.license.License2;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdom.Element;

/**
 * Check page of a wizard dialog.
 */
public class BackupCheckPage extends JPanel implements WizardPage {
    /**
     * Icon for a passed check, looked up once when the class loads, from the class path root.
     * getIcon uses its string form as the cache key, so this URL also serves as the page's own
     * icon. getResource returns null when the file is absent from the class path.
     */
    static final URL IMAGE_OK = BackupCheckPage.class.getResource("/com/lf/commons/resource/check2_16.png"); //$NON-NLS-1$

    /**
     * Icon for a failed check, resolved the same way as IMAGE_OK. It is package-private, so
     * classes in this package can set it on the check-list icon labels.
     */
    static final URL IMAGE_ERROR = BackupCheckPage.class.getResource("/com/lf/commons/resource/forbidden_16.png"); //$NON-NLS-1$

    /************************************************************
     * FIELDS
     ************************************************************/

    /** The parent container */
    WizardDialog parent = null;

    /**
     * Null means this page is the wizard's last one. In that case importFile disables Finish
     * instead of Next, and getPossibleNextPages returns null rather than an empty array.
     */
    private WizardPage nextPage = null;

    /**
     * Connection to the restore target: element 0 of the connector page's selection, read once in
     * pageAdded.
     */
    DatabaseConnector dbConnector = null;

    /**
     * Stored by setDeployProps and read by nothing in this class. It is package-private for code
     * in the same package.
     */
    ApplicationInfo deployProps = null;

    /**
     * Stored by setLicenseManager. Like deployProps, this class never reads it.
     */
    License2 licenseManager = null;

    /**
     * File chosen on the wizard's file-system page when this page was added. The page labels it as
     * the source archive, not the target database.
     */
    File targetFile = null;

    /**
     * Stored by setApplicationRegex. It is not read anywhere in this class.
     */
    String appRegex = null;

    /**
     * Last listener passed to setLinkListener. Keeping it here does not unregister listeners added
     * to the hyperlink earlier.
     */
    ActionListener linkListener = null;

    /**
     * Returned by getDatabaseData. Nothing in this class assigns it, so it stays null unless code
     * in this package sets it.
     */
    DatabaseData dbData = null;

    /**
     * Returned by getTabledata. Like dbData, it is only ever assigned from outside this class.
     */
    Element tabledata = null;

    /**
     * Stored by setTransferChecker for code in this package; this class never calls it.
     */
    EventHandler transferChecker = null;

    /************************************************************
     * INITIALIZE GUI
     ************************************************************/

    private JPanel panelSurrounder;

    /**
     * Titled "Backup Archive Contents" box that holds panel4. It sits in row 0 of panelSurrounder.
     */
    private JPanel panel3;

    /**
     * Four-column grid: captions, then source values, then a 5-pixel spacer, then target values.
     * It has eight rows.
     */
    private JPanel panel4;

    /**
     * Nested into panel4's source column, header row, so the source heading and the arrow icon
     * share one cell.
     */
    private JPanel panel5;

    private JLabel labelSource_I18N;

    private JLabel label1;

    private JLabel labelTarget_I18N;

    private JLabel labelAppName_I18N;

    /**
     * Runtime value cells such as this one are package-private, unlike their captions, so the
     * worker can fill them. pageBecomesShown empties them before each check.
     */
    JLabel labelAppNameSource_I18N;

    JLabel labelAppNameTarget_I18N;

    private JLabel labelLicense_I18N;

    JLabel labelLicenseSource_I18N;

    JLabel labelLicenseTarget_I18N;

    private JLabel labelSchema_I18N;

    JLabel labelSchemaSource_I18N;

    JLabel labelSchemaTarget_I18N;

    private JLabel labelConnection_I18N;

    JLabel labelConnectionSource_I18N;

    JLabel labelConnectionTarget_I18N;

    private JLabel labelDBHost_I18N;

    JLabel labelDBHostSource_I18N;

    JLabel labelDBHostTarget_I18N;

    private JLabel labelDB_I18N;

    JLabel labelDBSource_I18N;

    JLabel labelDBTarget_I18N;

    private JLabel labelTables_I18N;

    JLabel labelTablesSource_I18N;

    JLabel labelTablesTarget_I18N;

    /**
     * Titled "Check List" box, placed in row 1 of panelSurrounder below the archive contents.
     */
    private JPanel panel1;

    /**
     * Grid of four check rows: caption, status icon, a 5-pixel spacer, and a link column that only
     * the last row uses.
     */
    private JPanel panel2;

    private JLabel labelProgramVersion_I18N;

    /**
     * Status icon cells are set to null on each show, so they stay blank until a new result is
     * written to them.
     */
    JLabel labelProgramVersionIcon_I18N;

    private JLabel labelSchemaVersion_I18N;

    JLabel labelSchemaVersionIcon_I18N;

    private JLabel labelEdition_I18N;

    JLabel labelEditionIcon_I18N;

    private JLabel labelTablesEmpty_I18N;

    JLabel labelTablesEmptyIcon_I18N;

    /**
     * Link offered next to the empty-tables check. pageBecomesShown hides it, and setLinkListener
     * attaches listeners to it.
     */
    HyperlinkButton hyperlinkTablesEmpty;

    /************************************************************
     * CONSTRUCTORS
     ************************************************************/

    /**
     * @formatter:off
     */
    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Check specified backup archive if it can be used"),
            @TranslationEntry(key = "OVERVIEW_TEXT", value = "Check"),
            @TranslationEntry(key = "CHECKING", value = "Checking backup archive..."),
            @TranslationEntry(key = "MSG_SUCCESS", value = "Backup archive is OK, please continue"),
            @TranslationEntry(key = "MSG_ERROR", value = "Sorry, this archive cannot be restored"),
            @TranslationEntry(key = "DB_TOTALS", value = "%tables% (%rows% rows)"),
            @TranslationEntry(key = "MANAGE_SCHEMA", value = "Manage target database...")
    })
    public BackupCheckPage() {
        // Components are built before the design-time check, so a GUI builder still gets the full
        // layout. This also guarantees that hyperlinkTablesEmpty exists before setUri below.
        initComponents();

        // Inside a visual designer, translation registration and the URI setup are skipped.
        if (Beans.isDesignTime())
            return;

        // register translation support
        CommonsCore.registerObject(this, BackupCheckPage.class);

        // assign a placeholder URI to the hyperlink; failures are ignored
        try {
            // Any exception from building the URI or from setUri is swallowed, so the constructor
            // always completes and the link simply keeps no URI.
            hyperlinkTablesEmpty.setUri(new VFSURI("dummy://test"));
        } catch (Exception ex) {
        }
    }

    /*-----------------------------------------------------------
     * GETTER / SETTER
     -----------------------------------------------------------*/

    /**
     * @see com.lf.commons.wizard.WizardPage#getTitle()
     */
    @Override
    public String getTitle() {
        // Resolves the TITLE key declared in the Translations annotation on the constructor,
        // through CommonsCore, on every call.
        return CommonsCore.getText(BackupCheckPage.class, "TITLE");
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getOverviewText()
     */
    @Override
    public String getOverviewText() {
        // Uses the OVERVIEW_TEXT key from the same annotation, looked up anew on each call.
        return CommonsCore.getText(BackupCheckPage.class, "OVERVIEW_TEXT");
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getIcon()
     */
    @Override
    public ImageIcon getIcon() {
        // The cache returns the icon stored under the URL string, cast to ImageIcon. It is the
        // same image the check list uses for a passed check.
        return (ImageIcon) IconCache.getInstance().request(IMAGE_OK.toString());
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getComponent()
     */
    @Override
    public Component getComponent() {
        // The page is itself the Swing panel that the wizard shows.
        return this;
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#pageAdded(com.lf.commons.wizard.WizardDialog)
     */
    @Override
    public void pageAdded(WizardDialog parent) {
        // Kept for importFile, which needs the dialog's status bar and navigation buttons. So
        // pageAdded must run before the page is shown.
        this.parent = parent;

        // get the selected DB connection
        dbConnector = ((BackupRestoreWizard) parent).getPageConnector().getSelectedConnectors()[0];
        // get the selected file from file system
        targetFile = ((BackupRestoreWizard) parent).getPageFileSystem().getSelectedFile();
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#pageBecomesShown()
     */
    @Override
    public void pageBecomesShown() {
        // reset the controls
        labelAppNameSource_I18N.setText("");
        // Clearing the texts keeps values from an earlier check from showing while a new check
        // runs, for example after the user goes back and then returns to this page.
        labelAppNameTarget_I18N.setText("");
        labelLicenseSource_I18N.setText("");
        labelLicenseTarget_I18N.setText("");
        labelSchemaSource_I18N.setText("");
        labelSchemaTarget_I18N.setText("");
        labelConnectionSource_I18N.setText("");
        labelConnectionTarget_I18N.setText("");
        labelDBHostSource_I18N.setText("");
        labelDBHostTarget_I18N.setText("");
        labelDBSource_I18N.setText("");
        labelDBTarget_I18N.setText("");
        labelTablesSource_I18N.setText("");
        labelTablesTarget_I18N.setText("");

        // Icons are removed, not set to a pass or fail image, so the check list shows no verdict
        // until a result arrives.
        labelProgramVersionIcon_I18N.setIcon(null);
        labelSchemaVersionIcon_I18N.setIcon(null);
        labelEditionIcon_I18N.setIcon(null);
        labelTablesEmptyIcon_I18N.setIcon(null);

        // The link loses its text and is hidden on each show, so it only reappears if later code
        // makes it visible again.
        hyperlinkTablesEmpty.setText(null);
        hyperlinkTablesEmpty.setVisible(false);
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#pageBecomesHidden()
     */
    @Override
    public void pageBecomesHidden() {
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#pageIsShowing()
     */
    @Override
    public void pageIsShowing() {
        // import and check the specified backup archive if it's OK
        importFile();
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#pageIsHiding()
     */
    @Override
    public void pageIsHiding() {
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getNextPage()
     */
    @Override
    public WizardPage getNextPage() {
        // Returns whatever setNextPage stored last, null by default.
        return nextPage;
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getPossibleNextPages()
     */
    @Override
    public WizardPage[] getPossibleNextPages() {
        // Yields a one-element array when a next page is linked, and null otherwise. Callers must
        // handle null, not just an empty array.
        return nextPage != null ? new WizardPage[] { nextPage } : null;
    }

    /**
     * @see com.lf.commons.wizard.WizardPage#getConfiguration()
     */
    @Override
    public com.lf.commons.config.Configuration getConfiguration() {
        // Each call builds a new, empty Configuration; this page saves no settings into it.
        com.lf.commons.config.Configuration conf = new com.lf.commons.config.Configuration();
        return conf;
    }

    /**
     * Set the space around all wizard page controls.
     * 
     * @param border
     */
    public void setEmptyBorder(EmptyBorder border) {
        // Replaces the 15-pixel EmptyBorder that initComponents puts around both boxes; passing
        // null removes the margin.
        panelSurrounder.setBorder(border);
    }

    /**
     * Has no effect.
     * 
     * @param gap
     */
    public void setVerticalGap(int gap) {
    }

    /**
     * Links the next page with this wizard page.
     * 
     * @param nextPage
     */
    @Override
    public void setNextPage(WizardPage nextPage) {
        // Decides which button importFile disables. With a next page set, Next is turned off;
        // without one, Finish is.
        this.nextPage = nextPage;
    }

    /**
     * Sets the deployment properties.
     * 
     * @param deployProps
     */
    public void setDeployProps(ApplicationInfo deployProps) {
        // Only stores the reference; nothing in this class reads deployProps.
        this.deployProps = deployProps;
    }

    /**
     * Sets the license manager instance.
     * 
     * @param licenseManager
     */
    public void setLicenseManager(License2 licenseManager) {
        // Only stores the reference, for code in this package.
        this.licenseManager = licenseManager;
    }

    /**
     * Sets the application regular expression string.
     * 
     * @param appRegex
     */
    public void setApplicationRegex(String appRegex) {
        // Stored as given, with no check that it is a valid pattern.
        this.appRegex = appRegex;
    }

    /**
     * Assigns a listener for link controls.
     * 
     * @param linkListener
     */
    public void setLinkListener(ActionListener linkListener) {
        // Each non-null call adds another listener to the hyperlink, and none is removed. Calling
        // this twice with the same listener makes it fire twice per click. Passing null stores
        // null but leaves earlier listeners attached.
        this.linkListener = linkListener;

        // add listener for an empty DB alert hyperlink
        if (linkListener != null)
            hyperlinkTablesEmpty.addActionListener(linkListener);
    }

    /**
     * Returns null until code in this package assigns dbData.
     */
    public DatabaseData getDatabaseData() {
        return dbData;
    }

    /**
     * Returns null until code in this package assigns tabledata.
     */
    public Element getTabledata() {
        return tabledata;
    }

    /************************************************************
     * NON-PUBLIC
     ************************************************************/

    /**
     * Starts checking the specified backup archive.
     * 
     * INFO see also WizardPage#pageIsShowing()
     */
    private void importFile() {
        // get the memory controller of the status bar
        MemoryMonitorPanel s = parent.getStatusBar().getMemoryController();
        // The memory panel and the status bar both come from the dialog saved in pageAdded, so
        // calling this before pageAdded fails on the null parent. Both are handed to the worker,
        // which is started with start() and not awaited, so importFile returns before the check
        // ends.
        StatusBar statusBar = parent.getStatusBar();

        // initialize the status bar
        statusBar.showMessage(CommonsCore.getText(BackupCheckPage.class, "CHECKING"), MessageLabel.gearIcon);
        // The bar runs in indeterminate mode because no progress count is known here. Nothing in
        // this method stops it or enables Next or Finish again after disabling it.
        s.getMemoryBar().setIndeterminate(true);

        // configure the navigation buttons
        if (getNextPage() != null)
            parent.setEnabledNext(false);
        else
            parent.setEnabledFinish(false);

        // start the checker for the archive file
        new BackupCheckWorker(this, 1, s, statusBar).start();
    }

    /**
     * @param transferChecker the transferChecker to set
     */
    public void setTransferChecker(EventHandler transferChecker) {
        // Stored for code in this package; this class never calls the handler.
        this.transferChecker = transferChecker;
    }

    /**
     * Builds the whole component tree once, from the constructor. The texts set here, such as the
     * version and table counts, are design-time contents; pageBecomesShown clears them before
     * every runtime check.
     */
    private void initComponents() {
        /* @formatter:off */
        JScrollPane pane = new JScrollPane();
        
        // Every component is created before any layout code runs, so the nested blocks below can
        // add panels to each other in any order.
        panelSurrounder = new JPanel();
        panel3 = new JPanel();
        panel4 = new JPanel();
        panel5 = new JPanel();
        labelSource_I18N = new JLabel();
        label1 = new JLabel();
        labelTarget_I18N = new JLabel();
        labelAppName_I18N = new JLabel();
        labelAppNameSource_I18N = new JLabel();
        labelAppNameTarget_I18N = new JLabel();
        labelLicense_I18N = new JLabel();
        labelLicenseSource_I18N = new JLabel();
        labelLicenseTarget_I18N = new JLabel();
        labelSchema_I18N = new JLabel();
        labelSchemaSource_I18N = new JLabel();
        labelSchemaTarget_I18N = new JLabel();
        labelConnection_I18N = new JLabel();
        labelConnectionSource_I18N = new JLabel();
        labelConnectionTarget_I18N = new JLabel();
        labelDBHost_I18N = new JLabel();
        labelDBHostSource_I18N = new JLabel();
        labelDBHostTarget_I18N = new JLabel();
        labelDB_I18N = new JLabel();
        labelDBSource_I18N = new JLabel();
        labelDBTarget_I18N = new JLabel();
        labelTables_I18N = new JLabel();
        labelTablesSource_I18N = new JLabel();
        labelTablesTarget_I18N = new JLabel();
        panel1 = new JPanel();
        panel2 = new JPanel();
        labelProgramVersion_I18N = new JLabel();
        labelProgramVersionIcon_I18N = new JLabel();
        labelSchemaVersion_I18N = new JLabel();
        labelSchemaVersionIcon_I18N = new JLabel();
        labelEdition_I18N = new JLabel();
        labelEditionIcon_I18N = new JLabel();
        labelTablesEmpty_I18N = new JLabel();
        labelTablesEmptyIcon_I18N = new JLabel();
        hyperlinkTablesEmpty = new HyperlinkButton();

        //======== this ========
        setBorder(null);
        // The page uses BorderLayout with only the scroll pane in its center, so the pane takes
        // all the room the wizard gives the page.
        setName("this");
        setLayout(new BorderLayout());

        //======== scrollPane ========
        {
            // With no viewport or outer border, the only visible edges come from panelSurrounder's
            // 15-pixel margin and the two titled boxes.
            pane.setViewportBorder(null);
            pane.setBorder(null);
            pane.setName("scrollPane");

            //======== panelSurrounder ========
            {
                // Default 15-pixel margin on all sides; setEmptyBorder can replace it later.
                panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
                panelSurrounder.setName("panelSurrounder");
                // One column that fills the width, and two rows at preferred height with 10 pixels
                // between them: row 0 holds the archive contents, row 1 the check list.
                panelSurrounder.setLayout(new TableLayout(new double[][] {
                    {TableLayout.FILL},
                    {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                ((TableLayout)panelSurrounder.getLayout()).setVGap(10);

                //======== panel3 ========
                {
                    // Fixed English title, set directly rather than through the translation keys.
                    panel3.setBorder(new TitledBorder("Backup Archive Contents"));
                    panel3.setName("panel3");
                    // A single cell fills the box with panel4. The 10-pixel horizontal gap has no
                    // effect with only one column.
                    panel3.setLayout(new TableLayout(new double[][] {
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)panel3.getLayout()).setHGap(10);
                    ((TableLayout)panel3.getLayout()).setVGap(5);

                    //======== panel4 ========
                    {
                        // Width works out as the caption column plus 200 + 5 + 200 for the three
                        // fixed columns, plus 3 gaps of 10 = 435, plus 10 + 15 of border = 460
                        // pixels beyond the caption width.
                        panel4.setBorder(new EmptyBorder(0, 10, 10, 15));
                        panel4.setName("panel4");
                        // Row 0 holds the column headings, and rows 1 to 7 hold program, license,
                        // schema, connection, server, database and tables.
                        panel4.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, 200, 5, 200},
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout)panel4.getLayout()).setHGap(10);
                        ((TableLayout)panel4.getLayout()).setVGap(8);

                        //======== panel5 ========
                        {
                            panel5.setName("panel5");
                            // Two columns: the heading keeps its preferred width, and the arrow
                            // takes the rest of the 200-pixel source column.
                            panel5.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)panel5.getLayout()).setHGap(10);
                            ((TableLayout)panel5.getLayout()).setVGap(10);

                            //---- labelSource_I18N ----
                            labelSource_I18N.setText("Source (Archive)");
                            // Bold 13-point heading font, the same as every caption in column 0 of
                            // panel4.
                            labelSource_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                            labelSource_I18N.setName("labelSource_I18N");
                            // TableLayoutConstraints takes first column, first row, last column,
                            // last row, then horizontal and vertical alignment. Here it covers
                            // cell (0,0), filled both ways.
                            panel5.add(labelSource_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                            //---- label1 ----
                            label1.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_right_blue_24.png")));
                            // Tooltip on the arrow saying that table data flows from the archive
                            // to the database.
                            label1.setToolTipText("Table data will be transferred from source archive to target database");
                            label1.setName("label1");
                            // RIGHT alignment pushes the arrow to the right edge of the source
                            // column, next to the spacer before the target heading.
                            panel5.add(label1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.RIGHT, TableLayout.FULL));
                        }
                        // panel5 takes cell (1,0), the header cell of the 200-pixel source column.
                        panel4.add(panel5, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTarget_I18N ----
                        labelTarget_I18N.setText("Target (Database)");
                        labelTarget_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelTarget_I18N.setName("labelTarget_I18N");
                        // Column 3 is the target column; column 2 is the 5-pixel spacer and holds
                        // nothing.
                        panel4.add(labelTarget_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelAppName_I18N ----
                        labelAppName_I18N.setText("Program");
                        labelAppName_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelAppName_I18N.setName("labelAppName_I18N");
                        // Captions go in column 0, with one row per property, starting at row 1.
                        panel4.add(labelAppName_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                        //---- labelAppNameSource_I18N ----
                        labelAppNameSource_I18N.setText("Battery Manager 1.6.1 Build 123");
                        labelAppNameSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelAppNameSource_I18N.setIconTextGap(10);
                        labelAppNameSource_I18N.setName("labelAppNameSource_I18N");
                        // Source values go in column 1 of the same row as their caption. Each
                        // value cell puts an icon, if one is set, after the text, with a 10-pixel
                        // gap.
                        panel4.add(labelAppNameSource_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                        //---- labelAppNameTarget_I18N ----
                        labelAppNameTarget_I18N.setText("Battery Manager 1.6.1 Build 124");
                        labelAppNameTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelAppNameTarget_I18N.setIconTextGap(10);
                        labelAppNameTarget_I18N.setName("labelAppNameTarget_I18N");
                        // The target value sits in column 3, across from its source value in
                        // column 1.
                        panel4.add(labelAppNameTarget_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));

                        //---- labelLicense_I18N ----
                        labelLicense_I18N.setText("License");
                        labelLicense_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelLicense_I18N.setName("labelLicense_I18N");
                        // Row 2 compares the license editions.
                        panel4.add(labelLicense_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                        //---- labelLicenseSource_I18N ----
                        labelLicenseSource_I18N.setText("Enterprise Edition");
                        labelLicenseSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelLicenseSource_I18N.setIconTextGap(10);
                        labelLicenseSource_I18N.setName("labelLicenseSource_I18N");
                        panel4.add(labelLicenseSource_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                        //---- labelLicenseTarget_I18N ----
                        labelLicenseTarget_I18N.setText("Professional Edition");
                        labelLicenseTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelLicenseTarget_I18N.setIconTextGap(10);
                        labelLicenseTarget_I18N.setName("labelLicenseTarget_I18N");
                        panel4.add(labelLicenseTarget_I18N, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));

                        //---- labelSchema_I18N ----
                        labelSchema_I18N.setText("Schema Version");
                        labelSchema_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelSchema_I18N.setName("labelSchema_I18N");
                        // Row 3 compares the schema versions.
                        panel4.add(labelSchema_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                        //---- labelSchemaSource_I18N ----
                        labelSchemaSource_I18N.setText("9");
                        labelSchemaSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelSchemaSource_I18N.setIconTextGap(10);
                        labelSchemaSource_I18N.setName("labelSchemaSource_I18N");
                        panel4.add(labelSchemaSource_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

                        //---- labelSchemaTarget_I18N ----
                        labelSchemaTarget_I18N.setText("9");
                        labelSchemaTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelSchemaTarget_I18N.setIconTextGap(10);
                        labelSchemaTarget_I18N.setName("labelSchemaTarget_I18N");
                        panel4.add(labelSchemaTarget_I18N, new TableLayoutConstraints(3, 3, 3, 3, TableLayout.FULL, TableLayout.FULL));

                        //---- labelConnection_I18N ----
                        labelConnection_I18N.setText("Connection");
                        labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelConnection_I18N.setName("labelConnection_I18N");
                        // Row 4 compares the connections.
                        panel4.add(labelConnection_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

                        //---- labelConnectionSource_I18N ----
                        labelConnectionSource_I18N.setText("Oracle");
                        labelConnectionSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelConnectionSource_I18N.setIconTextGap(10);
                        labelConnectionSource_I18N.setName("labelConnectionSource_I18N");
                        panel4.add(labelConnectionSource_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

                        //---- labelConnectionTarget_I18N ----
                        labelConnectionTarget_I18N.setText("Local DB");
                        labelConnectionTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelConnectionTarget_I18N.setIconTextGap(10);
                        labelConnectionTarget_I18N.setName("labelConnectionTarget_I18N");
                        panel4.add(labelConnectionTarget_I18N, new TableLayoutConstraints(3, 4, 3, 4, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDBHost_I18N ----
                        labelDBHost_I18N.setText("Server");
                        labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelDBHost_I18N.setName("labelDBHost_I18N");
                        // Row 5 compares the server hosts.
                        panel4.add(labelDBHost_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDBHostSource_I18N ----
                        labelDBHostSource_I18N.setText("source-host.example");
                        labelDBHostSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelDBHostSource_I18N.setIconTextGap(10);
                        labelDBHostSource_I18N.setName("labelDBHostSource_I18N");
                        panel4.add(labelDBHostSource_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDBHostTarget_I18N ----
                        labelDBHostTarget_I18N.setText("target-host.example");
                        labelDBHostTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelDBHostTarget_I18N.setIconTextGap(10);
                        labelDBHostTarget_I18N.setName("labelDBHostTarget_I18N");
                        panel4.add(labelDBHostTarget_I18N, new TableLayoutConstraints(3, 5, 3, 5, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDB_I18N ----
                        labelDB_I18N.setText("Database");
                        labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelDB_I18N.setName("labelDB_I18N");
                        // Row 6 compares the database products.
                        panel4.add(labelDB_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDBSource_I18N ----
                        labelDBSource_I18N.setText("Oracle Database 11g");
                        labelDBSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelDBSource_I18N.setIconTextGap(10);
                        labelDBSource_I18N.setName("labelDBSource_I18N");
                        panel4.add(labelDBSource_I18N, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

                        //---- labelDBTarget_I18N ----
                        labelDBTarget_I18N.setText("Apache Derby 10.9.1.0 - (1344872)");
                        labelDBTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelDBTarget_I18N.setIconTextGap(10);
                        labelDBTarget_I18N.setName("labelDBTarget_I18N");
                        panel4.add(labelDBTarget_I18N, new TableLayoutConstraints(3, 6, 3, 6, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTables_I18N ----
                        labelTables_I18N.setText("Tables");
                        labelTables_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
                        labelTables_I18N.setName("labelTables_I18N");
                        // Row 7 compares table totals. This is the last of panel4's eight rows.
                        panel4.add(labelTables_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTablesSource_I18N ----
                        labelTablesSource_I18N.setText("8 (19647 datasets)");
                        labelTablesSource_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        // Icon gap of 8 pixels, where the other value cells use 10.
                        labelTablesSource_I18N.setIconTextGap(8);
                        labelTablesSource_I18N.setName("labelTablesSource_I18N");
                        panel4.add(labelTablesSource_I18N, new TableLayoutConstraints(1, 7, 1, 7, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTablesTarget_I18N ----
                        labelTablesTarget_I18N.setText("8 (0 datasets)");
                        labelTablesTarget_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelTablesTarget_I18N.setIconTextGap(10);
                        labelTablesTarget_I18N.setName("labelTablesTarget_I18N");
                        panel4.add(labelTablesTarget_I18N, new TableLayoutConstraints(3, 7, 3, 7, TableLayout.FULL, TableLayout.FULL));
                    }
                    // panel4 fills the single cell of the titled archive box.
                    panel3.add(panel4, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
                }
                // The archive box takes row 0 of the surrounding panel.
                panelSurrounder.add(panel3, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //======== panel1 ========
                {
                    // Fixed English title for the check-list box.
                    panel1.setBorder(new TitledBorder("Check List"));
                    panel1.setName("panel1");
                    // One preferred-size cell, so the check list keeps its natural width instead
                    // of stretching across the dialog.
                    panel1.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)panel1.getLayout()).setHGap(5);
                    ((TableLayout)panel1.getLayout()).setVGap(5);

                    //======== panel2 ========
                    {
                        // Inner margin of 10 pixels on the left, top and right, and 15 pixels at
                        // the bottom.
                        panel2.setBorder(new EmptyBorder(10, 10, 15, 10));
                        panel2.setName("panel2");
                        // Four columns (caption, icon, 5-pixel spacer, link) and four rows, one
                        // per check, with 15-pixel column gaps and 8-pixel row gaps.
                        panel2.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout)panel2.getLayout()).setHGap(15);
                        ((TableLayout)panel2.getLayout()).setVGap(8);

                        //---- labelProgramVersion_I18N ----
                        labelProgramVersion_I18N.setText("Program version");
                        labelProgramVersion_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelProgramVersion_I18N.setIconTextGap(10);
                        labelProgramVersion_I18N.setName("labelProgramVersion_I18N");
                        // Row 0 checks the program version.
                        panel2.add(labelProgramVersion_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelProgramVersionIcon_I18N ----
                        labelProgramVersionIcon_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_16.png")));
                        labelProgramVersionIcon_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelProgramVersionIcon_I18N.setName("labelProgramVersionIcon_I18N");
                        // Each status icon sits in column 1 of its row, right after the caption.
                        panel2.add(labelProgramVersionIcon_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelSchemaVersion_I18N ----
                        labelSchemaVersion_I18N.setText("Database schema version");
                        labelSchemaVersion_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelSchemaVersion_I18N.setIconTextGap(10);
                        labelSchemaVersion_I18N.setName("labelSchemaVersion_I18N");
                        // Row 1 checks the database schema version.
                        panel2.add(labelSchemaVersion_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                        //---- labelSchemaVersionIcon_I18N ----
                        labelSchemaVersionIcon_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_16.png")));
                        labelSchemaVersionIcon_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelSchemaVersionIcon_I18N.setName("labelSchemaVersionIcon_I18N");
                        panel2.add(labelSchemaVersionIcon_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                        //---- labelEdition_I18N ----
                        labelEdition_I18N.setText("Edition compatibility");
                        labelEdition_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelEdition_I18N.setIconTextGap(10);
                        labelEdition_I18N.setName("labelEdition_I18N");
                        // Row 2 checks edition compatibility.
                        panel2.add(labelEdition_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                        //---- labelEditionIcon_I18N ----
                        labelEditionIcon_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_16.png")));
                        labelEditionIcon_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelEditionIcon_I18N.setName("labelEditionIcon_I18N");
                        panel2.add(labelEditionIcon_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTablesEmpty_I18N ----
                        labelTablesEmpty_I18N.setText("Target database tables empty?");
                        labelTablesEmpty_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelTablesEmpty_I18N.setIconTextGap(10);
                        labelTablesEmpty_I18N.setName("labelTablesEmpty_I18N");
                        // Row 3 asks whether the target tables are empty; it is the only row with
                        // a link.
                        panel2.add(labelTablesEmpty_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                        //---- labelTablesEmptyIcon_I18N ----
                        labelTablesEmptyIcon_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_16.png")));
                        labelTablesEmptyIcon_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
                        labelTablesEmptyIcon_I18N.setName("labelTablesEmptyIcon_I18N");
                        panel2.add(labelTablesEmptyIcon_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

                        //---- hyperlinkTablesEmpty ----
                        hyperlinkTablesEmpty.setText("Link...");
                        hyperlinkTablesEmpty.setName("hyperlinkTablesEmpty");
                        // The hyperlink goes in column 3, past the spacer, on the empty-tables
                        // row.
                        panel2.add(hyperlinkTablesEmpty, new TableLayoutConstraints(3, 3, 3, 3, TableLayout.FULL, TableLayout.FULL));
                    }
                    // panel2 fills the single cell of the check-list box.
                    panel1.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
                }
                // The check-list box takes row 1 of the surrounding panel.
                panelSurrounder.add(panel1, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
            }
            // The scroll pane shows panelSurrounder, so both boxes scroll together when the dialog
            // is smaller than their preferred size.
            pane.setViewportView(panelSurrounder);
        }
        // This is the only child added to the page itself.
        add(pane, BorderLayout.CENTER);
        /* @formatter:on */
    }
}
