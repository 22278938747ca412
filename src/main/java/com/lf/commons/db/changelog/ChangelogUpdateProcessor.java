package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

/**
 * The Interface for processing '<code>UPDATE</code>' statement.
 *
 */
public interface ChangelogUpdateProcessor {

    /**
     * Invoked prior to insert SYSCHANGELOG '<code>UPDATE</code>' row.
     *
     * @param connector The database connector.
     * @param table The table name (upper case).
     * @param before The <b>BEFORE</b> data (snapshot before changes).
     * @param after The <b>AFTER</b> data (snapshot after changes).
     * @param rowId The PK row ID of the row being updated.
     *
     * @return True unless the '<code>UPDATE</code>' statement should subsequently be prevented.
     */
    public boolean createUPDATEChangelog(final DatabaseConnector connector,
                                         final String table,
                                         final JDBCConfiguration before,
                                         final JDBCConfiguration after,
                                         final Integer rowId);

}
