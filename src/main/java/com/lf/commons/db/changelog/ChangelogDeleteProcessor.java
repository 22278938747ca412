package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

/**
 * The interface for processing '<code>DELETE</code>' statement.
 *
 */
public interface ChangelogDeleteProcessor {

    /**
     * Invoked prior to insert SYSCHANGELOG '<code>DELETE</code>' row.
     *
     * @param connector The database connector.
     * @param table The table name (upper case).
     * @param before The <b>BEFORE</b> data (snapshot before changes).
     * @param rowId The PK row ID of the row being deleted.
     *
     * @return True unless the '<code>DELETE</code>' statement should subsequently be prevented.
     */
    public boolean createDELETEChangelog(final DatabaseConnector connector,
                                         final String table,
                                         final JDBCConfiguration before,
                                         final Integer rowId);

}
