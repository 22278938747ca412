/*
 * Loads and saves a database manager's connections as numbered variables in a workspace
 * configuration. configureUnit clears the manager, then rebuilds one connection per slot from the
 * entries under "<unitId>:connections.<n>." for n from 1 to the stored count. storeUnit writes the
 * same layout back, so its output is what configureUnit reads.
 */
package com.lf.commons.db;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

/**
 * Keeps the saved database connections of a database manager in the configuration of a
 * workspace. Passwords are stored only for connections that save them.
 */
public class DatabaseConnectionsUnit implements ConfigurableUnit {

    protected DatabaseManager manager;

    public DatabaseConnectionsUnit(final DatabaseManager manager) {
        this.manager = manager;
    }

    /** Replaces the manager's connections with those stored under the prefix. */
    @Override
    public void configureUnit(final String unitId, final Configuration config) {
        manager.removeAllDatabaseConnections();
        final String key = unitId + ":connections";
        // With no count stored this is 0, so the manager is left empty.
        final int count = config.getInt(key + ".count", 0);
        for (int idx = 1; idx <= count; idx++) {
            final Configuration cache = new Configuration();
            ConfigUtils.copyVariablesStartsWith(config, cache, key + "." + idx + ".", true);
            final String id = (String) cache.getObject(DatabaseConnection.VAR_CONNECTION_ID, String.class, null);
            // Slots without a connection ID are skipped rather than rejected.
            if (id != null) {
                manager.addDatabaseConnection(id, new DatabaseConnection(id, cache, manager));
            }
        }
    }

    /** Stores the manager's connections under the prefix, numbered from 1. */
    @Override
    public void storeUnit(final String unitId, final Configuration config) {
        final String key = unitId + ":connections";
        // Clearing old entries first keeps stale slots away: storing 3 connections over 5 would
        // otherwise leave slots 4 and 5 behind.
        config.removeStartsWith(key + ".");
        final DatabaseConnection[] connections = manager.getAllDatabaseConnection();
        config.setInt(key + ".count", connections.length);
        for (int idx = 1; idx <= connections.length; idx++) {
            final DatabaseConnection connection = connections[idx - 1];
            ConfigUtils.copyVariables(connection.getCache(), config, key + "." + idx + ".");
            // Only the stored copy is blanked; the connection's own cache keeps its password.
            if (!connection.getSaveUserPassword(false)) {
                config.setVariable(key + "." + idx + "." + DatabaseConnection.PARAM_DB_USER_PWD, "");
            }
        }
    }

    @Override
    public void unitRegistered(final Workspace workspace, final String unitId) {
    }

    @Override
    public void unitUnregistered(final Workspace workspace, final String unitId) {
    }
}
