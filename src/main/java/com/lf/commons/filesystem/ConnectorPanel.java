/*
 * Shows the available database connectors in a table with connect, disconnect and reconnect
 * actions, offered both as toolbar buttons and as a context menu. reloadTable rebuilds the shared
 * rows array from the connectors set with setConnectors, or from the manager when none are set.
 * ConnectorTableModel reads that array, and ConnectorCellRenderer draws it. setDatabaseManager has
 * to be called before the first reload, because every reload asks the manager for connector IDs.
 * Selection changes and button clicks both lead to updateButtons, and the popup copies the
 * buttons' enabled states each time it opens. Button actions run later on the event thread and
 * then reload the table, keeping the selection.
 */
package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;

@SuppressWarnings("serial")
public class ConnectorPanel extends JPanel implements ConfigurableUnit,
    ActionListener, ListSelectionListener, PopupMenuListener
{
    /**
     * Translated headers. They are filled only outside design time, and their length sets the
     * column count of the runtime model.
     */
    protected String[] columnNames = null;
    /**
     * One class per column, in the same order as the values built in reloadTable.
     * setDatabaseManager registers the renderer for each of these classes.
     */
    protected Class[] columnClasses =
    {
        Integer.class, DatabaseConnector.class, String.class, String.class,
        Boolean.class
    };
    /**
     * Row data read directly by ConnectorTableModel; reloadTable replaces the whole array rather
     * than editing it in place.
     */
    protected Object[][] rows = null;
    protected DefaultTreeModel treeModel;
    protected JPopupMenu popupMenu;
    protected DatabaseManager databaseManager = null;
    /**
     * Optional explicit connector list; when it is null, reloadTable asks the manager for all
     * connectors.
     */
    protected DatabaseConnector[] connectors = null;

    @Translations(entries =
    {
        @TranslationEntry(key = "COLUMN_ID", value = "ID"),
        @TranslationEntry(key = "COLUMN_CONNECTOR", value = "Connection"),
        @TranslationEntry(key = "COLUMN_DATABASE", value = "Database"),
        @TranslationEntry(key = "COLUMN_LOGIN", value = "Login"),
        @TranslationEntry(key = "COLUMN_STATUS", value = "Status"),
        @TranslationEntry(key = "ITEM_CONNECT", value = "Connect..."),
        @TranslationEntry(key = "ITEM_DISCONNECT", value = "Disconnect"),
        @TranslationEntry(key = "ITEM_RECONNECT", value = "Reconnect..."),
    })
    public ConnectorPanel()
    {
        // The components are built before the design-time check, so a visual designer still sees
        // the placeholder table from initComponents.
        initComponents();

        if (Beans.isDesignTime())
            return;

        CommonsCore.registerObject(this, ConnectorPanel.class);

        columnNames = new String[]
        {
            CommonsCore.getText(ConnectorPanel.class, "COLUMN_ID"),
            CommonsCore.getText(ConnectorPanel.class, "COLUMN_CONNECTOR"),
            CommonsCore.getText(ConnectorPanel.class, "COLUMN_DATABASE"),
            CommonsCore.getText(ConnectorPanel.class, "COLUMN_LOGIN"),
            CommonsCore.getText(ConnectorPanel.class, "COLUMN_STATUS")
        };

        // The table starts empty until setDatabaseManager or reloadTable fills it.
        rows = new Object[0][columnNames.length];

        final ConnectorTableModel model = new ConnectorTableModel(this);

        // update UI on event dispatching thread
        try
        {
            // Setting the model recreates the table columns, which is why the preferred widths
            // below are set after it and replace the ones from initComponents. Exceptions from
            // invokeAndWait are swallowed, so a failure here leaves the placeholder model in
            // place.
            Runnable runnable = () -> table.setModel(model);
            if (SwingUtilities.isEventDispatchThread())
                runnable.run();
            else
                SwingUtilities.invokeAndWait(runnable);
        }
        catch (Exception e)
        {
        }

        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(170);
        table.getColumnModel().getColumn(2).setPreferredWidth(130);
        table.getColumnModel().getColumn(3).setPreferredWidth(80);
        table.getColumnModel().getColumn(4).setPreferredWidth(80);

        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getSelectionModel().addListSelectionListener(this);
        // Header reordering stays off because the renderer branches on the view column index.
        table.getTableHeader().setReorderingAllowed(false);

        buttonConnect_I18N.addActionListener(this);
        buttonDisconnect_I18N.addActionListener(this);
        buttonReconnect_I18N.addActionListener(this);

        // register [F5] for table
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
        // F5 sends the action command "rescan", which matches no button and so reaches the final
        // branch of actionPerformed: a reload that does not keep the selection.
        table.registerKeyboardAction(this, "rescan", key,
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        GuiUtils.logInputMaps(table);

        // create popup menu
        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(this);
        // The menu starts empty; popupMenuWillBecomeVisible fills it each time it is shown.
        GuiUtils.attachPopupMenu(table, popupMenu);

        updateButtons();
    }

    public void setMultiSelectionEnabled(boolean enable)
    {
        // The selection is cleared first so that switching to single mode never leaves several
        // rows selected.
        table.clearSelection();

        int selectionMode = enable ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
            ListSelectionModel.SINGLE_SELECTION;
        table.getSelectionModel().setSelectionMode(selectionMode);
    }

    /**
     * Only MULTIPLE_INTERVAL_SELECTION counts as multi-selection, and it is the default mode of a
     * JTable's selection model. Until setMultiSelectionEnabled(false) is called,
     * getSelectedConnector therefore throws.
     */
    public boolean isMultiSelectionEnabled()
    {
        return table.getSelectionModel().getSelectionMode() ==
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    /**
     * Returns the connector object from column 1 of each selected view row, or an empty array when
     * nothing is selected; it works in every selection mode.
     */
    public DatabaseConnector[] getSelectedConnectors2()
    {
        int[] selection = table.getSelectedRows();
        DatabaseConnector[] retValue = new DatabaseConnector[selection.length];
        for (int i = 0; i < selection.length; i++)
        {
            retValue[i] = (DatabaseConnector) table.getValueAt(selection[i], 1);
        }
        return retValue;
    }

    public DatabaseConnector getSelectedConnector()
    {
        if (Beans.isDesignTime())
            return null;

        if (isMultiSelectionEnabled() == true)
        {
            String msg = "Multiple selection is enabled, so use " +
                "getSelectedConnectors() instead!";
            CommonsCore.logMessage(Level.WARNING, msg);
            throw new IllegalArgumentException(msg);
        }

        // Returns null unless exactly one row is selected.
        int[] selection = table.getSelectedRows();
        if (selection == null || selection.length != 1)
        {
            // nothing or multiple selection
            return null;
        }

        return (DatabaseConnector) table.getValueAt(selection[0], 1);
    }

    public void setSelectedConnectors(DatabaseConnector[] connectors)
    {
        if (Beans.isDesignTime())
            return;

        if (isMultiSelectionEnabled() == false)
        {
            String msg = "Multiple selection is disabled, so use " +
                "setSelectedConnector() instead!";
            CommonsCore.logMessage(Level.WARNING, msg);
            return;
        }
        // The old selection is kept when the array is null or empty, because the method returns
        // before clearing it.
        if (connectors == null || connectors.length == 0)
            return;

        // clear selection
        table.getSelectionModel().clearSelection();

        // connection selection
        for (DatabaseConnector connector : connectors)
        {
            int rowIndex = indexOfConnector(connector);
            if (rowIndex != -1)
            {
                // Each connector found is added to the selection and scrolled into view, so the
                // last one found ends up visible; connectors with no row are skipped.
                table.getSelectionModel().addSelectionInterval(rowIndex, rowIndex);

                GuiUtils.scrollRowToVisible(table, rowIndex);
            }
        }
    }

    /**
     * Compares by identity, not equals. A selection therefore survives a reload only if the
     * connector source returns the same instances; a null candidate never matches a filled row and
     * gives -1.
     */
    private int indexOfConnector(DatabaseConnector candidate)
    {
        // find connector
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i][1] != candidate)
                continue;

            return i;
        }
        return -1;
    }

    /**
     * Replaces the selection with the single row of the connector; a null or unknown connector
     * leaves the selection unchanged.
     */
    public void setSelectedConnector2(DatabaseConnector connector)
    {
        int rowIndex = indexOfConnector(connector);
        if (rowIndex == -1)
            return;

        table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);

        // ensure that selected row is visible
        try
        {
            GuiUtils.scrollRowToVisible(table, rowIndex);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    public JTable getTable()
    {
        return table;
    }

    public DatabaseManager getDatabaseManager()
    {
        return databaseManager;
    }

    @Override
    public void configureUnit(String uniqueName, Configuration config)
    {
        // Uses the same key, "tableConnectors", as storeUnit and the table's component name, so
        // the saved table state and the restored state match up.
        ComponentStateUtils.restoreTable(uniqueName, config, table,
            "tableConnectors");
    }

    @Override
    public void storeUnit(String uniqueName, Configuration config)
    {
        ComponentStateUtils.saveTable(uniqueName, config, table,
            "tableConnectors");
    }

    @Override
    public void unitRegistered(Workspace workspace, String uniqueName)
    {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String uniqueName)
    {
    }

    /**
     * The && chains stop at singleConnectorSelected before selectedConnectors[0] is read, so an
     * empty selection never indexes the array. For example, one connected, non-embedded connector
     * enables disconnect and reconnect but not connect.
     */
    protected void updateButtons()
    {
        DatabaseConnector[] selectedConnectors = getSelectedConnectors2();

        boolean singleConnectorSelected = (selectedConnectors.length == 1);

        boolean selectedIsEmbedded = (singleConnectorSelected == true) ?
            selectedConnectors[0].isEmbedded() : false;

        buttonConnect_I18N.setEnabled(singleConnectorSelected &&
            !selectedConnectors[0].isConnected());
        buttonDisconnect_I18N.setEnabled(singleConnectorSelected &&
            selectedConnectors[0].isConnected());
        buttonReconnect_I18N.setEnabled(singleConnectorSelected &&
            selectedConnectors[0].isConnected() && !selectedIsEmbedded);
    }

    public void setDatabaseManager(DatabaseManager databaseManager)
    {
        this.databaseManager = databaseManager;

        // The table is filled before the renderer is installed, and this call is where a null
        // manager fails, at getConnectorID or getAllConnectors.
        reloadTable(false);

        // set up cell renderers
        ConnectorCellRenderer cellRenderer =
            new ConnectorCellRenderer(this.databaseManager);
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            // None of the current column classes is Date, so each of the four distinct classes is
            // given the shared renderer.
            if (table.getColumnClass(i) != Date.class)
                table.setDefaultRenderer(table.getColumnClass(i), cellRenderer);
        }
    }

    /**
     * Stores the list only; the table shows it after the next reloadTable.
     */
    public void setConnectors(DatabaseConnector[] connectors)
    {
        this.connectors = connectors;
    }

    public void reloadTable(boolean preserveSelection)
    {
        int availCnt = 0;
        int currentRow = 0;
        DatabaseConnector originalSelectedConnector = null;
        DatabaseConnector[] originalSelectedConnectors = null;

        // remember selected connectors
        if (isMultiSelectionEnabled() == false)
        {
            originalSelectedConnector = getSelectedConnector();
        }
        originalSelectedConnectors = getSelectedConnectors2();

        // get connectors
        DatabaseConnector[] connectors = this.connectors != null ? this.connectors :
            this.databaseManager.getAllConnectors();

        // count available connectors
        for (DatabaseConnector connector : connectors)
        {
            // The first pass counts available connectors so the row array has the exact size; with
            // 5 connectors of which 3 are available, rwsTmp gets 3 rows.
            if (connector.isAvailable())
            {
                availCnt++;
            }
        }

        // create rows for table
        Object[][] rwsTmp = new Object[availCnt][columnNames.length];
        for (DatabaseConnector connector : connectors)
        {
            if (connector.isAvailable() == false)
                continue;

            // add connector to rows
            int id = this.databaseManager.getConnectorID(connector);
            String databaseName = connector.getDatabaseName();
            String username = connector.getDatabaseUserName();
            boolean connected = connector.isConnected();

            // The order of the values must match columnClasses and the renderer branches: ID,
            // connector, database name, login, connected flag.
            rwsTmp[currentRow] = new Object[]
            {
                id,
                connector,
                databaseName,
                username,
                connected
            };

            currentRow++;
        }

        // replace rows
        rows = rwsTmp;

        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        // A full data-change event makes JTable clear its selection, which is why the selection
        // was saved before the rows were replaced.
        table.invalidate();
        table.repaint();

        // restore selected connectors
        if (preserveSelection)
        {
            // The restore follows the current mode; in single-interval mode setSelectedConnectors
            // only logs a warning, so no selection is restored.
            if (table.getSelectionModel().getSelectionMode() ==
                ListSelectionModel.SINGLE_SELECTION)
            {
                setSelectedConnector2(originalSelectedConnector);
            }
            else
            {
                setSelectedConnectors(originalSelectedConnectors);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        JPanel panel2 = new JPanel();
        JToolBar toolBar = new JToolBar();
        buttonConnect_I18N = new JButton();
        buttonDisconnect_I18N = new JButton();
        buttonReconnect_I18N = new JButton();
        JScrollPane scrollPane = new JScrollPane();
        table = new JTable();

        // ======== this ========
        setBorder(BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout(10, 7));

        // ======== panel2 ========
        {
            panel2.setName("panel2");
            // The middle column fills the spare width, so the toolbar placed in the third column
            // sits at the right edge of the panel.
            panel2.setLayout(new TableLayout(new double[][]
            {
                //columns
                {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                //rows
                {TableLayout.PREFERRED}
            }));
            ((TableLayout) panel2.getLayout()).setHGap(5);
            ((TableLayout) panel2.getLayout()).setVGap(5);

            // ======== toolBar ========
            {
                toolBar.setFloatable(false);
                toolBar.setName("toolBar");

                // ---- buttonConnect_I18N ----
                buttonConnect_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/data_connection_16.png")));
                buttonConnect_I18N.setToolTipText("Connect to database based on the current session settings");
                buttonConnect_I18N.setActionCommand("connect");
                buttonConnect_I18N.setName("buttonConnect_I18N");
                toolBar.add(buttonConnect_I18N);

                // ---- buttonDisconnect_I18N ----
                buttonDisconnect_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/data_delete_16.png")));
                buttonDisconnect_I18N.setToolTipText("Disconnect from the database");
                buttonDisconnect_I18N.setActionCommand("disconnect");
                buttonDisconnect_I18N.setName("buttonDisconnect_I18N");
                toolBar.add(buttonDisconnect_I18N);

                // ---- buttonReconnect_I18N ----
                buttonReconnect_I18N.setToolTipText("Disconnect from the database and connect again using different credentials");
                buttonReconnect_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/data_replace_16.png")));
                buttonReconnect_I18N.setActionCommand("reconnect");
                buttonReconnect_I18N.setName("buttonReconnect_I18N");
                toolBar.add(buttonReconnect_I18N);
            }
            panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, 2, 1));
        }
        add(panel2, BorderLayout.NORTH);

        // ======== scrollPane ========
        {
            scrollPane.setName("scrollPane");

            // ---- table ----
            table.setModel(new EditableTableModel3(this,
                new Object[][]
                {
                },
                new String[]
                {
                    "ID", "Connection", "Database", "Login", "Status"
                })
            );
            {
                TableColumnModel cm = table.getColumnModel();
                cm.getColumn(1).setPreferredWidth(100);
                cm.getColumn(2).setPreferredWidth(100);
                cm.getColumn(3).setPreferredWidth(80);
                cm.getColumn(4).setPreferredWidth(80);
            }
            // With auto-resize off, columns keep their preferred widths and the scroll pane
            // scrolls horizontally when they are wider than the view.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setPreferredScrollableViewportSize(new Dimension(0, 0));
            table.setName("tableConnectors");
            scrollPane.setViewportView(table);
        }
        add(scrollPane, BorderLayout.CENTER);
    }

    protected JButton buttonConnect_I18N;
    protected JButton buttonDisconnect_I18N;
    protected JButton buttonReconnect_I18N;
    protected JTable table;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The work is deferred to a later event-thread turn, so the selection is read when it
        // runs, not when the event arrived.
        SwingUtilities.invokeLater(() ->
        {
            DatabaseConnector[] selectedConnectors = getSelectedConnectors2();
            String actionCommand = e.getActionCommand();
            if (actionCommand.equals(buttonConnect_I18N.getActionCommand()))
            {
                if (selectedConnectors.length == 1)
                    if (this.databaseManager.connect(selectedConnectors[0],
                        true, null, true))
                        reloadTable(true);
            }
            else if (actionCommand.equals(buttonDisconnect_I18N.
                getActionCommand()))
            {
                if (selectedConnectors.length == 1)
                {
                    // reset runs only after a successful disconnect, but the table is reloaded
                    // either way to show the current status.
                    if (this.databaseManager.disconnect(selectedConnectors[0]))
                    {
                        this.databaseManager.reset(selectedConnectors[0]);
                    }
                    reloadTable(true);
                }
            }
            else if (actionCommand.equals(buttonReconnect_I18N.
                getActionCommand()))
            {
                if (selectedConnectors.length == 1)
                {
                    if (this.databaseManager.disconnect(selectedConnectors[0]))
                    {
                        this.databaseManager.reset(selectedConnectors[0]);
                        // The stored user name and password parameters are cleared to empty
                        // strings before connecting again. The result of connect is ignored and
                        // the table is reloaded either way.
                        selectedConnectors[0].getParams().setProperty(
                            "PARAM_DB_USER", "");
                        selectedConnectors[0].getParams().setProperty(
                            "PARAM_DB_USER_PWD", "");
                        this.databaseManager.connect(selectedConnectors[0],
                            true, null, true);
                    }
                    reloadTable(true);
                }
            }
            else
            {
                reloadTable(false);
            }

            // Runs after every action, because the connection state of the selected connector may
            // have changed.
            updateButtons();
        });
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events during a drag are skipped, so the buttons update once per finished
        // selection change.
        if (e.getValueIsAdjusting() == true)
            return;

        updateButtons();
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // The menu is rebuilt each time it opens; with no selection or several selected rows it
        // stays empty.
        popupMenu.removeAll();

        DatabaseConnector[] selectedConnectors = getSelectedConnectors2();
        if (selectedConnectors == null || selectedConnectors.length != 1)
            return;

        JMenuItem connectMenuItem = new JMenuItem(CommonsCore.getText(
            ConnectorPanel.class, "ITEM_CONNECT"));
        // Each item copies its button's enabled state and action command and goes to the same
        // actionPerformed, so the menu and toolbar behave the same.
        connectMenuItem.setEnabled(buttonConnect_I18N.isEnabled());
        connectMenuItem.setActionCommand(buttonConnect_I18N.getActionCommand());
        connectMenuItem.addActionListener(this);
        popupMenu.add(connectMenuItem);

        JMenuItem disconnectMenuItem = new JMenuItem(CommonsCore.getText(
            ConnectorPanel.class, "ITEM_DISCONNECT"));
        disconnectMenuItem.setEnabled(buttonDisconnect_I18N.isEnabled());
        disconnectMenuItem.setActionCommand(buttonDisconnect_I18N.
            getActionCommand());
        disconnectMenuItem.addActionListener(this);
        popupMenu.add(disconnectMenuItem);

        JMenuItem reconnectMenuItem = new JMenuItem(CommonsCore.getText(
            ConnectorPanel.class, "ITEM_RECONNECT"));
        reconnectMenuItem.setEnabled(buttonReconnect_I18N.isEnabled());
        reconnectMenuItem.setActionCommand(buttonReconnect_I18N.
            getActionCommand());
        reconnectMenuItem.addActionListener(this);
        popupMenu.add(reconnectMenuItem);
    }
}
