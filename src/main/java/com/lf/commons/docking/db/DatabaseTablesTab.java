package com.lf.commons.docking.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.Setting;
import com.lf.commons.ui.Controllable;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

/**
 * The tab of a database session whose table panel lists the tables of the connection, as the
 * backup schemas of the database manager select them, with their row counts.
 */
public class DatabaseTablesTab extends DatabaseTablePanelSessionTab
{
    /**
     * Creates a tab for a database session.
     *
     * @throws InstantiationException
     *             if the constructor is called outside of design time.
     */
    @Translations(entries = {
        @TranslationEntry(key = "TITLE", value = "Tables"),
        @TranslationEntry(key = "COLUMN_TABLE", value = "Table"),
        @TranslationEntry(key = "COLUMN_ROWS", value = "Rows")
    })
    public DatabaseTablesTab() throws InstantiationException
    {
        super();
    }

    /**
     * Creates a tab for a database session.
     *
     * @param icon
     *            the tab icon
     */
    public DatabaseTablesTab(final Icon icon)
    {
        super(CommonsCore.getText(DatabaseTablesTab.class, "TITLE"), null, false, icon, null);
        tablePanel.setHeaderText(getTitle());
        tablePanel.setColumns(new Setting[] {
            new Setting(CommonsCore.getText(DatabaseTablesTab.class, "COLUMN_TABLE"), "TABLE", true),
            new Setting(CommonsCore.getText(DatabaseTablesTab.class, "COLUMN_ROWS"), "ROWS", true) });
    }

    /** Lists the tables again once the panel follows the connection state. */
    @Override
    public void refresh()
    {
        super.refresh();
        final DatabaseConnector connector = getConnector();
        // Without a connection the rows stay as super.refresh() left them.
        if (!connector.isConnected())
        {
            return;
        }
        final DatabaseManager manager = connector.getDatabaseManager();
        final Vector tables = new Vector(0);
        // getExportTablesAndRows fills tables with DBTableDef entries and returns row counts keyed
        // by qualified name. For example, schema "APP", separator "." and table "USERS" give the
        // key "APP.USERS".
        final Hashtable rows = new DatabaseData(connector, manager.getBackupSchemas(), null, manager.getApplicationSchemas(), null, null, false, false, false, null)
            .getExportTablesAndRows(tables);
        final Object[][] data = new Object[tables.size()][];
        for (int i = 0; i < data.length; i++)
        {
            // The raw Vector holds only DBTableDef entries here; anything else would throw
            // ClassCastException.
            final DBTableDef table = (DBTableDef) tables.elementAt(i);
            // A table without an entry in the map shows a null row count.
            data[i] = new Object[] { table.getTable(), rows.get(table.getSchema() + connector.getSchemaSeparator() + table.getTable()) };
        }
        tablePanel.setRows(data);
    }

    @Override
    public Controllable getActionDelegate()
    {
        // Null means the tab delegates no actions; inside a DatabaseTabbedSession the session then
        // handles them itself.
        return null;
    }

    @Override
    public void configureUnit(final String prefix, final Configuration config)
    {
        // Column settings are configured and stored only through the table panel, under the unit's
        // prefix.
        tablePanel.configureUnit(prefix, config);
    }

    @Override
    public void storeUnit(final String prefix, final Configuration config)
    {
        tablePanel.storeUnit(prefix, config);
    }

    /**
     * Registration and unregistration need no work for this tab.
     */
    @Override
    public void unitRegistered(final Workspace workspace, final String prefix)
    {
    }

    @Override
    public void unitUnregistered(final Workspace workspace, final String prefix)
    {
    }
}
