package com.lf.commons.docking.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.update.UpdateLog;
import com.lf.commons.db.update.UpdateLogEntry;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * This class implements a database update log tab.
 *
 */
public
class DatabaseUpdateLogTab extends JPanel implements TabbedWindowTab, Controllable, ConfigurableUnit, ListSelectionListener {
    /**
     * The title of the tab.
     */
    protected String title = null;

    /**
     * The icon of the tab.
     */
    protected Icon icon = null;

    /**
     * The message of the tab.
     */
    protected ActionDescriptor message = null;

    /**
     * The tabbed window currently in charge.
     */
    protected TabbedWindow tabbedWindow = null;

    /**
     * Flag indicating whether closing the tab is allowed.
     */
    protected boolean closeAllowed = true;

    /**
     * The column names.
     */
    protected String[] entryColumns;

    /**
     * The column classes.
     */
    protected Class[] entryClasses = {Integer.class, String.class, String.class, Integer.class, String.class, Integer.class, String.class};

    /**
     * The table data.
     */
    protected Object[][] entryData = null;

    /**
     * The update log to display.
     */
    protected UpdateLog updateLog = null;

    /**
     * The actions supported.
     */
    protected String[] supportedActions = {"Close Tab", "Refresh", "Hide Window", "Help"};

    /**
     * The actions set by the docking manager.
     */
    protected ActionCommand[] actions = null;

    /**
     * The list of tab listeners.
     */
    protected Vector listeners;

    /**
     * The URL or ID of the web based help on this tab.
     */
    protected String helpID = null;

    /**
     * This is the database in which logging entries are searched.
     */
    protected DatabaseConnector connector = null;

    /**
     * The table showing the update log entries.
     */
    protected JTable tableUpdate;

        /**
         * This constructor creates an empty database update log tab. It is meant to be used
         * exclusively in IDE visual development tools.
         */
        @Translations(entries = {
            @TranslationEntry(key = "COLUMN_ACTION", value = "Act. #"),
            @TranslationEntry(key = "COLUMN_TYPE", value = "Act. Type"),
            @TranslationEntry(key = "COLUMN_VERSION", value = "Vers."),
            @TranslationEntry(key = "COLUMN_GROUP", value = "Grp. #"),
            @TranslationEntry(key = "COLUMN_STEP", value = "Step"),
            @TranslationEntry(key = "COLUMN_STATUS", value = ""),
            @TranslationEntry(key = "COLUMN_DESCRIPTION", value = "Description")
        })
        public
    DatabaseUpdateLogTab(){
        // No listener vector or column names are created here, so setupTable, updateTable and
        // addTabListener must not be called on an instance made with this constructor.
        this.initComponents();
    }

    /**
     * The class constructor. This creates a database update log tab.
     *
     * @param title            the title of the tab
     * @param icon             the icon of the tab
     * @param message          the message of the tab
     * @param updateLog        the update log to show
     * @param connector        the database connector to use for querying the database
     */
    public
    DatabaseUpdateLogTab(String title, Icon icon, ActionDescriptor message, UpdateLog updateLog, DatabaseConnector connector) {
        // initComponents must run first so that tableUpdate exists before setupTable and
        // updateTable use it.
        this.initComponents();
        if(Beans.isDesignTime()) {
            // At design time the tab stays with the placeholder model from initComponents, and
            // listeners and entryColumns stay null.
            return;
        }

        // The listener vector starts empty; entryColumns must be filled before updateTable, which
        // sizes each row by its length.
        CommonsCore.registerObject(this, DatabaseUpdateLogTab.class);

        // create containers

        this.listeners = new Vector<>(0);

        // create contents

        this.entryColumns = new String[]{
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_ACTION"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_TYPE"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_VERSION"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_GROUP"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_STEP"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_STATUS"),
                CommonsCore.getText(DatabaseUpdateLogTab.class, "COLUMN_DESCRIPTION")
        };

        this.title = title;
        this.icon = icon;
        this.message = message;
        this.updateLog = updateLog;
        this.connector = connector;


        // finalize

        this.updateTable();
        // updateTable fills entryData before setupTable installs the model that reads it, so
        // getRowCount never sees a null array. At that point the fireTableDataChanged call goes to
        // the placeholder DefaultTableModel.
        this.setupTable();
        this.updateButtons();
    }

    /**
     * Finalizer.
     *
     * @exception Throwable the exception thrown
     */
    @Override
    protected
    void finalize() throws Throwable {
        // Clears the listener references. listeners is null when the no-argument constructor was
        // used, hence the check.
        super.finalize();
        if(this.listeners != null) {
            this.listeners.removeAllElements();
        }
    }

    /**
     * This method sets up the table accordingly.
     */
    public
    void setupTable(){
        // table model
        AbstractTableModel tableModel = new AbstractTableModel() {
            @Override
            public
            int getColumnCount(){
                // Column count, names and classes all come from entryColumns and entryClasses,
                // which must stay the same length (7) and in the same order as the columns filled
                // in updateTable.
                return entryColumns.length;
            }

            @Override
            public
            String getColumnName(int column){
                return entryColumns[column];
            }

            @Override
            public
            Class getColumnClass(int column){
                return entryClasses[column];
            }

            @Override
            public
            int getRowCount(){
                // Rows are read from entryData as it is at call time, so reassigning it in
                // updateTable followed by fireTableDataChanged is enough to show new data.
                return entryData.length;
            }

            @Override
            public
            Object getValueAt(int row, int column){
                return entryData[row][column];
            }
        };
        try {
            // The model is swapped on the event dispatch thread. invokeAndWait blocks until that
            // is done, so the column setup below sees the new columns.
            Runnable runnableSetModel=() -> tableUpdate.setModel(tableModel);
            // invokeAndWait throws if called on the event dispatch thread, so the model is set
            // directly in that case.
            if(SwingUtilities.isEventDispatchThread()) {
                runnableSetModel.run();
            }
            else {
                SwingUtilities.invokeAndWait(runnableSetModel);
            }
        }
        catch(Exception e) {
        }

        // Every preferred width is scaled by 1.28, for example the description column becomes
        // (int)(350 * 1.28) = 448 pixels. Auto-resize is off, so these widths are what is shown.
        double d1 = 1.28;
        tableUpdate.getColumnModel().getColumn(0).setPreferredWidth((int)(50.0 * d1));
        tableUpdate.getColumnModel().getColumn(1).setPreferredWidth((int)(80.0 * d1));
        tableUpdate.getColumnModel().getColumn(2).setPreferredWidth((int)(50.0 * d1));
        tableUpdate.getColumnModel().getColumn(3).setPreferredWidth((int)(50.0 * d1));
        tableUpdate.getColumnModel().getColumn(4).setPreferredWidth((int)(70.0 * d1));
        tableUpdate.getColumnModel().getColumn(5).setPreferredWidth((int)(30.0 * d1));
        tableUpdate.getColumnModel().getColumn(6).setPreferredWidth((int)(350.0 * d1));

        // register renderer
        DatabaseUpdateLogRenderer renderer = new DatabaseUpdateLogRenderer();
        // Renderers are registered per column class (Integer and String), so all seven columns
        // share the single renderer, which picks its behaviour by column index.
        for(int column = 0; column < tableUpdate.getColumnCount(); column++) {
            tableUpdate.setDefaultRenderer(tableUpdate.getColumnClass(column), renderer);
        }

        // setup
        tableUpdate.setShowGrid(false);
        tableUpdate.setIntercellSpacing(new Dimension(0, 0));

        // The row selection listener only calls updateButtons, which currently does nothing.
        tableUpdate.getSelectionModel().addListSelectionListener(this);

        // no reordering allowed
        tableUpdate.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * This returns the title of the tab.
     *
     * @return the title of the tab
     */
    @Override
    public
    String getTitle(){
        return this.title;
    }

    /**
     * This returns the tooltip of the tab.
     *
     * @return the tooltip of the tab
     */
    @Override
    public
    String getToolTip(){
        return this.title;
    }

    /**
     * This returns the icon of the tab.
     *
     * @return the icon of the tab
     */
    @Override
    public
    Icon getIcon(){
        return this.icon;
    }

    /**
     * This returns the component representing the tab.
     *
     * @return the component representing the tab
     */
    @Override
    public
    Component getComponent(){
        return this;
    }

    /**
     * This returns the tab's message.
     *
     * @return the tab's message
     */
    @Override
    public
    ActionDescriptor getMessage(){
        return this.message;
    }

    /**
     * This method calculates if closing the tab is allowed.
     *
     * @return boolean - the truth value of the method call
     */
    @Override
    public
    boolean isCloseAllowed(){
        return this.closeAllowed;
    }

    /**
     * This method is implicitly called by a TabbedWindow when
     * the tab becomes part of the tabbed window.
     *
     * @param tabbedWindow the tabbed window the tab hs been added to
     * @param position     the position at which the tab has been added
     */
    @Override
    public
    void tabAdded(TabbedWindow tabbedWindow, String position){
        // The tabbed window is stored before the listeners are notified; startControl and the
        // Close, Hide and Help actions rely on it.
        this.tabbedWindow = tabbedWindow;

        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabAdded(tabbedWindow, position, this);
        }
    }

    /**
     * This method is called by a tabbed window when the tab becomes removed. This method is
     * called before the tab is actually removed from the tabbed window.
     */
    @Override
    public
    void tabBecomesRemoved(){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabBecomesRemoved(this);
        }
    }

    /**
     * This method is called by a tabbed windows when the tab has been removed from the tabbed window.
     *
     * @param tabbedWindow the tabbed window the tab has been removed from
     * @param position     the position from which the tab has been removed
     */
    @Override
    public
    void tabRemoved(TabbedWindow tabbedWindow, String position){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabRemoved(tabbedWindow, position, this);
        }
    }

    /**
     * This method is called by a tabbed window when the tab becomes shown.
     */
    @Override
    public
    void tabBecomesShown(){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabBecomesShown(this);
        }
    }

    /**
     * This method is called by a tabbed window when the tab becomes hidden.
     */
    @Override
    public
    void tabBecomesHidden(){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabBecomesHidden(this);
        }
    }

    /**
     * This method is implicitly called when the tab is showing.
     */
    @Override
    public
    void tabIsShowing(){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabIsShowing(this);
        }
    }

    /**
     * This method is implicitly called when the tab is hiding.
     */
    @Override
    public
    void tabIsHiding(){
        // ask listeners
        for(Object listener1 : this.listeners) {
            TabListener listener = (TabListener) listener1;
            listener.tabIsHiding(this);
        }
    }

    /**
     * This returns the tabbed window currently in charge.
     *
     * @return the tabbed window currently in charge
     */
    @Override
    public
    TabbedWindow getTabbedWindow(){
        return this.tabbedWindow;
    }

    /**
     * This method is called by a docking manager when the tab should refresh itself.
     */
    @Override
    public
    void refresh(){
        this.updateButtons();
    }

    /**
     * This returns a controllable interface that supports Swing actions.
     * If a reference to itself should be returned, this method should simply return "this".
     *
     * @return the controllable interface that receives Swing actions
     */
    @Override
    public
    Controllable getActionDelegate(){
        return this;
    }

    /**
     * This return a list of supported actions.
     *
     * @return a list of supported actions identified by their names
     */
    @Override
    public
    String[] getSupportedActions(){
        return this.supportedActions;
    }

    /**
     * This starts controlling a list of actions. It is implicitly call by a DockingManager
     * of a UnitWindow when the tab is added to it. The sink may store the action list in
     * order to be able to enable or disable the actions as needed. The actions to be controlled
     * may be requested via getSupportedActions(). Furthermore, a sink may also set
     * the tooltip, accelerator key and icon if desired.
     *
     * @param actions the list of actions to control
     */
    @Override
    public
    void startControl(ActionCommand[] actions){
        this.actions = actions;

        // A null action list just clears the stored actions.
        if(this.actions == null) {
            return;
        }
        else {
            ActionCommand closeTabCommand = ActionCommand.find(this.actions, "Close Tab"), refreshCommand = ActionCommand.find(this.actions, "Refresh");
            ActionCommand hideWindowCommand = ActionCommand.find(this.actions, "Hide Window"), helpCommand = ActionCommand.find(this.actions, "Help");

            // enabled/disabled
            if(closeTabCommand != null) {
                closeTabCommand.setEnabled(true);
            }
            if(refreshCommand != null) {
                refreshCommand.setEnabled(true);
            }
            if(hideWindowCommand != null) {
                hideWindowCommand.setEnabled(true);
            }

            // help exists?
            String helpID=(this.tabbedWindow != null)? this.tabbedWindow.getHelpID(): null;
            // Help is enabled only if this tab or its tabbed window has a help ID; when none
            // exists it is left as it was.
            if(helpCommand != null && (this.helpID != null || helpID != null)) {
                helpCommand.setEnabled(true);
            }

            this.updateButtons();
        }
    }

    /**
     * This stops controlling a list of actions. It is implicitly called by a DockingManager
     * or a UnitWindow when the tab is removed from it. All action command references
     * should be passed on to 0 (making those action commands available for garbage collection).
     */
    @Override
    public
    void stopControl(){
        // Dropping the references lets the commands be garbage collected once the tab is removed.
        this.actions = null;
    }

    /**
     * This processes a action.
     *
     * @param actionCommand the action command to process
     */
    @Override
    public
    void processAction(ActionCommand actionCommand){
        // handle action
        switch(actionCommand.getName()) {
            case "Close Tab":       // close tab
                // Close assumes tabAdded has already set tabbedWindow; otherwise this throws
                // NullPointerException.
                this.tabbedWindow.closeSelectedTab();
                break;

            // Refresh only updates the buttons; it does not reload the entries from the update
            // log.
            case "Refresh":         // refresh
                this.refresh();
                break;

            case "Hide Window":     // hide window
                DockingManager dockingManager = DockingUtils.findDockingManager(this);

                if(dockingManager != null) {
                    dockingManager.hideWindow(this.tabbedWindow);
                }
                break;

            case "Help":            // help
                String help=(this.tabbedWindow != null)? this.tabbedWindow.getHelpID(): null;

                // This tab's own help ID takes precedence over the tabbed window's.
                if(this.helpID != null) {
                    Utils.browseUrl(this.helpID);
                } else if(help != null) {
                    Utils.browseUrl(help);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This method updates the table to represent the current update log entries.
     */
    protected
    void updateTable(){
        // retrieve entries
        Vector entries;

        if(this.updateLog != null) {
            entries = this.updateLog.getEntries();
        }
        else {
            entries = new Vector(0);
        }

        // fill data
        int length = entries.size();
        // Every row has entryColumns.length cells, and indices 0 to 6 are written below, so this
        // relies on exactly seven column names.
        this.entryData = new Object[length][this.entryColumns.length];

        for(int index = 0; index < length; index++) {
            // The cast requires the update log to hold only UpdateLogEntry objects.
            UpdateLogEntry entry = (UpdateLogEntry) entries.elementAt(index);

            this.entryData[index][0] = entry.getActionNo();
            this.entryData[index][1] = entry.getActionType();
            this.entryData[index][2] = entry.getActionVersionId();
            this.entryData[index][3] = entry.getGroupNo();
            this.entryData[index][4] = entry.getStepType();
            // The status goes into column 5 and must be an Integer for the renderer to unbox it.
            this.entryData[index][5] = entry.getStatus();
            this.entryData[index][6] = entry.getStepDescription();
        }

        // set
        ((AbstractTableModel)this.tableUpdate.getModel()).fireTableDataChanged();
        tableUpdate.invalidate();
        tableUpdate.repaint();
    }

    /**
     * This updates the button enablement. Currently there is nothing to update.
     */
    protected
    void updateButtons(){
    }

    /**
     * This method tells a sink to configure itself from the passed configuration. If the
     * supplied configuration element is 0, no configuration was found. How exactly the
     * sink configures itself is up to the sink. If the sink stores its configuration data
     * separate from the workspace's configuration file, its unit name does not necessarily
     * need to show up in the workspace's configuration list.
     *
     * @param unitName      the name of the unit explicitly passed to the workspace
     * @param configuration the configuration object
     */
    @Override
    public
    void configureUnit(String unitName, Configuration configuration){
        // nothing yet...
    }

    /**
     * This method tells a sink to store its current configuration. The method is
     * called by the workspace when the configuration file is stored persistently.
     * If the sink stored its configuration data separate from the workspace's
     * configuration file, its unit name does not necessarily need to show up in the
     * workspace's configuration list.
     *
     * @param unitName      the name of the unit explicitly passed to the workspace
     * @param configuration the configuration object
     */
    @Override
    public
    void storeUnit(String unitName, Configuration configuration){
        // nothing yet...
    }

    /**
     * Indicates that the object with the given name has been successfully registered
     * as a configuration unit by this workspace. Note that this does not necessarily
     * mean that unitName equals the name that was passed to the workspace outside
     * of the configuration file. For example, if the unit name was "color chooser",
     * the workspace may compose the unit name as "color chooser0" to avoid collisions.
     * If the unit name had been passed outside of the configuration file, this method is only
     * after the object has tried to configure itself.
     *
     * @param workspace the workspace the object is registerd to
     * @param unitName  the name which the object has been registered as
     */
    @Override
    public
    void unitRegistered(Workspace workspace, String unitName){
        // nothing yet...
    }

    /**
     * Indicates that a object has been unregistered as a configuration
     * unit from this workspace. This method may be called even if the unit
     * name of the object actually is unique.
     *
     * @param workspace the workspace the object is unregistered from
     * @param unitName  the name of the unit that has been unregistered
     */
    @Override
    public
    void unitUnregistered(Workspace workspace, String unitName){
        // nothing yet...
    }

    /**
     * This method is called when an tab listener wants to receive details on changes regarding
     * this tab.
     *
     * @param listener the tab listener to add
     */
    public
    void addTabListener(TabListener listener){
        // Duplicates are ignored, so each listener is notified once per event.
        if(!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    /**
     * This method is called when an tab listener no longer wants to receive details on changes regarding
     * this tab.
     *
     * @param listener the tab listener to remove
     */
    public
    void removeTabListener(TabListener listener){
        this.listeners.remove(listener);
    }

    /**
     * This method sets the URL or ID of the web based help on this tab.
     *
     * @param helpID the URL or ID of the help
     */
    public
    void setHelpID(String helpID){
        this.helpID = helpID;
    }

    private
    void initComponents() {
        JPanel panelUpdate = new JPanel();
        JScrollPane scrollPaneUpdate = new JScrollPane();
        // tableUpdate must be created before any constructor body or setupTable references it.
        tableUpdate = new JTable();

        //======== this ========
        this.setBorder(null);
        this.setName("this");
        this.setLayout(new BorderLayout());

        //======== panelUpdate ========
        {
            panelUpdate.setName("panelUpdate");
            // The layout has one column and two rows, the first 15 pixels high; the scroll pane
            // spans both rows.
            panelUpdate.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {15.0, TableLayout.FILL}}));

            //======== scrollPaneUpdate ========
            {
                scrollPaneUpdate.setName("scrollPaneUpdate");

                //---- tableUpdate ----
                tableUpdate.setModel(new DefaultTableModel(
                    new Object[][] {
                        {"", null, null, null, null, "", null},
                    },
                    new String[] {
                        "Action", "Type", "Version", "Group", "Step", "Status", "Description"
                    }
                ) {
                    // These editable flags belong only to the placeholder model; setupTable's
                    // model does not override isCellEditable, so none of its cells are editable.
                    boolean[] columnEditable = new boolean[] {
                        false, true, true, false, false, false, false
                    };
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return columnEditable[columnIndex];
                    }
                });
                tableUpdate.setShowHorizontalLines(false);
                tableUpdate.setShowVerticalLines(false);
                tableUpdate.setFocusTraversalPolicyProvider(true);
                tableUpdate.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                tableUpdate.setName("tableUpdate");
                scrollPaneUpdate.setViewportView(tableUpdate);
            }
            panelUpdate.add(scrollPaneUpdate, new TableLayoutConstraints(0, 0, 0, 1, TableLayout.FULL, TableLayout.FULL));
        }
        this.add(panelUpdate, BorderLayout.CENTER);
    }

    @Override
    public
    void valueChanged(ListSelectionEvent e){
        // Intermediate events while the selection is still being dragged are skipped; only the
        // final selection triggers an update.
        if(e.getValueIsAdjusting()) {
            return;
        }

        this.updateButtons();
    }

}
