/*
 * Modal Swing dialog for editing a working list of database connection definitions. The left side
 * holds the list and its toolbar; the right side holds a name field, a DBMS combo, and tabs with a
 * connector-specific panel plus shared expert settings. setConnections copies the caller's
 * connections into the vector the list shows, and getConnections returns that same vector after
 * execute reports the pressed button. On a selection change, valueChanged writes the fields into
 * the previously current connection through saveConfiguration, then loads the new one through
 * updateDataArea, which reuses one cached panel per connector class name. Field edits run
 * checkForErrors, which chains updateComponents, updateErrorMessage and updateButtons;
 * setDatabaseManager must come first, because copying, adding and importing pass the manager to
 * each new DatabaseConnection, and updateButtons queries it.
 */
package com.lf.commons.dialog;

import com.jgoodies.forms.factories.Borders;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;
import com.lf.commons.db.sqlserver.SQLServerConnector;
import com.lf.commons.dialog.db.JavaDBEmbeddedPanel;
import com.lf.commons.dialog.db.MySQLPanel;
import com.lf.commons.dialog.db.OraclePanel;
import com.lf.commons.dialog.db.PostgreSQLPanel;
import com.lf.commons.dialog.db.SQLServerPanel;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.license.EventHandler;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.combo.DatabaseDriverComboBox;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * The dialog registers itself as the action, document and list-selection listener of its own
 * components, so a single instance receives every button click, every text change in the seconds
 * fields and every list selection change.
 */
public class DatabaseConnectionDialog extends JDialog implements ConfigurableUnit
                                                               , ActionListener
                                                               , DocumentListener
                                                               , ListSelectionListener {

    // Constants
    public static final int      BUTTON_OK      = 1;
    /**
     * Exit codes kept in exitButton and returned by execute and getExitButton. setVisible(true)
     * resets the value to BUTTON_CANCEL on each show, so closing without pressing a button reports
     * a cancel.
     */
    public static final int      BUTTON_CONNECT = 2;
    public static final int      BUTTON_CANCEL  = 3;
    /**
     * init uses the string form of this resource URL as the key when it requests the window icon
     * from IconCache.
     */
    public static       URL      ICON_DB        = DatabaseConnectionDialog.class.getResource ("/com/lf/commons/resource/data_16.png");
    public static       URL      ICON_CHECK     = DatabaseConnectionDialog.class.getResource ("/com/lf/commons/resource/data_connection_16.png");

    // Members
    protected DatabaseManager            dbManager        = null;
    /**
     * Handed to DatabaseConnection.isValid in updateButtons; when a single connection is selected,
     * that result decides whether Connect is enabled.
     */
    protected EventHandler               licenseChecker   = null;
    /**
     * The panel currently shown in the Database tab. updateDataArea sets it, and reset and
     * updateDataArea clear it. saveConfiguration copies its configuration into currentConnection.
     */
    protected DatabaseConnectionPanel    currentPanel     = null;
    /**
     * The connection that receives the field values when saveConfiguration runs. valueChanged sets
     * it only for a single selection and sets it to null otherwise, so edits with zero or several
     * selected rows are not written anywhere.
     */
    protected DatabaseConnection         currentConnection= null;
    /**
     * Maps a connector class name to its DatabaseConnectionPanel. getConnectionPanel fills it
     * lazily, and each panel is reused every time a connection of that type is selected.
     */
    protected Hashtable                  cachePanels      = null;
    /**
     * The working list the JList displays and the dialog edits. It holds DatabaseConnection
     * objects. Sorting reorders it in place, and setConnections replaces it with a fresh copy.
     */
    protected Vector                     connections      = null;
    protected String                     helpID           = null;
    /**
     * Starts as BUTTON_CANCEL and is reset to it each time the dialog is shown.
     */
    protected int                        exitButton       = BUTTON_CANCEL;
    /**
     * The check button stays disabled while this is null; updateButtons tests it on every refresh.
     */
    protected DockingManager             dockingManager   = null;
    /**
     * Non-null only while the dialog is visible; setVisible adds and removes it as a pair.
     */
    protected HierarchyBoundsListener    resizeListener   = null;
    /**
     * Set by setPasswordFocus. When present, the next show focuses its component instead of the OK
     * button, and addConnection, copyConnection and loadConnection skip their own focus request on
     * the name field.
     */
    protected FocusRequester             focusRequester   = null;
    /**
     * updateButtons keeps the check button disabled whenever this is non-null.
     */
    protected BackgroundTask             checker          = null;

    /**
     * Every key declared here is read back through CommonsCore.getText with this class.
     * MESSAGE_CHECK_OK contains a %name% placeholder that a caller has to replace.
     */
    @Translations(entries={
      @TranslationEntry(key="TITLE" , value="Database Connection Dialog")
    , @TranslationEntry(key="MESSAGE_INITIAL" , value="You are ready to create a new connection now")
    , @TranslationEntry(key="NAME_INITIAL" , value="New connection")
    , @TranslationEntry(key="TOOLTIP_CHECK_OK",value="Click here to check the selected connection")
    , @TranslationEntry(key="TOOLTIP_CHECK_NOT_AVAILABLE", value="Sorry, the DBMS type is not available")
    , @TranslationEntry(key="MESSAGE_CHECK_OK",value="Connection %name% is OK")
    , @TranslationEntry(key="MESSAGE_CHECK_CANCELLED",value="Connection check has been cancelled")
    , @TranslationEntry(key="MESSAGE_CHECK_FAILED",value="Sorry, the connection could not be established")
    , @TranslationEntry(key="TAB_SERVER",value="Server")
    , @TranslationEntry(key="TAB_EXPERT",value="Expert")
    , @TranslationEntry(key="BORDER_VIRTUAL",value="Virtual Networks")
    , @TranslationEntry(key="BORDER_MISC",value="Miscellaneous")
    , @TranslationEntry(key="INVALID_NOT_AVAILABLE",value="Connection driver is not available")
    , @TranslationEntry(key="INVALID_NOT_SUPPORTED",value="Connection type is not supported")
    , @TranslationEntry(key="INVALID_CONNECTION",value="Connection is invalid")
    , @TranslationEntry(key="DBCONN_XML_SUFFIX",value="Database Connection XML File")
    , @TranslationEntry(key="DIALOG_TITLE_TARGET",value="Please choose a target file")
    , @TranslationEntry(key="MESSAGE_STORE_OK",value="Database connection successfully stored")
    , @TranslationEntry(key="MESSAGE_STORE_FAILED",value="Error: database connection could not be stored!")
    , @TranslationEntry(key="MESSAGE_LOAD_OK",value="Database connection successfully imported")
    , @TranslationEntry(key="MESSAGE_LOAD_FAILED",value="Error: database connection could not be imported!")
    , @TranslationEntry(key="MESSAGE_LOAD_EXISTS",value="Database connection already exists")
    })
    public DatabaseConnectionDialog() throws InstantiationException {
        // Usable only when java.beans reports design time. At runtime this constructor throws, so
        // real callers must use one of the constructors that takes an owner.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        } //bend

        // At design time only the component tree is built. init is never reached, so no listeners,
        // translations or registration are set up.
        initComponents();
    } //DatabaseConnectionDialog

    public DatabaseConnectionDialog(Frame frame) {
        // The call to super must be the first statement, so the null check on the owner can only
        // happen after the dialog has already been attached to it.
        super(frame);
        if (frame==null) {
            throw new NullPointerException("Frame owner must not be null");
        } //fi
        // Because the dialog is modal, setVisible(true) blocks until the dialog is hidden; execute
        // depends on this to read exitButton afterwards.
        super.setModal(true);

        initComponents();

        // In a design-time context, this returns before init, which would register the dialog with
        // CommonsCore and load translated texts.
        if (Beans.isDesignTime()) {
            return;
        } //fi

        // Initialization code
        init();
    } //DatabaseConnectionDialog

    /**
     * Same sequence as the Frame constructor, with a Dialog as the owner.
     */
    public DatabaseConnectionDialog(Dialog dialog) {
        super(dialog);
        if (dialog==null) {
            throw new NullPointerException("Dialog owner must not be null");
        } //fi
        super.setModal(true);

        initComponents();

        if (Beans.isDesignTime()) {
            return;
        } //fi

        // Initialization code
        init();
    } //DatabaseConnectionDialog

    /**
     * Runs once per runtime instance after initComponents has built all components. It relabels
     * components in the current language, creates the empty caches, wires the listeners, and
     * finally refreshes the component, button and data-area states for an empty list.
     */
    private void init() {
        CommonsCore.registerObject(this,DatabaseConnectionDialog.class);

        // Set sub-titles of tabs according to current language
        tabbedPaneData.setTitleAt (0,CommonsCore.getText(getClass(),"TAB_SERVER"));
        tabbedPaneData.setTitleAt (1,CommonsCore.getText(getClass(),"TAB_EXPERT"));

        // Set border titles according to current language
        LocaleUtils.setBorderTitle(panelVirtual_I18N,CommonsCore.getText(getClass(),"BORDER_VIRTUAL"));
        LocaleUtils.setBorderTitle(panelMisc        ,CommonsCore.getText(getClass(),"BORDER_MISC"));

        super.setTitle   (CommonsCore.getText(DatabaseConnectionDialog.class,"TITLE"));
        // The icon comes from IconCache keyed by the resource URL string and is cast to ImageIcon
        // to obtain its Image.
        super.setIconImage((((ImageIcon)IconCache.getInstance().request(ICON_DB.toString())).getImage()));
        // Both start empty; setConnections later replaces connections with a copy of the caller's
        // list.
        cachePanels = new Hashtable(0);
        connections = new Vector(0);

        // Every toolbar and dialog button reports to actionPerformed. Each carries the action
        // command set in initComponents, such as add, remove or clone, which tells the buttons
        // apart.
        buttonAdd_I18N.addActionListener(this);
        buttonRemove_I18N.addActionListener(this);
        buttonClone_I18N.addActionListener(this);
        buttonLoad_I18N.addActionListener(this);
        buttonStore_I18N.addActionListener(this);
        buttonUp_I18N.addActionListener(this);
        buttonDown_I18N.addActionListener(this);
        buttonCheck_I18N.addActionListener(this);
        buttonOK_I18N.addActionListener(this);
        buttonConnect_I18N.addActionListener(this);
        buttonCancel_I18N.addActionListener(this);
        buttonHelp.addActionListener(this);
        // The renderer receives the dialog so it can read the dialog's state while painting each
        // entry.
        listConnections_I18N.setCellRenderer(new DatabaseConnectionDialogRenderer(this));
        listConnections_I18N.addListSelectionListener(this);
        // Key filters go on both seconds fields. updateButtons still parses their text and treats
        // anything that does not parse as invalid.
        GuiUtils.installKeyFilter(textFieldMaxWait_I18N,false);
        GuiUtils.installKeyFilter(textFieldKeepAlive_I18N,false);
        // These checkboxes fire actionPerformed, which lets the handler re-enable the dependent
        // seconds fields and radio buttons.
        checkBoxMaxWait_I18N.addActionListener(this);
        checkBoxAutoReconnect_I18N.addActionListener(this);
        checkBoxKeepAlive_I18N.addActionListener(this);
        // Typing in either seconds field reaches changedUpdate, and through it checkForErrors, so
        // the OK button reacts immediately to an empty or zero value.
        textFieldMaxWait_I18N.getDocument().addDocumentListener(this);
        textFieldKeepAlive_I18N.getDocument().addDocumentListener(this);
        // The name field and DBMS combo stay disabled until a selection, an added connection or
        // updateDataArea enables them.
        textFieldName_I18N.setEnabled(false);
        comboBoxConnectorDefs_I18N.setEnabled(false);
        // The Expert tab stays empty until updateDataArea finds a panel for the selected
        // connection and puts panelExpert back.
        tabExpert.setViewportView(null);

        // Refreshes the list (sorted) or the components (unsorted) after the name was edited
        final Runnable runnable = () -> {
            if ( toggleButtonSort_I18N.isSelected() ) {
                // The selection is captured before updateList, because setListData drops the
                // selection; with two rows selected, both are reselected by value afterwards.
                final Object[] objects = listConnections_I18N.getSelectedValues();
                updateList();
                // Keep selection, if there has been one
                if ( objects != null && objects.length >= 1 ) {
                    // GuiUtils.selectListItems receives the working vector together with the
                    // captured objects so it can find their new positions after sorting.
                    GuiUtils.selectListItems(listConnections_I18N , connections , objects);
                } //fi
            } else {
                // Deferred with invokeLater, so the refresh sees the state after the current focus
                // or key event has been processed.
                SwingUtilities.invokeLater(() -> {
                    updateComponents();
                    updateErrorMessage();
                    updateButtons();
                });
            } //fi
        };
        // The runnable goes to the focus listener on the name field. The document listener
        // receives only the dialog.
        textFieldName_I18N.addFocusListener(new DatabaseConnectionNameFocusListener(this, runnable));
        textFieldName_I18N.getDocument().addDocumentListener(new DatabaseConnectionNameDocumentListener(this));
        GuiUtils.bindKeyToRunnable(runnable, new JTextComponent[0]);
        // Clear-on-focus behaviour is attached to the name field and both seconds fields.
        GuiUtils.addClearOnFocusListener(textFieldName_I18N);
        GuiUtils.addClearOnFocusListener(textFieldMaxWait_I18N);
        GuiUtils.addClearOnFocusListener(textFieldKeepAlive_I18N);
        toggleButtonSort_I18N.addActionListener(this);
        // Delete on the focused list sends the remove button's action command to actionPerformed,
        // the same path a click on the remove button takes.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE , 0 );
        listConnections_I18N.registerKeyboardAction(this,buttonRemove_I18N.getActionCommand(),keyStroke,JComponent.WHEN_FOCUSED);

        // Configure the memory panel of the status bar and remove its button
        final MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        memoryMonitor.setCancelThreshold(100);
        // The memory panel's GC button is removed from whatever container currently holds it,
        // leaving the rest of the memory monitor in the status bar.
        memoryMonitor.getGcButton().getParent().remove(memoryMonitor.getGcButton());

        // Adapt display according to current selection
        updateComponents();
        updateButtons();
        updateDataArea();
    } //init

    /**
     * On garbage collection, empties the panel cache and the working vector after the superclass
     * finalizer has run. The null checks cover the design-time instance, where init never created
     * them.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (cachePanels != null) {
            cachePanels.clear();
        } //fi
        if (connections != null) {
            connections.removeAllElements();
        } //fi
    } //finalize

    // Sets the Database Manager to get access to all DB definitions.
    // Must be called before the dialog is used.
    public void setDatabaseManager(DatabaseManager dbManager) {
        // The same manager is passed to the DBMS combo so it can list driver definitions. It is
        // also given to every DatabaseConnection that setConnections, addConnection,
        // copyConnection and loadConnection create.
        this.dbManager = dbManager;
        comboBoxConnectorDefs_I18N.setManager(this.dbManager);
    } //setDatabaseManager

    // Sets the Event Handler for license checks
    public void setLicenseChecker(EventHandler licenseChecker) {
        // Only read by updateButtons, which passes it to isValid for a single selected connection.
        this.licenseChecker = licenseChecker;
    } //setLicenseChecker

    // Sets a given keycode so that the user can close the dialog with it
    public void allowEscapeOnKeyStroke(int keyCode) {
        // The key is bound on the root pane for the whole focused window and reaches
        // actionPerformed with this dialog as the listener. Window closing is routed to
        // DatabaseConnectionDialogCloseListener rather than to a default hide.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke( keyCode, 0 );
        super.getRootPane().registerKeyboardAction ( this , keyStroke , JComponent.WHEN_IN_FOCUSED_WINDOW );
        super.setDefaultCloseOperation  ( DO_NOTHING_ON_CLOSE );
        super.addWindowListener(new DatabaseConnectionDialogCloseListener(this));
    } //allowEscapeOnKeyStroke

    /**
     * Restores the window state, the divider and the sort toggle under the given prefix. The keys
     * this, splitPane and toggleButtonSort must match those written by storeUnit. updateButtons
     * follows because the restored sort state decides whether Up and Down may be enabled.
     */
    @Override
    public void configureUnit(String prefix,Configuration cache) {
        ComponentStateUtils.restoreState(prefix, cache, this, "this");
        ComponentStateUtils.restoreSplitPane(prefix, cache, splitPane, "splitPane");
        ComponentStateUtils.restoreToggleButton(prefix, cache, toggleButtonSort_I18N, "toggleButtonSort");
        updateButtons();
    } //configureUnit

    @Override
    public void storeUnit(String prefix,Configuration cache) {
        // Writes the same three states under the same keys that configureUnit reads.
        ComponentStateUtils.saveState(prefix, cache, this, "this");
        ComponentStateUtils.saveSplitPane(prefix, cache, splitPane, "splitPane");
        ComponentStateUtils.saveToggleButton(prefix, cache, toggleButtonSort_I18N, "toggleButtonSort");
    } //storeUnit

    /**
     * Registration with a workspace needs no extra work for this dialog; both callbacks are empty.
     */
    @Override
    public void unitRegistered(Workspace workspace, String prefix) {}
    @Override
    public void unitUnregistered(Workspace workspace, String prefix) {}

    // Sets the internal GUID of the help screen for this dialog
    public void setHelpID(String helpID) {
        // The help button is enabled only while an ID is set; initComponents starts it disabled,
        // and passing null disables it again.
        this.helpID = helpID;
        buttonHelp.setEnabled(this.helpID!=null);
    } //setHelpID

    // Updates the enabled and error states of the components
    protected void updateComponents() {
        // Update read-only states
        final boolean maxWaitSelected = checkBoxMaxWait_I18N.isSelected();
        textFieldMaxWait_I18N.setEnabled(maxWaitSelected);
        final boolean keepAliveSelected = checkBoxKeepAlive_I18N.isSelected();
        textFieldKeepAlive_I18N.setEnabled(keepAliveSelected);
        radioButtonPing_I18N.setEnabled(keepAliveSelected);
        radioButtonQuery_I18N.setEnabled(keepAliveSelected);

        // Update error state
        final boolean nameUnique = currentConnection==null || currentConnection.checkUniqueName(connections);
        GuiUtils.setFieldErrorState(textFieldName_I18N       ,!nameUnique);
        // Only an empty field is marked here. Text such as 0 or abc is not marked, although
        // updateButtons rejects it for OK.
        GuiUtils.setFieldErrorState(textFieldMaxWait_I18N    ,textFieldMaxWait_I18N   .getText().isEmpty());
        GuiUtils.setFieldErrorState(textFieldKeepAlive_I18N  ,textFieldKeepAlive_I18N .getText().isEmpty());
        // The list is invalidated and repainted so the renderer can redraw entries whose names or
        // states changed.
        listConnections_I18N.invalidate();
        listConnections_I18N.repaint();
        // The status message is computed on a later event-thread turn, after the current change
        // has settled.
        SwingUtilities.invokeLater(() -> updateErrorMessage());
    } //updateComponents

    // Show a decent error message concerning invalid selected connection
    protected void updateErrorMessage() {
        // The current status text is read so that the same warning is not posted twice.
        String errorMessage = null;
        final String message = statusBar.getMessage();

        // Show error message, if only one connection is selected and
        // this connection is not usable.
        final Object[] objects = listConnections_I18N.getSelectedValues();
        // Only a single selection is judged; with zero or several rows selected, the status bar is
        // left as it is.
        if (objects.length == 1) {
            final DatabaseConnection dbConnection = (DatabaseConnection)objects[0];
            // The driver is taken from the DBMS combo, not from the connection. A combo with no
            // driver selected gives INVALID_CONNECTION; a driver combined with an unavailable
            // connection gives INVALID_NOT_AVAILABLE.
            final DatabaseDriverDef driverDef = comboBoxConnectorDefs_I18N.getSelectedDriver();
            // Check if the selected DBMS is usable at all
            if (driverDef!=null) {
                if (!dbConnection.isAvailable()) {
                    errorMessage = CommonsCore.getText(getClass(),"INVALID_NOT_AVAILABLE");
                } //fi
            } else {
                errorMessage = CommonsCore.getText(getClass(),"INVALID_CONNECTION");
            } //fi

            // If there is some error message, display it
            if (errorMessage!=null) {
                // Reposting an identical text would restart its display period, so a warning
                // already shown is not posted again.
                if (message==null || !message.equals(errorMessage)) {
                    statusBar.showMessage(errorMessage,MessageLabel.warningIcon,15000);
                } //fi
            } //fi
        } //fi
    } //updateErrorMessage

    // Adapts the buttons according to the user interface
    protected void updateButtons() {
        // Check if the wait time is greater than 0
        int maxWait = -1;
        try {
            maxWait = Integer.parseInt(textFieldMaxWait_I18N.getText());
        } catch (Exception ex) {
            // Empty block
        } //yrt
        final boolean waittime_OK   = maxWait >= 1;

        // Check if the keep-alive interval is greater than 0
        int keepalive = -1;
        try {
            keepalive = Integer.parseInt(textFieldKeepAlive_I18N.getText());
        } catch (Exception ex) {
            // Empty block
        } //yrt
        final boolean keepalive_OK   = keepalive >= 1;

        // Enable items according to current selection
        final Object[] objects      = listConnections_I18N.getSelectedValues();
        final boolean sorting       = toggleButtonSort_I18N.isSelected();
        // selectionSize holds the size of the whole list. With three connections and index 2
        // selected, not_last is 2 < 2, which is false, so Down is disabled; index 0 makes
        // not_first false and disables Up.
        final int selectionSize     = connections.size();
        final boolean not_first     = listConnections_I18N.getSelectedIndex() >= 1;
        final boolean not_last      = listConnections_I18N.getSelectedIndex() < selectionSize - 1;
        boolean usable              = false;
        boolean connect             = false;
        // usable and connect are worked out only for a single selection. isValid returning null
        // means the connection passed validation against all of the manager's connections.
        if (objects.length==1) {
            final DatabaseConnection dbConnection = (DatabaseConnection)objects[0];
            usable = dbConnection.isAvailable();
            connect = dbConnection.isValid(dbManager.getAllDatabaseConnectionsVector(),licenseChecker)==null;
        } //fi
        // Counts the connectors the manager reports for every selected connection's ID.
        // AtomicInteger serves as a mutable counter the lambdas can update. If two rows are
        // selected and one has a single connector, the count is 1 and Remove is disabled.
        final AtomicInteger count     = new AtomicInteger();
        Arrays.stream(objects).forEach(object -> {
                                       final DatabaseConnection dbConnection = (DatabaseConnection)object;
                                       Arrays.stream(dbManager.getConnectors(dbConnection.getID(""))).forEach(connector -> count.getAndIncrement());
                                       });
        // Removal requires at least one selected row and no connectors on any of them.
        buttonRemove_I18N    .setEnabled(objects.length >= 1 && count.get() == 0);
        buttonClone_I18N     .setEnabled(objects.length==1);
        // Import needs no selection, so it stays enabled.
        buttonLoad_I18N      .setEnabled(true);
        buttonStore_I18N     .setEnabled(objects.length==1);
        // Manual moves make sense only with sorting off, because sorting would reorder the list
        // again.
        buttonUp_I18N        .setEnabled(objects.length==1 && !sorting && not_first);
        buttonDown_I18N      .setEnabled(objects.length==1 && !sorting && not_last);
        // Check requires a docking manager and no running check (checker is set while one runs).
        buttonCheck_I18N     .setEnabled(objects.length==1 && usable && dockingManager!=null && checker==null);
        // With one unusable connection selected, the tooltip explains why Check is disabled;
        // otherwise it carries the normal hint.
        String tooltip = CommonsCore.getText(DatabaseConnectionDialog.class,"TOOLTIP_CHECK_OK");
        if (objects.length==1 && !usable) {
            tooltip = CommonsCore.getText(DatabaseConnectionDialog.class,"TOOLTIP_CHECK_NOT_AVAILABLE");
        } //fi
        buttonCheck_I18N.setToolTipText(tooltip);

        // Check for uniqueness: not unique names are not allowed
        final boolean nameUnique = currentConnection==null || currentConnection.checkUniqueName(connections);

        // Block OK if the entered values are invalid
        buttonOK_I18N        .setEnabled(keepalive_OK && waittime_OK && nameUnique);
        buttonConnect_I18N   .setEnabled(objects.length >= 1 && usable && connect && nameUnique);
    } //updateButtons

    // Updates the data area to display currently selected data
    protected void updateDataArea() {
        // Remove old panel if existing
        if (currentPanel!=null) {
            tabDatabase.setViewportView(null);
            currentPanel = null;
        } //fi
        tabExpert.setViewportView(null);

        // Create new panel if needed
        DatabaseConnectionPanel thePanel      = null;
        DatabaseConnection      dbConnection  = null;
        // A panel is looked up only for a single selection and a connection that has a connector
        // type. A type with no panel also leaves both tabs empty.
        Object[]                objects       = listConnections_I18N.getSelectedValues();
        if (objects.length==1) {
            // Get type of selected list entry
            dbConnection                      = (DatabaseConnection)objects[0];
            String type                       = null;

            // Skip empty entries
            if ( dbConnection!=null ) {
                // The connector type is a class name that getConnectionPanel matches against the
                // known connector classes.
                type = dbConnection.getConnectorType(null);
                if (type!=null) {
                    thePanel = getConnectionPanel(type);
                } //fi
            } //fi
        } //fi

        // Initialize panel if a suitable one is found
        if (thePanel!=null) {
            // Initialize panel
            tabDatabase.setViewportView(thePanel.getComponent());
            currentPanel = thePanel;
            tabExpert.setViewportView(panelExpert);

            // Set configuration on panel
            final Configuration cache        = dbConnection.getCache();
            thePanel.setConfiguration(cache);
            final boolean    readOnly          = dbConnection.isReadOnly         (true );
            final boolean    exprt_max_wait    = dbConnection.getMaxWait         (false);
            final int        exprt_max_time    = dbConnection.getMaxWaitSeconds  (60   );
            final boolean    exprt_recon       = dbConnection.getAutoReconnect   (false);
            final boolean    exprt_keep        = dbConnection.getKeepAlive       (false);
            final int        exprt_keep_sec    = dbConnection.getKeepAliveSeconds(60   );
            final boolean    exprt_keep_ping   = dbConnection.getKeepAlivePing   (false);
            final boolean    exprt_keep_query  = dbConnection.getKeepAliveQuery  (false);
            // When neither Ping nor Query is stored, Ping is chosen. For example, ping=false and
            // query=false make the default true and select the Ping radio button.
            final boolean    exprt_keep_default= !exprt_keep_ping && !exprt_keep_query;
            final boolean    exprt_display     = dbConnection.getDisplayBefore   (false);

            // Set expert panel
            checkBoxMaxWait_I18N      .setSelected(exprt_max_wait);
            textFieldMaxWait_I18N     .setText    (String.valueOf(exprt_max_time));
            checkBoxAutoReconnect_I18N.setSelected(exprt_recon);
            checkBoxKeepAlive_I18N    .setSelected(exprt_keep);
            textFieldKeepAlive_I18N   .setText    (String.valueOf(exprt_keep_sec));
            radioButtonPing_I18N      .setSelected(exprt_keep_ping||exprt_keep_default);
            radioButtonQuery_I18N     .setSelected(exprt_keep_query);
            checkBoxDisplay_I18N      .setSelected(exprt_display);

            // Enable name and DBMS selection
            textFieldName_I18N                       .setEnabled (true);
            comboBoxConnectorDefs_I18N               .setEnabled (true);

            // Set read-only mode
            currentPanel.setReadOnly(readOnly);

            // User interface related
            GuiUtils.setEnabledRecursive(panelExpert, !readOnly);
            // updateComponents runs only for editable connections, because it would re-enable
            // seconds fields and radio buttons that setEnabledRecursive has just disabled for a
            // read-only one.
            if (!readOnly) {
                updateComponents();
                if (currentPanel!=null) {
                    currentPanel.updateFinally();
                } //fi
            } //fi
        } else {
            // The name field and DBMS combo are enabled here even when nothing, several rows or a
            // connection without a panel is selected.
            textFieldName_I18N                       .setEnabled (true);
            comboBoxConnectorDefs_I18N               .setEnabled (true);
        } //fi

        // The tabbed pane is laid out and repainted so the swapped viewport content appears
        // immediately.
        tabbedPaneData.doLayout();
        tabbedPaneData.repaint();
    } //updateDataArea

    // Returns a panel for allowing the configuration of the given
    // connection type. The panel is automatically cached!
    // If no panel is suitable for the given type, null will be returned!
    protected DatabaseConnectionPanel getConnectionPanel(String type) {
        // If panel has not yet been cached, install it now
        if ( !cachePanels.containsKey(type) ) {
            // Create a panel according to DatabaseConnector type
            if (type.equals(DerbyEmbeddedConnector.class.getName())) {
                // Each panel gets a back-reference to the dialog and is cached under its
                // connector's class name.
                JavaDBEmbeddedPanel panel = new JavaDBEmbeddedPanel();
                panel.setDialog(this);
                cachePanels.put(DerbyEmbeddedConnector.class.getName() , panel );
            } else if (type.equals(MariaDBConnector.class.getName())) {
                // MariaDB and MySQL share the MySQLPanel class, but each gets its own instance
                // under its own key.
                MySQLPanel panel = new MySQLPanel();
                panel.setDialog(this);
                cachePanels.put(MariaDBConnector.class.getName() , panel );
            } else if (type.equals(MySQLConnector.class.getName())) {
                MySQLPanel panel = new MySQLPanel();
                panel.setDialog(this);
                cachePanels.put(MySQLConnector.class.getName() , panel );
            } else if (type.equals(OracleConnector.class.getName())) {
                OraclePanel panel = new OraclePanel();
                panel.setDialog(this);
                cachePanels.put(OracleConnector.class.getName() , panel );
            } else if (type.equals(PostgreSQLConnector.class.getName())) {
                PostgreSQLPanel panel = new PostgreSQLPanel();
                panel.setDialog(this);
                cachePanels.put(PostgreSQLConnector.class.getName() , panel );
            } else if (type.equals(SQLServerConnector.class.getName())) {
                SQLServerPanel panel = new SQLServerPanel();
                panel.setDialog(this);
                cachePanels.put(SQLServerConnector.class.getName() , panel );
            } //fi
        } //fi

        // Extract and return panel from cache
        return (DatabaseConnectionPanel)cachePanels.get(type);
    } //getConnectionPanel

    // Execute the dialog and return the button that was pressed
    public int execute() {
        // Showing runs on the event thread. For a modal dialog, invokeAndWait returns only after
        // the dialog has been hidden again, so exitButton holds the final button; a failure is
        // logged and the current value is returned.
        final Runnable runnable = () -> setVisible(true);

        if ( !SwingUtilities.isEventDispatchThread() ) {
            try {  SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {CommonsCore.logException(e);
            } //yrt
        } else {setVisible(true);
        } //fi
        return exitButton;
    } //execute

    @Override
    public void setVisible(boolean visibility) {
        if (visibility) {
            // The value is reset before showing, so closing the window without a button reports a
            // cancel.
            exitButton = BUTTON_CANCEL;
            // Recomputes error marks and button states for whatever setConnections and
            // setSelectedConnection prepared.
            checkForErrors();
            // Only here does the DBMS combo begin reporting selection changes to actionPerformed;
            // init does not register it.
            comboBoxConnectorDefs_I18N.addActionListener(this);
            // By default the OK button gets focus. A requester stored by setPasswordFocus focuses
            // the panel's password component instead.
            if (focusRequester==null) {
                new FocusRequester(buttonOK_I18N); // Do not save the return value!
            } else {
                focusRequester.focusComponent();
            } //fi
        } else {
            // Hiding drops the stored requester, so the next show focuses OK unless
            // setPasswordFocus is called again.
            focusRequester = null;
        } //fi

        // Show welcome message if there are no connections
        if ( visibility && connections.isEmpty() ) {
            final String message = CommonsCore.getText(DatabaseConnectionDialog.class,"MESSAGE_INITIAL");
            statusBar.showMessage(message,MessageLabel.informationIcon,10000);
        } else {statusBar.showMessage("",MessageLabel.informationIcon);
        } //fi

        // Always start data panel editing with first tab
        tabbedPaneData.setSelectedIndex(0);

        // Keep a resize listener installed while the dialog is visible
        if (visibility && resizeListener==null) {
            resizeListener = GuiUtils.addDialogResizeListener(statusBar,this);
        } else if (!visibility && resizeListener!=null) {
            GuiUtils.removeDialogResizeListener(this,resizeListener);
            resizeListener = null;
        } //fi
        // For a modal dialog this call blocks until the dialog is hidden, so all preparation above
        // has to happen before it.
        super.setVisible(visibility);
    } //setVisible

    // Adds a new connection to list and selects it
    protected void addConnection() {
        // The new entry is named from NAME_INITIAL. If that name is already in the list,
        // Utils.uniqueKey derives another one that is not a key in the table.
        String name                             = CommonsCore.getText(DatabaseConnectionDialog.class,"NAME_INITIAL");
        final Hashtable hashtable               = convertForCheck();
        if (hashtable.containsKey(name)) {
            name = Utils.uniqueKey(name,hashtable);
        } //fi
        hashtable.clear();
        // The connection starts with an empty Configuration and a fresh ID from the manager.
        final Configuration cache               = new Configuration();
        final String   ID                       = dbManager.getUniqueDatabaseConnectionID();
        final DatabaseConnection dbConnector    = new DatabaseConnection(ID,cache,dbManager);
        dbConnector.setName(name);
        // Set explicitly, because updateDataArea treats a connection with no stored read-only flag
        // as read-only.
        dbConnector.setReadOnly(false); // Make sure connection is not read-only!
        connections.add(dbConnector);

        // Refresh list
        updateList();
        listConnections_I18N.setSelectedValue(dbConnector,true);
        SwingUtilities.invokeLater(() -> updateErrorMessage());
        textFieldName_I18N.setEnabled(true);
        comboBoxConnectorDefs_I18N.setEnabled(true);
        textFieldName_I18N.selectAll();
        // The name field is focused for typing unless a password-focus request is pending.
        if (focusRequester==null) {
            new FocusRequester(textFieldName_I18N); // Do not save the return value!
        } //fi
    } //addConnection

    // Converts the current list of connections into a hashtable, so that
    // the key is the name of the connection. This is used to find a unique name
    // for a new connection
    protected Hashtable convertForCheck() {
        // Keys and values are the connection names, so duplicate names collapse into one entry.
        // The table only serves as the set of taken names for Utils.uniqueKey.
        final Hashtable hashtable = new Hashtable(0);
        for (Iterator iter = connections.iterator(); iter.hasNext(); ) {
            final DatabaseConnection dbConnection = (DatabaseConnection)iter.next();
            final String name = dbConnection.getName(null);
            hashtable.put(name,name);
        } //end for
        return hashtable;
    } //convertForCheck

    // Updates the list of all connections
    protected void updateList() {
        // The listener is detached while the list data is replaced, so the rebuild does not fire
        // valueChanged, which would save and switch the current connection.
        listConnections_I18N.removeListSelectionListener(this);
        try {
            listConnections_I18N.removeAll();
            if ( toggleButtonSort_I18N.isSelected() ) {
                // Sorting works on the working vector in place, so the sorted order is also what
                // getConnections returns.
                Collections.sort(connections,new DatabaseConnectionNameComparator(this));
            } //fi

            // Set list contents
            listConnections_I18N.setListData(connections);
        } catch (Exception exc) {
            // Ignore errors while refreshing the list
            return;
        } finally {
            listConnections_I18N.addListSelectionListener(this);
        } //yrt
    } //updateList

    // Removes the connections that are currently selected
    protected void deleteConnections() {
        // Removal uses Vector.remove, which drops the first element equal to each selected
        // connection.
        final Object[] objects = listConnections_I18N.getSelectedValues();
        for (int i = 0, n = objects.length; i < n; i++) {
            final DatabaseConnection dbConnection = (DatabaseConnection)objects[i];
            // Remove connection from list
            connections.remove(dbConnection);
        } //end for
        updateList();
        // Because updateList suppressed selection events, valueChanged is called directly with a
        // synthetic event. It saves into the removed connection, sets currentConnection to null
        // and clears the name and data area.
        valueChanged (new ListSelectionEvent(listConnections_I18N,0,0,false)); // Always adapt user interface elements
    } //deleteConnections

    // Copies a new connection into list and selects it
    protected void copyConnection() {
        Object[] objects = listConnections_I18N.getSelectedValues();
        // Copying needs exactly one selected row; otherwise nothing happens.
        if (objects.length!=1) {
            return;
        } //fi

        // Give name to new connection
        final DatabaseConnection dbConnection   = (DatabaseConnection)objects[0];
        String name                             = dbConnection.getName(null);
        final Hashtable hashtable               = convertForCheck();
        // The source's own name is already in the table, so the copy receives a name derived by
        // Utils.uniqueKey.
        if (hashtable.containsKey(name)) {
            name = Utils.uniqueKey(name,hashtable);
        } //fi
        hashtable.clear();
        final Configuration cache               = new Configuration();
        // All variables are copied into a new Configuration, so edits to the copy do not change
        // the source. The copy gets its own ID and is never read-only.
        ConfigUtils.copyVariables ( dbConnection.getCache() , cache );
        final String          ID                         = dbManager.getUniqueDatabaseConnectionID();
        final DatabaseConnection  new_dbConnection     = new DatabaseConnection(ID,cache,dbManager);
        new_dbConnection.setName(name);
        new_dbConnection.setReadOnly(false); // Make sure connection is not read-only!
        connections.add(new_dbConnection);

        // Refresh list
        updateList();
        listConnections_I18N.setSelectedValue(new_dbConnection,true);
        SwingUtilities.invokeLater(() -> updateErrorMessage());
        textFieldName_I18N.selectAll();
        if (focusRequester==null) {
            new FocusRequester(textFieldName_I18N); // Do not save the return value!
        } //fi
    } //copyConnection

    // Finds a connection given by its name
    protected DatabaseConnection findConnection(String name) {
        // Linear search by name; with duplicate names, the first match in list order wins. Unnamed
        // connections compare as an empty string.
        for (Iterator iter = connections.iterator(); iter.hasNext(); ) {
            final DatabaseConnection dbConnection = (DatabaseConnection)iter.next();
            if ( dbConnection.getName("").equals(name) ) {
                return dbConnection;
            } //fi
        } //end for
        return null;
    } //findConnection

    // Save currently edited configuration into the current connection
    protected void saveConfiguration() {
        // Nothing is written when no single connection was current, so fields shown for a cleared
        // selection are never stored.
        if (currentConnection==null) {
            return;
        } //fi

        CommonsCore.logWithPrefix(Level.CONFIG,"saveConfiguration() currentConnection="+currentConnection.getID("?"));

        // Save name
        currentConnection.setName(textFieldName_I18N.getText());

        // Save panel
        final Configuration    cache            = currentConnection.getCache();
        // The panel's configuration variables are copied into the connection's cache; without a
        // panel, only the name and expert values are written.
        if (currentPanel!=null) {
            ConfigUtils.copyVariables ( currentPanel.getConfiguration() , cache );
        } //fi

        // Save expert panel
        cache.setBoolean( "VAR_EXPERT_MAX_WAIT"          , checkBoxMaxWait_I18N.isSelected() );
        // Text that cannot be parsed falls back to 60, so abc is stored as 60, while 0 is stored
        // as 0. The keep-alive period below follows the same rule.
        int exprt_maxwait = 60;
        try { exprt_maxwait = Integer.parseInt (textFieldMaxWait_I18N.getText() ); } catch (Exception exc) {} //yrt
        cache.setInt    ( "VAR_EXPERT_MAX_WAIT_SECONDS"  , exprt_maxwait                   );
        cache.setBoolean( "VAR_EXPERT_AUTO_RECONNECT"    , checkBoxAutoReconnect_I18N.isSelected()    );
        cache.setBoolean( "VAR_EXPERT_KEEP_ALIVE"        , checkBoxKeepAlive_I18N.isSelected()     );
        int exprt_keepalive = 60;
        try { exprt_keepalive = Integer.parseInt (textFieldKeepAlive_I18N.getText() ); } catch (Exception exc) {} //yrt
        cache.setInt    ( "VAR_EXPERT_KEEP_ALIVE_SECONDS", exprt_keepalive      );
        // Both radio states are stored, so updateDataArea can tell Ping, Query, and neither apart.
        cache.setBoolean( "VAR_EXPERT_KEEP_ALIVE_PING"   , radioButtonPing_I18N.isSelected()    );
        cache.setBoolean( "VAR_EXPERT_KEEP_ALIVE_QUERY"  , radioButtonQuery_I18N.isSelected()   );
        cache.setBoolean( "VAR_EXPERT_DISPLAY_BEFORE"    , checkBoxDisplay_I18N.isSelected()      );
    } //saveConfiguration

    // Returns information about the button that was pressed at the end.
    // Can be BUTTON_OK, BUTTON_CONNECT or BUTTON_CANCEL.
    public int getExitButton() {
        return exitButton;
    } //getExitButton

    // Returns the connections edited in this dialog
    public Vector getConnections() {
        // Returns the live working vector, not a copy. It holds this dialog's copies, and changes
        // made by the caller also change what the list shows.
        return connections;
    } //getConnections

    public void setConnections(Vector connections) {
        // A null list is rejected with a NullPointerException.
        if (connections==null) {
            throw new NullPointerException();
        } //fi

        // Create an identical copy
        final int size = connections.size();
        final Vector newVector = new Vector(size);
        // Each connection's cache is copied into a fresh Configuration and wrapped in a new
        // DatabaseConnection with the same ID and this dialog's manager, so dialog edits leave the
        // caller's objects untouched.
        for (Iterator iter = connections.iterator(); iter.hasNext(); ) {
            final DatabaseConnection dbConnection = (DatabaseConnection)iter.next();
            final Configuration cache = new Configuration();
            ConfigUtils.copyVariables(dbConnection.getCache(),cache);
            try {
                newVector.addElement(new DatabaseConnection(dbConnection.getID(null),cache,dbManager));
            } catch (Exception exc) {
                CommonsCore.logException(exc);
            } //yrt
        } //end for
        this.connections = newVector;
        // updateList clears the selection without firing valueChanged.
        updateList();
    } //setConnections

    // Sets the connection that should be selected
    public void setSelectedConnection(String connectionName) {
        // A null name throws; a name not found in the list is ignored.
        if (connectionName==null) {
            throw new NullPointerException();
        } //fi

        // Find corresponding connection
        final DatabaseConnection dbConnection = findConnection(connectionName);
        if (dbConnection==null) {
            return;
        } //fi
        // The listener is attached at this point, so valueChanged loads the found connection, and
        // the list scrolls to it.
        listConnections_I18N.setSelectedValue(dbConnection,true);
        SwingUtilities.invokeLater(() -> updateErrorMessage());
    } //setSelectedConnection

    public DatabaseConnection[] getSelectedConnections() {
        final Object[]             objects          = listConnections_I18N.getSelectedValues();
        // Starts empty and grows by one for each selected row, so with no selection an empty array
        // is returned, never null.
        DatabaseConnection[]       dbConnections    = new DatabaseConnection[0];
        for (Object object : objects) {
            final DatabaseConnection dbConnection = (DatabaseConnection)object;
            dbConnections = (DatabaseConnection[])Utils.appendElement(dbConnections,dbConnection);
        } //end for
        return dbConnections;
    } //getSelectedConnections

    // Sets the docking manager. The check button is only enabled if one is set.
    public void setDockingManager(DockingManager dockingManager) {
        // No refresh happens here; the check button picks up the change at the next updateButtons.
        this.dockingManager = dockingManager;
    } //setDockingManager

    public JToggleButton getToggleButtonSort() {
        return toggleButtonSort_I18N;
    } //getToggleButtonSort

    // Resets the state of the user interface, so that all entered values
    // are cleared
    public void reset() {
        // currentConnection is set to null before the list is replaced, so later saveConfiguration
        // calls write nothing and the emptied fields are not stored into any connection.
        tabDatabase.setViewportView(null);
        tabExpert.setViewportView(null);
        currentConnection = null;
        currentPanel = null;
        textFieldName_I18N.setText(null);
        textFieldName_I18N.setEnabled(false);
        comboBoxConnectorDefs_I18N.selectDefaultItem(false);
        comboBoxConnectorDefs_I18N.setEnabled(false);
        // The working list becomes a new empty vector, and the data area, buttons and status are
        // then recomputed for the empty selection.
        setConnections(new Vector(0));
        updateList();
        updateDataArea();
        updateButtons();
        updateErrorMessage();
    } //reset

    // Clears the passwords of all connections that shall not save them
    public static void clearPasswords(Vector v) {
        // Changes the given connections in place: each one whose save-password flag is false,
        // which is also the case when the flag is unset, gets an empty password.
        for (Iterator iter = v.iterator(); iter.hasNext(); ) {
            final DatabaseConnection dbConnector = (DatabaseConnection)iter.next();
            if ( !dbConnector.getSaveUserPassword(false) ) {
                dbConnector.setUserPassword("");
            } //fi
        } //end for
    } //clearPasswords

    public JButton getButtonOK() {
        return buttonOK_I18N;
    } //getButtonOK

    // Sets the focus to the password component of the current panel
    public void setPasswordFocus() {
        // The requester returned by the panel is kept. setVisible(true) then focuses the password
        // component instead of OK, and the add, copy and import paths skip focusing the name
        // field.
        if (currentPanel!=null) {
            focusRequester=currentPanel.setPasswordFocus();
        } //fi
    } //setPasswordFocus

    // Store configuration into file. Ask the user for a suitable target
    protected void storeConnection() {
        // Only a single selected entry can be stored
        final Object[] objects = listConnections_I18N.getSelectedValues();
        // Only one selected connection can be exported; otherwise the method returns without
        // opening a file dialog.
        if (objects.length!=1) {
            return;
        } //fi

        // Find out target file
        final DatabaseConnection dbConnection = (DatabaseConnection)objects[0];
        final String suffix = CommonsCore.getText(getClass(),"DBCONN_XML_SUFFIX");
        // The filter registered under FilterDBConnXML is used if present; otherwise a new xml
        // filter is used. The suggested file name is the connection name plus .xml, for example
        // Sales.xml, or dbconnection.xml when no name is set.
        final FileNameFilter fileFilter = (FileNameFilter)CommonsCore.getEventValue("FilterDBConnXML",new FileNameFilter (new String[]{"xml"},suffix,true,"xml"));
        final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
        final String name = dbConnection.getName("dbconnection") + ".xml";
        final File[] targets = FileSystemDialog.showDefaultDialog ( this
                                                          , CommonsCore.getText(getClass(),"DIALOG_TITLE_TARGET")
                                                          , CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SAVE_DBCONN")
                                                          , new FileNameFilter[] {fileFilter}
                                                          , true
                                                          , fileFilter
                                                          , 0
                                                          , false
                                                          , null
                                                          , workspace
                                                          , "Commons_FileSystemSaveDBConn"
                                                          , FileSystemDialog.SHOW_SAVE
                                                          , name
                                                          , null
                                                          , null
                                                          , null );
        // Exactly one chosen file is required; cancelling or choosing several files aborts
        // silently.
        if (targets==null || targets.length!=1) {
            return;
        } //fi

        // Allow overwrite of file
        final File target = targets[0];
        final String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");
        // An existing file is overwritten only after the user confirms.
        if (target.exists() && !ChoiceDialog.showFileOverwriteDialog(this,target,helpID)) {
            return;
        } //fi

        // Store current configuration
        CommonsCore.logWithPrefix(Level.INFO,"Writing selected database connection into file "+target);
        // Comment, sorting and encoding are remembered so the finally block can restore them after
        // writing. The file gets the program name as its comment, sorted output and UTF-8.
        final Configuration cache = dbConnection.getCache();
        final String comment = cache.getComment();
        final boolean sorting = cache.isSorting();
        final String encoding = cache.getEncoding();
        boolean ok = true;
        try {
            // Store program name as comment
            String program = null;
            // If the application name cannot be obtained, the exception is swallowed and the
            // existing comment is kept.
            try {program = CommonsCore.getInstance().getEventDispatcher().getWorkspace().getApplication().getApplication();
            } catch (Exception exc) {/* Empty Block */}
            if (program!=null) {
                cache.setComment("Created with "+program);
            } //fi
            cache.setSorting(true); // Force sorting
            try {
                // String.valueOf on a Charset yields its name, here UTF-8.
                cache.setEncoding(String.valueOf(StandardCharsets.UTF_8));
            } catch (Exception exc) {
                // Ignore problems with changing the encoding, since it is not crucial
            } //yrt
            cache.setCompression("UNCOMPRESSED");
            cache.writeXML(target);
        } catch (Exception exc) {
            // A write failure is logged and reported through the status bar, and the cache
            // attributes are still restored.
            CommonsCore.logException(exc);
            ok = false;
        } finally {
            // Reset modified attributes
            cache.setComment(comment);
            cache.setSorting(sorting);
            try {
                cache.setEncoding(encoding);
            } catch (Exception exc) {
                // Ignore problems with changing the encoding, since it is not crucial
            } //yrt
        } //yrt

        // Display appropriate message
        if (ok) {
            final String message = CommonsCore.getText(getClass(),"MESSAGE_STORE_OK");
            statusBar.showMessage(message,MessageLabel.informationIcon,5000);
        } else {
            final String message = CommonsCore.getText(getClass(),"MESSAGE_STORE_FAILED");
            statusBar.showMessage(message,MessageLabel.warningIcon,10000);
        } //fi
    } //storeConnection

    // Load a connection definition from file. Ask the user for a suitable origin
    protected void loadConnection() {
        // Find out source file
        final String suffix = CommonsCore.getText(getClass(),"DBCONN_XML_SUFFIX");
        // Uses the same filter lookup and file dialog as storeConnection, in open mode with no
        // suggested name.
        final FileNameFilter fileFilter = (FileNameFilter)CommonsCore.getEventValue("FilterDBConnXML",new FileNameFilter (new String[]{"xml"},suffix,true,"xml"));
        final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
        final File[] targets = FileSystemDialog.showDefaultDialog ( this
                                                          , CommonsCore.getText(getClass(),"DIALOG_TITLE_TARGET")
                                                          , CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SAVE_DBCONN")
                                                          , new FileNameFilter[] {fileFilter}
                                                          , true
                                                          , fileFilter
                                                          , 0
                                                          , false
                                                          , null
                                                          , workspace
                                                          , "Commons_FileSystemSaveDBConn"
                                                          , FileSystemDialog.SHOW_OPEN
                                                          , null
                                                          , null
                                                          , null
                                                          , null );
        // Exactly one chosen file is required, as for storing.
        if (targets==null || targets.length!=1) {
            return;
        } //fi

        // Load configuration from file
        DatabaseConnection new_dbConnection = null;
        final Configuration cache = new Configuration();
        CommonsCore.logWithPrefix(Level.INFO,"Loading new database connection from file "+targets[0]);
        try {
            cache.readXML(targets[0]);

            // Check if the ID already exists. Connection cannot be imported
            // if it already exists
            final String ID = cache.getObject("VAR_CONNECTION_ID",String.class,null);
            if (ID!=null && dbManager.getDatabaseConnection(ID)==null) {
                // Create new object and add it to list
                new_dbConnection = new DatabaseConnection(ID,cache,dbManager);
                // Imported connections are forced to be editable, just like added ones.
                new_dbConnection.setReadOnly(false); // Make sure connection is not read-only!
                connections.add(new_dbConnection);
                final String message = CommonsCore.getText(getClass(),"MESSAGE_LOAD_OK");
                statusBar.showMessage(message,MessageLabel.informationIcon,5000);
            } else {
                final String message = CommonsCore.getText(getClass(),"MESSAGE_LOAD_EXISTS");
                statusBar.showMessage(message,MessageLabel.warningIcon,10000);
            } //fi
        } catch (Exception exc) {
            // A read failure is logged and reported, and nothing is added to the list.
            CommonsCore.logException(exc);
            final String message = CommonsCore.getText(getClass(),"MESSAGE_LOAD_FAILED");
            statusBar.showMessage(message,MessageLabel.warningIcon,10000);
        } //yrt

        // Refresh list
        updateList();
        // When nothing was imported, the argument is null, and JList.setSelectedValue clears the
        // selection, which runs valueChanged for an empty selection.
        listConnections_I18N.setSelectedValue(new_dbConnection,true);
        SwingUtilities.invokeLater(() -> updateErrorMessage());
        textFieldName_I18N.selectAll();
        if (focusRequester==null) {
            new FocusRequester(textFieldName_I18N); // Do not save the return value!
        } //fi
    } //loadConnection

    // Creates and lays out all components of the dialog
    private void initComponents() {
        // Builds the component tree. The dialog pane holds a split pane in the center, with the
        // list, toolbar and check button on the left and the name and DBMS row above the tabs on
        // the right, and a button bar with the status bar at the bottom.
        JPanel panel = new JPanel();
        splitPane = new JSplitPane();
        JPanel panel1 = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        listConnections_I18N = new JList<>();
        JPanel panel4 = new JPanel();
        JToolBar toolBar2 = new JToolBar();
        buttonAdd_I18N = new JButton();
        buttonRemove_I18N = new JButton();
        buttonClone_I18N = new JButton();
        JPopupMenu.Separator separator1 = new JPopupMenu.Separator();
        buttonLoad_I18N = new JButton();
        buttonStore_I18N = new JButton();
        toggleButtonSort_I18N = new JToggleButton();
        buttonUp_I18N = new JButton();
        buttonDown_I18N = new JButton();
        JPanel panel7 = new JPanel();
        buttonCheck_I18N = new JButton();
        JPanel panel5 = new JPanel();
        JPanel panel6 = new JPanel();
        JLabel label1 = new JLabel();
        textFieldName_I18N = new JTextField();
        JLabel label2 = new JLabel();
        comboBoxConnectorDefs_I18N = new DatabaseDriverComboBox();
        tabbedPaneData = new JTabbedPane();
        tabDatabase = new JScrollPane();
        tabExpert = new JScrollPane();
        panelExpert = new JPanel();
        panelVirtual_I18N = new JPanel();
        JPanel panel8 = new JPanel();
        checkBoxMaxWait_I18N = new JCheckBox();
        textFieldMaxWait_I18N = new JTextField();
        labelSeconds2_I18N = new JLabel();
        checkBoxAutoReconnect_I18N = new JCheckBox();
        JPanel panel9 = new JPanel();
        checkBoxKeepAlive_I18N = new JCheckBox();
        textFieldKeepAlive_I18N = new JTextField();
        labelSeconds1_I18N = new JLabel();
        radioButtonPing_I18N = new JRadioButton();
        radioButtonQuery_I18N = new JRadioButton();
        panelMisc = new JPanel();
        checkBoxDisplay_I18N = new JCheckBox();
        JPanel buttonBar = new JPanel();
        panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        buttonOK_I18N = new JButton();
        buttonConnect_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        buttonHelp = new JButton();
        statusBar = new StatusBar();

        //======== this ========
        setTitle("Database Connection Dialog");
        // The window close button does nothing by default; allowEscapeOnKeyStroke installs a close
        // listener for it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            panel.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel.setName("dialogPane");
            panel.setLayout(new BorderLayout());

            //======== splitPane ========
            {
                // A resize weight of 0.25 gives the left side a quarter of any extra width, with
                // the divider starting at 200.
                splitPane.setResizeWeight(0.25);
                splitPane.setContinuousLayout(true);
                splitPane.setDividerLocation(200);
                splitPane.setLastDividerLocation(150);
                splitPane.setName("splitPane");

                //======== panel1 ========
                {
                    panel1.setName("panel1");
                    panel1.setLayout(new BorderLayout());

                    //======== scrollPane1 ========
                    {
                        scrollPane1.setName("scrollPane1");

                        //---- listConnections_I18N ----
                        listConnections_I18N.setToolTipText("Here you can see the list of database connections currently configured");
                        // A fixed cell height means the list does not have to measure each
                        // rendered entry.
                        listConnections_I18N.setFixedCellHeight(20);
                        listConnections_I18N.setName("listConnections_I18N");
                        scrollPane1.setViewportView(listConnections_I18N);
                    }
                    panel1.add(scrollPane1, BorderLayout.CENTER);

                    //======== panel4 ========
                    {
                        panel4.setBorder(new EmptyBorder(5, 5, 5, 5));
                        panel4.setName("panel4");
                        panel4.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED}}));

                        //======== toolBar2 ========
                        {
                            toolBar2.setFloatable(false);
                            toolBar2.setName("toolBar2");

                            //---- buttonAdd_I18N ----
                            buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                            buttonAdd_I18N.setToolTipText("Add new connection");
                            // The action commands set on the toolbar buttons identify the button
                            // in actionPerformed; the Delete key binding reuses the remove
                            // command.
                            buttonAdd_I18N.setActionCommand("add");
                            buttonAdd_I18N.setName("buttonAdd_I18N");
                            toolBar2.add(buttonAdd_I18N);

                            //---- buttonRemove_I18N ----
                            buttonRemove_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
                            buttonRemove_I18N.setToolTipText("Remove selected connections, only if the connections are not currently in use");
                            buttonRemove_I18N.setActionCommand("remove");
                            buttonRemove_I18N.setName("buttonRemove_I18N");
                            toolBar2.add(buttonRemove_I18N);

                            //---- buttonClone_I18N ----
                            buttonClone_I18N.setToolTipText("Create a new connection based on the selected connection (copy)");
                            buttonClone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                            buttonClone_I18N.setActionCommand("clone");
                            buttonClone_I18N.setName("buttonClone_I18N");
                            toolBar2.add(buttonClone_I18N);

                            //---- separator1 ----
                            separator1.setName("separator1");
                            toolBar2.add(separator1);

                            //---- buttonLoad_I18N ----
                            buttonLoad_I18N.setToolTipText("Import database connection definitions from files");
                            buttonLoad_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
                            buttonLoad_I18N.setActionCommand("load");
                            buttonLoad_I18N.setName("buttonLoad_I18N");
                            toolBar2.add(buttonLoad_I18N);

                            //---- buttonStore_I18N ----
                            buttonStore_I18N.setToolTipText("Store selected database connection definition into file");
                            buttonStore_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png")));
                            buttonStore_I18N.setActionCommand("store");
                            buttonStore_I18N.setName("buttonStore_I18N");
                            toolBar2.add(buttonStore_I18N);

                            //---- toggleButtonSort_I18N ----
                            toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
                            toggleButtonSort_I18N.setToolTipText("Sort the connection list alphabetically (descending), manually sorted otherwise");
                            // Sorting starts switched on, so Up and Down stay disabled until the
                            // toggle is cleared or configureUnit restores another state.
                            toggleButtonSort_I18N.setSelected(true);
                            toggleButtonSort_I18N.setActionCommand("sort");
                            toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
                            toolBar2.add(toggleButtonSort_I18N);

                            //---- buttonUp_I18N ----
                            buttonUp_I18N.setToolTipText("Move selected connection up");
                            buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_up_blue_16.png")));
                            buttonUp_I18N.setActionCommand("moveup");
                            buttonUp_I18N.setName("buttonUp_I18N");
                            toolBar2.add(buttonUp_I18N);

                            //---- buttonDown_I18N ----
                            buttonDown_I18N.setToolTipText("Move selected connection down");
                            buttonDown_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_down_blue_16.png")));
                            buttonDown_I18N.setActionCommand("movedown");
                            buttonDown_I18N.setName("buttonDown_I18N");
                            toolBar2.add(buttonDown_I18N);
                        }
                        panel4.add(toolBar2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    panel1.add(panel4, BorderLayout.NORTH);

                    //======== panel7 ========
                    {
                        // JGoodies Borders reads this border specification in dialog units.
                        panel7.setBorder(Borders.createEmptyBorder("5dlu, 5dlu, 0dlu, 5dlu"));
                        panel7.setName("panel7");
                        panel7.setLayout(new BorderLayout());

                        //---- buttonCheck_I18N ----
                        buttonCheck_I18N.setText("Check connection...");
                        buttonCheck_I18N.setName("buttonCheck_I18N");
                        panel7.add(buttonCheck_I18N, BorderLayout.CENTER);
                    }
                    panel1.add(panel7, BorderLayout.SOUTH);
                }
                splitPane.setLeftComponent(panel1);

                //======== panel5 ========
                {
                    panel5.setName("panel5");
                    panel5.setLayout(new TableLayout(new double[][] {
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.FILL}}));
                    ((TableLayout)panel5.getLayout()).setVGap(10);

                    //======== panel6 ========
                    {
                        panel6.setBorder(new EmptyBorder(10, 5, 0, 5));
                        panel6.setName("panel6");
                        // Columns: 5 pixel margin, Name label, name field filling the rest, DBMS
                        // label, combo, 5 pixel margin.
                        panel6.setLayout(new TableLayout(new double[][] {
                            {5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, 5},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel6.getLayout()).setHGap(5);
                        ((TableLayout)panel6.getLayout()).setVGap(5);

                        //---- label1 ----
                        label1.setText("Name:");
                        label1.setName("label1");
                        panel6.add(label1, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- textFieldName_I18N ----
                        textFieldName_I18N.setColumns(20);
                        textFieldName_I18N.setToolTipText("Please enter the name of the connection");
                        textFieldName_I18N.setName("textFieldName_I18N");
                        panel6.add(textFieldName_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- label2 ----
                        label2.setText("DBMS:");
                        label2.setBorder(new EmptyBorder(0, 5, 0, 0));
                        label2.setName("label2");
                        panel6.add(label2, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- comboBoxConnectorDefs_I18N ----
                        comboBoxConnectorDefs_I18N.setToolTipText("Please choose a connector for a concrete database");
                        comboBoxConnectorDefs_I18N.setName("comboBoxConnectorDefs_I18N");
                        panel6.add(comboBoxConnectorDefs_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    panel5.add(panel6, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== tabbedPaneData ========
                    {
                        tabbedPaneData.setName("tabbedPaneData");

                        //======== tabDatabase ========
                        {
                            tabDatabase.setName("tabDatabase");
                        }
                        // The tabs are added in the order Database, then Expert, giving the
                        // indices 0 and 1 that init and setVisible use.
                        tabbedPaneData.addTab("Database", tabDatabase);

                        //======== tabExpert ========
                        {
                            tabExpert.setName("tabExpert");

                            //======== panelExpert ========
                            {
                                panelExpert.setBorder(new EmptyBorder(10, 10, 10, 10));
                                panelExpert.setName("panelExpert");
                                panelExpert.setLayout(new TableLayout(new double[][] {
                                    {TableLayout.FILL, TableLayout.PREFERRED},
                                    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
                                ((TableLayout)panelExpert.getLayout()).setHGap(5);
                                ((TableLayout)panelExpert.getLayout()).setVGap(5);

                                //======== panelVirtual_I18N ========
                                {
                                    panelVirtual_I18N.setBorder(new TitledBorder(null, "Virtual Networks", TitledBorder.LEADING, TitledBorder.TOP));
                                    panelVirtual_I18N.setName("panelVirtual_I18N");
                                    panelVirtual_I18N.setLayout(new TableLayout(new double[][] {
                                        {10, TableLayout.PREFERRED},
                                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                                    ((TableLayout)panelVirtual_I18N.getLayout()).setHGap(5);
                                    ((TableLayout)panelVirtual_I18N.getLayout()).setVGap(5);

                                    //======== panel8 ========
                                    {
                                        panel8.setName("panel8");
                                        panel8.setLayout(new TableLayout(new double[][] {
                                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                                            {TableLayout.PREFERRED}}));
                                        ((TableLayout)panel8.getLayout()).setHGap(5);
                                        ((TableLayout)panel8.getLayout()).setVGap(5);

                                        //---- checkBoxMaxWait_I18N ----
                                        checkBoxMaxWait_I18N.setText("Retry to connect for max.");
                                        checkBoxMaxWait_I18N.setToolTipText("Retry to connect for on-demand connections like ISDN or VPN?");
                                        checkBoxMaxWait_I18N.setName("checkBoxMaxWait_I18N");
                                        panel8.add(checkBoxMaxWait_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                        //---- textFieldMaxWait_I18N ----
                                        textFieldMaxWait_I18N.setColumns(5);
                                        textFieldMaxWait_I18N.setToolTipText("Please enter a time period measured in seconds to wait for connection");
                                        // The default of 60 seconds in both fields matches the
                                        // fallback used in saveConfiguration and updateDataArea.
                                        textFieldMaxWait_I18N.setText("60");
                                        textFieldMaxWait_I18N.setName("textFieldMaxWait_I18N");
                                        panel8.add(textFieldMaxWait_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                        //---- labelSeconds2_I18N ----
                                        labelSeconds2_I18N.setText("seconds");
                                        labelSeconds2_I18N.setName("labelSeconds2_I18N");
                                        panel8.add(labelSeconds2_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                                    }
                                    panelVirtual_I18N.add(panel8, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                    //---- checkBoxAutoReconnect_I18N ----
                                    checkBoxAutoReconnect_I18N.setText("Automatically reconnect on connection loss");
                                    checkBoxAutoReconnect_I18N.setToolTipText("Shall the database be reconnected automatically if the peer dies?");
                                    checkBoxAutoReconnect_I18N.setName("checkBoxAutoReconnect_I18N");
                                    panelVirtual_I18N.add(checkBoxAutoReconnect_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                    //======== panel9 ========
                                    {
                                        panel9.setName("panel9");
                                        panel9.setLayout(new TableLayout(new double[][] {
                                            {10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                                            {TableLayout.PREFERRED}}));
                                        ((TableLayout)panel9.getLayout()).setHGap(5);
                                        ((TableLayout)panel9.getLayout()).setVGap(5);

                                        //---- checkBoxKeepAlive_I18N ----
                                        checkBoxKeepAlive_I18N.setText("Keep connection alive every");
                                        checkBoxKeepAlive_I18N.setToolTipText("Keep connections over physical connections with timeout automatically (ISDN/VPN)?");
                                        checkBoxKeepAlive_I18N.setName("checkBoxKeepAlive_I18N");
                                        panel9.add(checkBoxKeepAlive_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                        //---- textFieldKeepAlive_I18N ----
                                        textFieldKeepAlive_I18N.setColumns(5);
                                        textFieldKeepAlive_I18N.setToolTipText("Please enter an interval measured in seconds to send a keep-alive signal");
                                        textFieldKeepAlive_I18N.setText("60");
                                        textFieldKeepAlive_I18N.setName("textFieldKeepAlive_I18N");
                                        panel9.add(textFieldKeepAlive_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                        //---- labelSeconds1_I18N ----
                                        labelSeconds1_I18N.setText("seconds");
                                        labelSeconds1_I18N.setName("labelSeconds1_I18N");
                                        panel9.add(labelSeconds1_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                                    }
                                    panelVirtual_I18N.add(panel9, new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                    //---- radioButtonPing_I18N ----
                                    radioButtonPing_I18N.setText("Send PING");
                                    // Ping starts selected, matching the fallback in
                                    // updateDataArea when neither keep-alive mode is stored.
                                    radioButtonPing_I18N.setSelected(true);
                                    radioButtonPing_I18N.setName("radioButtonPing_I18N");
                                    panelVirtual_I18N.add(radioButtonPing_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                    //---- radioButtonQuery_I18N ----
                                    radioButtonQuery_I18N.setText("Send SQL query");
                                    radioButtonQuery_I18N.setName("radioButtonQuery_I18N");
                                    panelVirtual_I18N.add(radioButtonQuery_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                                }
                                panelExpert.add(panelVirtual_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                                //======== panelMisc ========
                                {
                                    panelMisc.setBorder(new TitledBorder(null, "Miscellaneous", TitledBorder.LEADING, TitledBorder.TOP));
                                    panelMisc.setName("panelMisc");
                                    panelMisc.setLayout(new TableLayout(new double[][] {
                                        {TableLayout.PREFERRED},
                                        {TableLayout.PREFERRED}}));
                                    ((TableLayout)panelMisc.getLayout()).setHGap(5);
                                    ((TableLayout)panelMisc.getLayout()).setVGap(5);

                                    //---- checkBoxDisplay_I18N ----
                                    checkBoxDisplay_I18N.setText("Display settings before connection is established");
                                    checkBoxDisplay_I18N.setToolTipText("Shall the settings be displayed everytime a connection is established?");
                                    checkBoxDisplay_I18N.setName("checkBoxDisplay_I18N");
                                    panelMisc.add(checkBoxDisplay_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                                }
                                panelExpert.add(panelMisc, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                            }
                            tabExpert.setViewportView(panelExpert);
                        }
                        tabbedPaneData.addTab("Expert", tabExpert);
                    }
                    panel5.add(tabbedPaneData, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                splitPane.setRightComponent(panel5);
            }
            panel.add(splitPane, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                // The status bar fills column 0, a 20 pixel gap follows, and the OK, Connect,
                // Cancel and Help buttons take their preferred width in column 2.
                buttonBar.setLayout(new TableLayout(new double[][] {
                    {TableLayout.FILL, 20, TableLayout.PREFERRED},
                    {TableLayout.FILL}}));

                //======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    //======== panel2 ========
                    {
                        panel2.setName("panel2");
                        panel2.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel2.getLayout()).setHGap(5);

                        //---- buttonOK_I18N ----
                        buttonOK_I18N.setText("OK");
                        buttonOK_I18N.setName("buttonOK_I18N");
                        panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //---- buttonConnect_I18N ----
                        buttonConnect_I18N.setText("Connect");
                        buttonConnect_I18N.setToolTipText("Close this dialog and open new sessions for the selected servers");
                        buttonConnect_I18N.setName("buttonConnect_I18N");
                        panel2.add(buttonConnect_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //---- buttonCancel_I18N ----
                        buttonCancel_I18N.setText("Cancel");
                        buttonCancel_I18N.setName("buttonCancel_I18N");
                        panel2.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- buttonHelp ----
                            buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            // Help starts disabled until setHelpID supplies a non-null ID.
                            buttonHelp.setEnabled(false);
                            buttonHelp.setName("buttonHelp");
                            toolBar.add(buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- statusBar ----
                statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
                statusBar.setTimeVisible(false);
                statusBar.setBordersVisible(false);
                statusBar.setName("statusBar");
                buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
            }
            panel.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(panel, BorderLayout.CENTER);
        // The dialog is positioned relative to its owner; at design time there is no owner, and
        // Swing then centers it on the screen.
        setSize(695, 555);
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButtonPing_I18N);
        buttonGroup1.add(radioButtonQuery_I18N);
    } // End initComponent

    // Components
    private JSplitPane splitPane;
    /**
     * Package-private components can be reached by other classes in this package, such as the
     * dialog's listener and handler classes.
     */
    JList listConnections_I18N;
    protected JButton buttonAdd_I18N;
    protected JButton buttonRemove_I18N;
    protected JButton buttonClone_I18N;
    protected JButton buttonLoad_I18N;
    protected JButton buttonStore_I18N;
    JToggleButton toggleButtonSort_I18N;
    protected JButton buttonUp_I18N;
    protected JButton buttonDown_I18N;
    JButton buttonCheck_I18N;
    JTextField textFieldName_I18N;
    DatabaseDriverComboBox comboBoxConnectorDefs_I18N;
    private JTabbedPane tabbedPaneData;
    private JScrollPane tabDatabase;
    private JScrollPane tabExpert;
    private JPanel panelExpert;
    private JPanel panelVirtual_I18N;
    JCheckBox checkBoxMaxWait_I18N;
    private JTextField textFieldMaxWait_I18N;
    private JLabel labelSeconds2_I18N;
    private JCheckBox checkBoxAutoReconnect_I18N;
    JCheckBox checkBoxKeepAlive_I18N;
    private JTextField textFieldKeepAlive_I18N;
    private JLabel labelSeconds1_I18N;
    private JRadioButton radioButtonPing_I18N;
    private JRadioButton radioButtonQuery_I18N;
    private JPanel panelMisc;
    private JCheckBox checkBoxDisplay_I18N;
    private JPanel panel3;
    JButton buttonOK_I18N;
    JButton buttonConnect_I18N;
    JButton buttonCancel_I18N;
    JButton buttonHelp;
    StatusBar statusBar;

    // Handles the user's actions later on the event dispatch thread
    @Override
    public void actionPerformed(ActionEvent e) {
        // Every action is wrapped in a DatabaseConnectionDialogActionHandler and queued on the
        // event thread, so it runs after the event that triggered it has finished.
        SwingUtilities.invokeLater(new DatabaseConnectionDialogActionHandler(this, e));
    } //actionPerformed

    // Called for any change in text field by user
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Insertions and removals take the same path as attribute changes: a full error check.
        changedUpdate(e);
    } //insertUpdate

    // Called for any change in text field by user
    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    } //removeUpdate

    // Called for any change in text field by user
    @Override
    public void changedUpdate(DocumentEvent e) {
        // Reached from the two seconds fields and, after the first selection, from the name field
        // as well.
        checkForErrors();
    } //changedUpdate

    // Iterate through all user interface components and check for errors
    public void checkForErrors() {
        // Field marks and the status message are updated at once; updateButtons is queued for a
        // later event-thread turn.
        updateComponents();
        updateErrorMessage();
        SwingUtilities.invokeLater(() -> updateButtons());
    } //checkForErrors

    // Called whenever user changes current selected list item
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignore all events that have not been finished
        if (e.getValueIsAdjusting()) {
            // Intermediate events, for example while the mouse drags across rows, are ignored;
            // only the final selection is handled.
            return;
        } //fi

        // Programmatic list rebuilds in updateList detach this listener, so events arriving here
        // come from real selection changes or from the synthetic event in deleteConnections.
        if ( e.getSource() == listConnections_I18N ) {
            final Object[] objects = listConnections_I18N.getSelectedValues();
            final boolean enabled = objects.length==1;

            // Save current configuration
            saveConfiguration();

            // Display new configuration
            if (enabled) {
                final DatabaseConnection dbConnection = (DatabaseConnection)objects[0];
                final String name = dbConnection.getName("");
                // The selected entry itself becomes current, even when names are duplicated.
                this.currentConnection = dbConnection;
                final String type = dbConnection.getConnectorType(null);
                if (type!=null) {
                    // The combo is set to the connection's driver only if the manager has a usable
                    // definition for it. Otherwise the default item is selected, but only if it is
                    // not already selected, which avoids an unnecessary combo change.
                    if ( dbManager.hasUsableDatabaseDriverDef(type) ) {
                        comboBoxConnectorDefs_I18N.selectDriverByType(type,false);
                    } else {
                        if ( !comboBoxConnectorDefs_I18N.isDefaultItemSelected() ) {
                            comboBoxConnectorDefs_I18N.selectDefaultItem(false);
                        } //fi
                    } //fi
                } else {
                    if ( !comboBoxConnectorDefs_I18N.isDefaultItemSelected() ) {
                        comboBoxConnectorDefs_I18N.selectDefaultItem(false);
                    } //fi
                } //fi
                // The dialog is detached from the name document during setText, so loading a name
                // does not trigger an error check. Re-adding it afterwards leaves exactly one
                // registration and makes later edits of the name run checkForErrors.
                textFieldName_I18N.getDocument().removeDocumentListener(this);
                textFieldName_I18N.setText(name);
                textFieldName_I18N.getDocument().addDocumentListener(this);
                checkForErrors();
                updateComponents();
            } else {
                // With zero or several rows selected, no connection is current, the name is
                // cleared and the combo returns to its default item.
                this.currentConnection = null;
                textFieldName_I18N.setText("");
                comboBoxConnectorDefs_I18N.selectDefaultItem(true);
            } //fi
            // The data area, buttons and status message are refreshed last, once currentConnection
            // reflects the new selection.
            updateDataArea();
            updateButtons();
            updateErrorMessage();
        } //fi
    } //valueChanged
} //DatabaseConnectionDialog
