package com.lf.commons.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.derby.DerbyCreator;
import com.lf.commons.db.derby.DerbyEmbeddedHandler;
import com.lf.commons.docking.db.DatabaseSessionTabCreator;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.license.EventHandler;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.DatabaseSessionTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The database manager of the program: it opens sessions in a session window, maps one logical
 * schema to the schema each connection works in, and creates the embedded databases of its
 * registered Derby handlers.
 */
public class SessionDatabaseManager extends SimpleDatabaseManager {

    /** The logical schema whose tables (but the SEQ_ tables of the sequences) are listed, managed, backed up and restored. */
    public static final String SCHEMA = "DATA";

    protected DatabaseSessionWindow window = null;
    protected DatabaseSessionTabCreator tabCreator = null;
    protected EventHandler validator = null;

    public SessionDatabaseManager() {
        // Only the logical name is registered here; connect maps it to the real schema of each
        // connection.
        addApplicationSchema(SCHEMA);
        // The tables that emulate sequences are no data: a restore resets the sequences instead
        addBackupSchema(SCHEMA, null, "SEQ_.*");
    }

    /**
     * Sets the window the sessions open in, the creator of their tabs and the validator (license
     * checker) of their connections.
     */
    public void setSessionWindow(final DatabaseSessionWindow window, final DatabaseSessionTabCreator tabCreator, final EventHandler validator) {
        this.window = window;
        this.tabCreator = tabCreator;
        this.validator = validator;
    }

    /**
     * Connects as the simple manager does, then maps {@link #SCHEMA} to the schema of the
     * connection (the catalog where the database has no schemas).
     */
    @Override
    public boolean connect(final DatabaseConnector connector, final boolean update, Boolean ask, final boolean sessionParameters) {
        // The mapping needs an open default connection, so it is added only after the base connect
        // succeeds.
        if (!super.connect(connector, update, ask, sessionParameters)) {
            return false;
        }
        try {
            final Connection connection = connector.getDefaultConnection();
            // A database without schemas returns null here, and the catalog is used in its place.
            final String schema = connection.getSchema();
            connector.addSchemaMapping(SCHEMA, schema != null ? schema : connection.getCatalog());
            return true;
        } catch (final SQLException e) {
            CommonsCore.logException(e);
            return false;
        }
    }

    /** Whether the database of the Derby handler registered under the connector type is booted. */
    @Override
    public boolean isEmbeddedRunning(final String instance) {
        // Every handler found under the type must be a DerbyEmbeddedHandler. Any other handler
        // throws ClassCastException, and a missing one throws NullPointerException.
        return ((DerbyEmbeddedHandler) getEmbeddedHandler(instance)).isEmbeddedRunning();
    }

    /** Creates the database of the Derby handler registered under the connector type. */
    @Override
    public boolean startEmbedded(final String instance) {
        final BackgroundTask task = DerbyCreator.createBackgroundTask(null, null, (DerbyEmbeddedHandler) getEmbeddedHandler(instance), false);
        // The task runs on the calling thread, so its status is final once run returns.
        task.getRunnable().run();
        return task.getStatus() == BackgroundTask.COMPLETED;
    }

    /**
     * Creates a connector for the connection and returns the task that opens its session in the
     * session window; the caller runs the task.
     */
    @Override
    public BackgroundTask createNewSession(final DatabaseConnection connection, final boolean addKeepAlive, final boolean clone, final boolean release, final boolean link) {
        final Vector connections = new Vector(1);
        connections.addElement(connection);
        final Vector connectors = new Vector(1);
        connectors.addElement(createNewConnector(connection, false));
        return DatabaseSessionTask.createTask(connections, connectors, validator, tabCreator, true, null, window, null, true, connection.getMaxWaitSeconds(30));
    }
}
