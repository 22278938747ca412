/*
 * A Swing panel, shown as a tab of a status dialog, asks an update service about newer releases
 * and lists them in a table with homepage, download and shop links. A manual check starts in
 * actionPerformed, which removes scheduled update tasks and runs an UpdateChecker on a
 * BackgroundWorker; scheduleCheck instead hands an UpdateChecker to the periodic task manager.
 * Both paths report back through updatesAvailable, which stores the message and check time and
 * then refreshes the table (updateList, setListData) and the "Checked:" line (updateLastCheck).
 * The table model reads the shared tableColumns and tableData fields on every call. configureUnit
 * and storeUnit persist the widget state and the last check date; setUpdateURL and setCronManager
 * must be called before scheduleCheck.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.license.License2;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.tasks.ScheduledJob;
import com.lf.commons.tasks.update.UpdateCheckListener;
import com.lf.commons.tasks.update.UpdateChecker;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.HyperlinkRenderer;
import com.lf.commons.renderer.LocationEntry;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.DateUtils;
import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.WebStartHelper;
import com.lf.commons.message2.ErrorMessage;
import com.lf.commons.message2.UpdateMessage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * This displays information about the availability of updates when checking the update service.<p>
 *
 * Update information in the table contains the product name, version and build, the release date, and the type of
 * the update. This type can be 'Major', 'Minor', 'Build', or 'Java'.
 *
 * @see com.lf.commons.tasks.update.UpdateChecker
 *
 */
public class UpdateTab extends javax.swing.JPanel implements StatusTab, ConfigurableUnit, UpdateCheckListener, ActionListener {

    /**
     * Configuration key, stored after "suffix:", holding the last check date as yyyy-MM-dd, or an
     * empty string when no check has happened.
     */
    public static final String CONFIG_LAST_CHECK = "lastCheck";
    /**
     * Pattern used only for the "Checked:" label: full weekday name, day number followed by a dot,
     * full month name and four-digit year.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEEE, d. MMMMM yyyy");

    /**
     * The constructor sets this to false; only setUpdatable changes it.
     */
    private boolean updatable;

    /**
     * These three values are passed unchanged to every UpdateChecker, so scheduled and manual
     * checks run with the same settings.
     */
    private final int maxwait = 30;
    private final int retries = 0;
    private final int penalty = 0;

    /**
     * Stays null until a result arrives or configureUnit restores a stored date. While null, the
     * "Checked:" label is hidden and scheduled jobs get no last run.
     */
    private Date lastCheck = null;
    /**
     * Holds the last result given to updatesAvailable. A manual check resets it to null, and
     * updateList treats null as the service being unavailable.
     */
    private MessageHandler message = null;

    
    /**
     * Address every UpdateChecker created here contacts; set through setUpdateURL.
     */
    URL updateURL;
    /**
     * Non-null only while a manual check runs, which turns the next button click into a cancel
     * instead of a new check.
     */
    BackgroundWorker requester = null;

    /** The ID of the installed application, compared against the IDs of the released versions. */
    private String currentAppID = null;

    /** The columns of the table, fixed, [release, date, update type, homepage, download, buy] */
    String[] tableColumns = null;

    /** The column classes of the updates table. */
    protected Class[] tableClasses = {String.class, String.class, String.class,
                                      LocationEntry.class, LocationEntry.class, LocationEntry.class};

    /** The contents of the table. */
    Object[][] tableData = null;

    /** Icon displayed when updates are available. */
    private ImageIcon updateIcon = null;

    /**
     * Used by scheduleCheck without a null check, and by the manual check only when set.
     */
    private PeriodicTaskManager cronManager = null;
    private License2 licenseManager = null;

    /** Creates a new instance of UpdateTab */
    @Translations(
  
entries={
		@TranslationEntry(key="TITLE", value="Updates"),
		@TranslationEntry(key="RELEASE", value="Release"),
		@TranslationEntry(key="DATE", value="Date"),
		@TranslationEntry(key="UPDATE", value="Update"),
		@TranslationEntry(key="NOT_AVAILABLE", value="Update service not available"),
		@TranslationEntry(key="AVAILABLE", value="Updates are available!"),
		@TranslationEntry(key="LATEST", value="You are using the latest version"),
		@TranslationEntry(key="ERROR", value="Update service reported an error"),
		@TranslationEntry(key="HOMEPAGE", value="Homepage"),
		@TranslationEntry(key="DOWNLOAD", value="Download"),
		@TranslationEntry(key="BUY", value="Buy"),
		@TranslationEntry(key="TODAY", value="(today)"),
		@TranslationEntry(key="YESTERDAY", value="(yesterday)"),
		@TranslationEntry(key="DAYS_AGO", value="(%days% days ago)"),
		@TranslationEntry(key="CHECK_NOW", value="Check Now"),
		@TranslationEntry(key="CANCEL", value="Cancel"),
		@TranslationEntry(key="RETRIEVING", value="Retrieving update info..."),
		@TranslationEntry(key="CHECK_START", value="On every start"),
		@TranslationEntry(key="CHECK_DAILY", value="Daily"),
		@TranslationEntry(key="CHECK_WEEKLY", value="Weekly"),
		@TranslationEntry(key="CHECK_MONTHLY", value="Monthly")
}
)
    public UpdateTab() {

        // Must run first, because every later step configures widgets that initComponents creates.
        initComponents();

        // In a GUI builder at design time, only the generated widgets are built: no registration,
        // translations or table model.
        if (Beans.isDesignTime()) return;
        
        CommonsCore.registerObject(this, UpdateTab.class);

        updatable = false;
        
        // Button clicks arrive in actionPerformed, which tells the check button apart by the event
        // source.
        buttonCheck_I18N.addActionListener(this);

        // Replaces the builder's English entries with translated ones. The order of the four
        // entries must match the interval array in scheduleCheck, which is indexed by the selected
        // position.
        comboBoxUpdateApp_I18N.setModel(new DefaultComboBoxModel<String>(new String[] {
                        CommonsCore.getText(UpdateTab.class, "CHECK_START"),
                        CommonsCore.getText(UpdateTab.class, "CHECK_DAILY"),
                        CommonsCore.getText(UpdateTab.class, "CHECK_WEEKLY"),
                        CommonsCore.getText(UpdateTab.class, "CHECK_MONTHLY") }));
        // Monthly is the default; configureUnit may later restore a stored index.
        comboBoxUpdateApp_I18N.setSelectedIndex(3);

        // The three link columns get empty headers, since each cell shows its own Homepage,
        // Download or Buy text.
        tableColumns = new String[] { CommonsCore.getText(UpdateTab.class, "RELEASE"),
                                      CommonsCore.getText(UpdateTab.class, "DATE"),
                                      CommonsCore.getText(UpdateTab.class, "UPDATE"),
                                      "", "", "" };

        // The table starts with zero rows until the first result has been listed.
        tableData = new Object[0][tableColumns.length];

        // The anonymous model reads the fields on each call rather than copies, so the new array
        // that setListData assigns shows once the model fires a change.
        AbstractTableModel tableModel = new AbstractTableModel() {

            public int getColumnCount() { return tableColumns.length; }

            // The column class selects the renderer set below: String columns use the tooltip
            // renderer, LocationEntry columns the hyperlink renderer.
            public Class getColumnClass(int col) { return tableClasses[col]; }

            public String getColumnName(int col) { return tableColumns[col]; }

            public int getRowCount() { return tableData.length; }

            public Object getValueAt(int row, int col) { return tableData[row][col]; }

        };

        try {

            // The model must be installed on the event dispatch thread. invokeAndWait blocks until
            // it is done, so the column widths below apply to the new model's six columns.
            Runnable runnable = new Runnable() {
            public void run() {
                tableReleasesApp.setModel(tableModel);
                tableReleasesApp.getTableHeader().setReorderingAllowed(false);
            }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            }
            else {
                SwingUtilities.invokeAndWait(runnable);
            }

        }
        catch (Exception ex) {} /* should not happen */

        // Indexes 0 to 5 correspond to the six columns of the model just installed: a wide release
        // column and five narrower ones.
        tableReleasesApp.getColumnModel().getColumn(0).setPreferredWidth(230);
        tableReleasesApp.getColumnModel().getColumn(1).setPreferredWidth( 80);
        tableReleasesApp.getColumnModel().getColumn(2).setPreferredWidth( 80);
        tableReleasesApp.getColumnModel().getColumn(3).setPreferredWidth( 80);
        tableReleasesApp.getColumnModel().getColumn(4).setPreferredWidth( 80);
        tableReleasesApp.getColumnModel().getColumn(5).setPreferredWidth( 80);

        // Both renderers are registered per column class, so they cover every row, whatever its
        // count.
        TooltipCellRenderer tooltipRenderer = new TooltipCellRenderer();
        tableReleasesApp.setDefaultRenderer(String.class, tooltipRenderer);

        HyperlinkRenderer hyperlinkRenderer = new HyperlinkRenderer();
        tableReleasesApp.setDefaultRenderer(LocationEntry.class, hyperlinkRenderer);

        tableReleasesApp.setShowGrid(false);
        // With the grid off and no cell spacing, rows appear as plain adjacent lines.
        tableReleasesApp.setIntercellSpacing(new Dimension(0, 0));
        tableReleasesApp.getTableHeader().setReorderingAllowed(false);

        // lastCheck is still null here, so this hides the "Checked:" label and clears the date
        // text.
        updateLastCheck();

    }

    /* StatusTab methods */

    /** @return Returns the title. */
    public String getTitle() {
        return CommonsCore.getText(UpdateTab.class, "TITLE");
    }

    /** @return Returns the panel component. */
    public Component getComponent() {
        return this;
    }

    /** @return Returns whether the tab is updatable. */
    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    /** No-op. */
    public void update() {

    }

    /** No-op. */
    public void reset() {

    }

    public ActionDataSource getStatus() {
        // Delegates to the static variant, so both return the same value, null.
        return getStatusStatic();
    }

    /** Always returns null. */
    public static ActionDataSource getStatusStatic() {
        return null;
    }


    /** No-op. */
    public void setStatus(ActionDataSource status) {
    }

    /* extensive set methods */

    public void setUpdateURL(URL updateURL) {
        this.updateURL = updateURL;
    }

    public void setLastCheck(Date lastCheck) {
        this.lastCheck = lastCheck;
    }

    /** Sets the ID of the installed application, used to determine the type of each listed update. */
    public void setAppID(String currentAppID) {
        this.currentAppID = currentAppID;
    }

    /** Sets the icon displayed when updates are available. */
    public void setUpdateIcon(ImageIcon updateIcon) {
        this.updateIcon = updateIcon;
    }

    /** Sets the task scheduler the auto-check is scheduled in, whose pending update checks a manual check removes. */
    public void setCronManager(PeriodicTaskManager cronManager) {
        this.cronManager = cronManager;
    }

    
    
    public void setLicenseManager(License2 licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Schedules the chosen auto-check in the task scheduler: due at once on every start, else once its interval
     * has passed since the last check. It reports to this tab as a manual check does.
     */
    public void scheduleCheck() {
        // Nothing is scheduled while the Auto-check box is unticked.
        if (!checkBoxUpdateApp_I18N.isSelected()) return;
        // Index into the interval array below. 86400 is the number of seconds in a day, so index 1
        // gives one day, index 2 gives 604800 (a week) and index 3 gives 2592000 (thirty days).
        int choice = comboBoxUpdateApp_I18N.getSelectedIndex();
        // "on every start" runs once; daily, weekly, monthly
        ScheduledJob job = new ScheduledJob(new UpdateChecker(updateURL, this, maxwait, retries, penalty), getTitle(), checkBoxUpdateApp_I18N.getText(),
                                            new int[] {Integer.MAX_VALUE, 86400, 7 * 86400, 30 * 86400}[choice], Thread.MIN_PRIORITY, true);
        // "On every start" (index 0) gets no last run and is due at once. Other choices count from
        // the last check: a weekly check last run three days ago falls due four days later.
        // lastCheck may still be null here.
        if (choice > 0) job.setLastRun(lastCheck);
        // The job is registered under the UpdateChecker class name; the manual check later finds
        // it by the task type instead.
        cronManager.addTask(UpdateChecker.class.getName(), job);
    }

    /* update check listener */

    /** Stores the received message, updates the time of the last check,
     *  calls updateList() and updateLastCheck().
     */
    public void updatesAvailable(MessageHandler message) {
        // Shared by scheduled and manual checks. The message and time are stored before the two
        // refresh calls, because both read these fields.
        this.message = message;
        lastCheck = new Date();
        updateList();
        updateLastCheck();
    }

    /** Update the table data. */
    private void updateList() {

        // The table and labels are only refreshed while this panel sits inside a StatusDialog; a
        // result that arrives while the tab is detached is kept in message and lastCheck, and the
        // rows are filled from it when the tab is added to a dialog (setDialog).
        if (DialogUtils.findParents(this, StatusDialog.class).length == 0) return;

        // A null message covers both a failed check and the reset at the start of a manual check;
        // the warning uses the same 10000 display value as the other messages.
        if (message == null) {
            messageLabel.showMessage(CommonsCore.getText(UpdateTab.class, "NOT_AVAILABLE"),
                                               MessageLabel.warningIcon, 10000);
            return;
        }

        if (message instanceof UpdateMessage) {

            UpdateMessage updates = (UpdateMessage) message;

            // When no updates are offered, setListData is not called, so rows from an earlier
            // result stay in the table.
            if (updates.getUpdateCount() > 0) {
                messageLabel.showMessage(CommonsCore.getText(UpdateTab.class, "AVAILABLE"),
                                         updateIcon,
                                         10000);
                setListData(updates);
            }
            else {
                messageLabel.showMessage(CommonsCore.getText(UpdateTab.class, "LATEST"),
                                         MessageLabel.informationIcon,
                                         10000);
            }

        }

        else if (message instanceof ErrorMessage) {
            // Only the ERROR text reaches the user; the message contents go to the log at INFO
            // level, decoded with the charset name "ISO-8859-1".
            messageLabel.showMessage(CommonsCore.getText(UpdateTab.class, "ERROR"),
                                               MessageLabel.flashIcon, 10000);
            ErrorMessage errorMessage = (ErrorMessage) message;
            CommonsCore.logMessage(Level.INFO, errorMessage.getContents(String.valueOf(StandardCharsets.ISO_8859_1)));
        }
        
    }

    /** Formats the update information appropriately for insertion into table. */
    private void setListData(UpdateMessage updateMessage) {

        // Each element must be a Properties object; another element type makes the cast in the
        // loop throw ClassCastException.
        Vector vector = updateMessage.getUpdates();
        int updateCount = vector.size();
        // A new array replaces the previous rows entirely; the model sees it through the tableData
        // field.
        tableData = new Object[updateCount][tableColumns.length];

        final String homepageText = CommonsCore.getText(UpdateTab.class, "HOMEPAGE");
        final String downloadText = CommonsCore.getText(UpdateTab.class, "DOWNLOAD");
        final String buyText = CommonsCore.getText(UpdateTab.class, "BUY");

        for (int updateIndex = 0; updateIndex < updateCount; updateIndex ++) {

            Properties update = (Properties) vector.elementAt(updateIndex);

            // Missing keys show as "?". For example, with only APPLICATION=Foo set, the release
            // cell reads "Foo ? Build ?".
            String appName = update.getProperty("APPLICATION", "?");
            String appVersion = update.getProperty("VERSION", "?");
            String appBuild = update.getProperty("BUILD", "?");
            Date appDate = DateUtils.parseDateFromProperties(update);
            // Stays "?" when DateUtils finds no date in the properties.
            String appDateString = "?";
            if (appDate != null) {
                appDateString = (new SimpleDateFormat("yyyy-MM-dd")).format(appDate);
            }

            /* Determine the kind of update relative to the installed application ID. */
            String appID = update.getProperty("ID", "");
            // Compares the installed ID with the release's ID. Each known update constant maps to
            // a label, and any other value shows "?".
            int actionInt = ApplicationInfo.getUpdateType2(currentAppID, appID);
            String actionString = "?";
            if (actionInt == ApplicationInfo.UPDATE_MAJOR) actionString = "Major";
            else if (actionInt == ApplicationInfo.UPDATE_MINOR) actionString = "Java";
            else if (actionInt == ApplicationInfo.UPDATE_PATCH) actionString = "Minor";
            else if (actionInt == ApplicationInfo.UPDATE_BUILD) actionString = "Build";

            String appWWW = update.getProperty("HOMEPAGE");
            String appDownload = update.getProperty("DOWNLOAD_URL");
            // When the application can restart under Java Web Start, the JNLP download link is
            // preferred, falling back to the plain download URL when that key is absent.
            if (WebStartHelper.isRestartable()) {
                appDownload = update.getProperty("DOWNLOAD_URL_JNLP", appDownload);
            }
            // Any of these three link values is null when its key is absent from the properties.
            String appBuy = update.getProperty("SHOP_URL");

            // Each tooltip shows the same URL the link points to.
            String appWWWTooltip = appWWW;
            String appDownloadTooltip = appDownload;
            String appBuyTooltip = appBuy;

            // APPLICATION=Foo, VERSION=2.1, BUILD=345 gives "Foo 2.1 Build 345".
            tableData[updateIndex][0] = appName + " " + appVersion + " Build " + appBuild;
            tableData[updateIndex][1] = appDateString;
            tableData[updateIndex][2] = actionString;
            // Each link cell carries its display text, target URL and tooltip, drawn by the
            // hyperlink renderer.
            tableData[updateIndex][3] = new LocationEntry(homepageText, appWWW, appWWWTooltip);
            tableData[updateIndex][4] = new LocationEntry(downloadText, appDownload, appDownloadTooltip);
            tableData[updateIndex][5] = new LocationEntry(buyText, appBuy, appBuyTooltip);
        }

        ((AbstractTableModel) tableReleasesApp.getModel()).fireTableDataChanged();
        // Runs after the model has fired its change, so the layout and painting use the new row
        // count.
        tableReleasesApp.invalidate();
        tableReleasesApp.repaint();

    }

    /** Updates the "Last check" line. */
    private void updateLastCheck() {
        // Without a known check, both the label and the date text are blanked.
        if (lastCheck == null) {
            labelChecked_I18N.setVisible(false);
            labelLastCheckApp.setText("");
        }
        else {
            // Whole days from the last check to now decide the suffix: 0 gives TODAY, 1 gives
            // YESTERDAY, and 5 gives " (5 days ago)" after %days% is replaced.
            int daysAgo = DateUtils.daysBetween(lastCheck, new Date());
            String daysString;
            if (daysAgo == 0) {
                daysString = CommonsCore.getText(UpdateTab.class, "TODAY");
            }
            else if (daysAgo == 1) {
                daysString = CommonsCore.getText(UpdateTab.class, "YESTERDAY");
            }
            else {
                daysString = " " + CommonsCore.getText(UpdateTab.class, "DAYS_AGO")
                                      .replaceAll("(%days%)", String.valueOf(daysAgo));
            }
            labelChecked_I18N.setVisible(true);
            // Three spaces separate the formatted date from the day suffix.
            labelLastCheckApp.setText(DATE_FORMAT.format(lastCheck) + "   " + daysString);
        }
    }

    /* accessors */

    public JButton getButtonCheck() {
        return buttonCheck_I18N;
    }

    /* configuring of the panel */

    /** Restores the last check date and the state of the table, the "Auto-Check" checkbox and the frequency combo box. */
    public void configureUnit(String suffix, Configuration configuration) {
        // Component state is restored under keys combined from the suffix and each widget's name.
        ComponentStateUtils.restoreTable(suffix, configuration, tableReleasesApp, "tableReleasesApp");
        ComponentStateUtils.restoreCheckBox(suffix, configuration, checkBoxUpdateApp_I18N, "checkBoxUpdateApp");
        ComponentStateUtils.restoreComboBoxIndex(suffix, configuration, comboBoxUpdateApp_I18N, "comboBoxUpdateApp");
        try {
            // Only the day is stored, so a restored check counts from midnight of that day. A
            // missing or empty value fails to parse and leaves lastCheck null, without refreshing
            // the label.
            lastCheck = (new SimpleDateFormat("yyyy-MM-dd")).parse(configuration.getObject(suffix + ":" + CONFIG_LAST_CHECK, String.class));
            updateLastCheck();
        }
        catch (Exception ex) { lastCheck = null; }
    }

    /** Stores the last check date and the state of the table, the "Auto-Check" checkbox and the frequency combo box. */
    public void storeUnit(String suffix, Configuration configuration) {
        ComponentStateUtils.saveTable(suffix, configuration, tableReleasesApp, "tableReleasesApp");
        ComponentStateUtils.saveCheckBox(suffix, configuration, checkBoxUpdateApp_I18N, "checkBoxUpdateApp");
        ComponentStateUtils.saveComboBoxIndex(suffix, configuration, comboBoxUpdateApp_I18N, "comboBoxUpdateApp");
        // A null date is written as an empty string, which configureUnit cannot parse and so
        // restores as null.
        if (lastCheck != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            configuration.setObject(suffix + ":" + CONFIG_LAST_CHECK, format.format(lastCheck));
        }
        else {
            configuration.setObject(suffix + ":" + CONFIG_LAST_CHECK, "");
        }
    }

    public void unitRegistered(Workspace workspace, String specificID) {
    }

    public void unitUnregistered(Workspace workspace, String specificID) {
    }

    /** Lists the result of a check that ended while the tab was in no dialog. */
    public void setDialog(StatusDialog dialog) {
        // Only a kept result is listed; without one the table stays as it is.
        if (message != null) updateList();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        JPanel panel3 = new JPanel();
        JScrollPane scrollPane2 = new JScrollPane();
        tableReleasesApp = new JTable();
        JPanel panel4 = new JPanel();
        checkBoxUpdateApp_I18N = new JCheckBox();
        comboBoxUpdateApp_I18N = new JComboBox<String>();
        labelChecked_I18N = new JLabel();
        labelLastCheckApp = new JLabel();
        JPanel panel6 = new JPanel();
        messageLabel = new MessageLabel();
        buttonCheck_I18N = new JButton();

        setName("this"); // NOI18N
        setLayout(new BorderLayout());

        panel3.setName("panel3"); // NOI18N
        // One column and three rows: the table fills the space, then the auto-check row, then the
        // message and button row.
        panel3.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},
                                                         {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)panel3.getLayout()).setVGap(5);

        scrollPane2.setName("scrollPane2"); // NOI18N

        // Placeholder model for the builder; the constructor replaces it with the model backed by
        // tableData.
        tableReleasesApp.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {{null, null, null, null, null, null}},
                                                                          new String [] {"Release", "Date", "Update", "Download", "Homepage", "Buy"}));
        // Rows cannot be selected; the cells only display values and links.
        tableReleasesApp.setRowSelectionAllowed(false);
        tableReleasesApp.setName("tableReleasesApp"); // NOI18N
        scrollPane2.setViewportView(tableReleasesApp);

        panel3.add(scrollPane2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        panel4.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 0, 5)));
        panel4.setName("panel4"); // NOI18N
        // Checkbox, combo box, "Checked:" label and date text, separated by gaps of 5, 10 and 5,
        // with the date text taking the remaining width.
        panel4.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                         {TableLayout.PREFERRED}}));
        ((TableLayout)panel4.getLayout()).setVGap(5);

        checkBoxUpdateApp_I18N.setText("Auto-check"); // NOI18N
        // Auto-check starts ticked; configureUnit may restore another state.
        checkBoxUpdateApp_I18N.setSelected(true);
        checkBoxUpdateApp_I18N.setSelectedIcon(null);
        checkBoxUpdateApp_I18N.setName("checkBoxUpdateApp_I18N"); // NOI18N
        panel4.add(checkBoxUpdateApp_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        comboBoxUpdateApp_I18N.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"On every start", "Daily", "Weekly", "Monthly"}));
        comboBoxUpdateApp_I18N.setSelectedIndex(3);
        comboBoxUpdateApp_I18N.setName("comboBoxUpdateApp_I18N"); // NOI18N
        panel4.add(comboBoxUpdateApp_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        labelChecked_I18N.setText("Checked:"); // NOI18N
        labelChecked_I18N.setName("labelChecked_I18N"); // NOI18N
        panel4.add(labelChecked_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

        labelLastCheckApp.setText("Saturday, April 26th 2008  (3 days ago)"); // NOI18N
        labelLastCheckApp.setName("labelLastCheckApp"); // NOI18N
        panel4.add(labelLastCheckApp, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));

        panel3.add(panel4, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        panel6.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 5, 5, 5)));
        panel6.setName("panel6"); // NOI18N
        // The message label takes the free width between the 5-wide margins, and the button keeps
        // its preferred width.
        panel6.setLayout(new TableLayout(new double[][] {{5, TableLayout.FILL, TableLayout.PREFERRED, 5},
                                                         {TableLayout.FILL}}));

        messageLabel.setName("messageLabel"); // NOI18N
        panel6.add(messageLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        buttonCheck_I18N.setText("Check Now"); // NOI18N
        buttonCheck_I18N.setName("buttonCheck_I18N"); // NOI18N
        panel6.add(buttonCheck_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        panel3.add(panel6, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

        add(panel3, BorderLayout.CENTER);
    }//GEN-END:initComponents

    /** Starts a manual update check, or cancels the one running. */
    public void actionPerformed(ActionEvent e) {
        // The whole handler is deferred onto the event dispatch thread, even when the event
        // already arrived on it.
        SwingUtilities.invokeLater(new Runnable() {
        public void run() {

        if ((e.getSource() == buttonCheck_I18N)) {

            Container[] parents = DialogUtils.findParents(UpdateTab.this, StatusDialog.class);
            // A click outside a StatusDialog does nothing, because the dialog is needed to disable
            // and re-enable it around the check.
            if (parents.length == 0) return;
            StatusDialog dialog = (StatusDialog) parents[0];

            // A second click during a running check interrupts the worker, restores the controls
            // and clears requester, so the next click starts a fresh check.
            if (requester != null) {

                try {
                    requester.interrupt();
                    buttonCheck_I18N.setText(CommonsCore.getText(UpdateTab.class, "CHECK_NOW"));
                    comboBoxUpdateApp_I18N.setEnabled(true);
                    checkBoxUpdateApp_I18N.setEnabled(true);
                    dialog.setEnabled();
                    messageLabel.setMessageText("");
                    requester = null;
                }
                catch (Exception ex) {
                }

            }
            else {

                // The frequency controls and the dialog stay disabled until the worker finishes or
                // the check is cancelled.
                comboBoxUpdateApp_I18N.setEnabled(false);
                checkBoxUpdateApp_I18N.setEnabled(false);
                dialog.setDisabled(true);

                // remove any pending auto-check when doing a manual one
                if (cronManager != null) {
                    try {
                        // Every scheduled job wrapping an UpdateChecker is removed, so a pending
                        // auto-check does not run beside the manual one.
                        String[] names = cronManager.getTaskNames();
                        for (int i = 0; i < names.length; i ++) {
                            ScheduledJob scheduledTask = cronManager.getTask(names[i]);
                            Object task = scheduledTask.getTask();
                            if (task instanceof UpdateChecker) cronManager.removeTask(scheduledTask);
                        }
                    }
                    catch (Exception ex) { /* should not happen */ }
                }

                // Clearing the message makes updateList show the unavailable warning, which the
                // retrieving text below then replaces.
                message = null;
                updateList();
                String retrieving = CommonsCore.getText(UpdateTab.class, "RETRIEVING");
                messageLabel.setMessageText(retrieving, MessageLabel.gearIcon);

                // construct runs the UpdateChecker on the worker, and the checker reports through
                // updatesAvailable on this tab. Any exception is swallowed, and construct returns
                // null.
                requester = new BackgroundWorker(1) {
                    public Object construct() {

                        try {
                            new UpdateChecker(updateURL, UpdateTab.this, maxwait, retries, penalty).run();
                        }
                        catch (Exception ex) {
                            // ignored
                        }

                        return null;

                    }
                    // Restores the controls and clears requester. The message label keeps whatever
                    // updatesAvailable last showed.
                    public void finished() {
                        try {
                            buttonCheck_I18N.setText(CommonsCore.getText(UpdateTab.class, "CHECK_NOW"));
                            comboBoxUpdateApp_I18N.setEnabled(true);
                            checkBoxUpdateApp_I18N.setEnabled(true);
                            dialog.setEnabled();
                        }
                        catch (Exception ex) { }
                        requester = null;
                    }
                };

                requester.start();

            }

        }

        }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    JCheckBox checkBoxUpdateApp_I18N;
    /**
     * Its item order must stay aligned with the interval array in scheduleCheck.
     */
    JComboBox comboBoxUpdateApp_I18N;
    JButton buttonCheck_I18N;
    private MessageLabel messageLabel;
    private JLabel labelChecked_I18N;
    private JLabel labelLastCheckApp;
    private JTable tableReleasesApp;
    // End of variables declaration//GEN-END:variables

}
