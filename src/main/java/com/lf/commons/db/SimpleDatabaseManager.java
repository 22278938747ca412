/*
 * Implements the database manager by passing connection URL, connect, disconnect and session user
 * lookups to the given DatabaseConnector, and returns fixed answers for everything else. Reset,
 * schema update and the embedded start, stop, flush, freeze and unfreeze calls report success
 * without doing any work. Schema-newer, embedded-running and password change report false, and
 * createNewSession returns null. Schema properties and the release strategy are built fresh on
 * every call, so callers share no state through this manager.
 */
package com.lf.commons.db;

import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.Condition;
import com.lf.commons.diagnostics.condition.TimeoutCondition;

import java.sql.Connection;

/**
 * Simple database manager.
 *
 */
public class SimpleDatabaseManager extends DatabaseManager {

    @Override
    public String getDefaultConnectionURL(final DatabaseConnector connector) {
        // A null connector is rejected at once with a NullPointerException instead of failing
        // inside the connector.
        if (null == connector) {
            throw new NullPointerException();
        } else {
            return connector.getDefaultConnectionURL();
        }
    }

    @Override
    public boolean connect(final DatabaseConnector connector, final boolean update, Boolean ask, final boolean sessionParameters) {
        if (null == connector) {
            throw new NullPointerException();
        } else {
            // The update, ask and sessionParameters flags are ignored; the result is true only
            // when connect() returns exactly CONNECT_SUCCESS, and any other code or any exception
            // gives false, so the cause is not passed on.
            try {
                return DatabaseConnector.CONNECT_SUCCESS == connector.connect();
            } catch (final Exception e) {
                return false;
            }
        }
    }

    /**
     * Synchronized on this manager, so disconnects through one instance run one at a time; connect
     * is not synchronized.
     */
    @Override
    public synchronized boolean disconnect(final DatabaseConnector connector) {
        if (null == connector) {
            throw new NullPointerException();
        } else {
            return connector.disconnect();
        }
    }

    @Override
    public boolean reset(final DatabaseConnector connector) {
        return true;
    }

    @Override
    public boolean isSchemaNewer(final String application, final String version) {
        return false;
    }

    @Override
    public boolean update(final DatabaseConnector connector, final SchemaProps schemaProps) {
        return true;
    }

    @Override
    public boolean isEmbeddedRunning(final String instance) {
        return false;
    }

    @Override
    public boolean startEmbedded(final String instance) {
        return true;
    }

    @Override
    public boolean stopEmbedded(final String instance) {
        return true;
    }

    @Override
    public boolean flushEmbedded(final String instance) {
        return true;
    }

    @Override
    public boolean freezeEmbedded(final String instance) {
        return true;
    }

    @Override
    public boolean unfreezeEmbedded(final String instance) {
        return true;
    }

    @Override
    public boolean changeEmbeddedPassword(final String instance, final String user, final String password) {
        return false;
    }

    @Override
    public BackgroundTask createNewSession(final DatabaseConnection connection, final boolean addKeepAlive, final boolean clone, final boolean release, final boolean link) {
        // Callers must handle a null task whatever flags they pass.
        return null;
    }

    @Override
    public void initializeConnection(final DatabaseConnection connection) {
        // do nothing
    }

    @Override
    public SchemaProps getSchemaProps(final DatabaseConnector connector, final Connection con) {
        return new SchemaProps();
    }

    @Override
    public String getSessionUserLogin(final DatabaseConnector connector) {
        // With no null check here, a null connector fails with a NullPointerException from this
        // call.
        return connector.getDatabaseUserName();
    }

    @Override
    public Condition getReleaseStrategy(final DatabaseConnector connector) {
        // A new TimeoutCondition built with 2 is returned on each call.
        return new TimeoutCondition(2);
    }

}
