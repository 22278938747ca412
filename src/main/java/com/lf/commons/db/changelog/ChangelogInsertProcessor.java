package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

/**
 * The interface for processing '<code>INSERT</code>' statement.
 *
 */
public interface ChangelogInsertProcessor {

    /**
     * Invoked prior to insert SYSCHANGELOG '<code>INSERT</code>' row.
     *
     * @param connector The database connector.
     * @param table The table name (upper case).
     * @param after The <b>AFTER</b> data (snapshot after changes).
     * @param rowId The (auto) generated table.ID value.
     *
     * @return True unless the '<code>INSERT</code>' statement should subsequently be prevented.
     */
    public boolean createINSERTChangelog(final DatabaseConnector connector,
                                         final String table,
                                         final JDBCConfiguration after,
                                         final Integer rowId);

}
