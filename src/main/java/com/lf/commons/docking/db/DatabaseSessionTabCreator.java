package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;

/**
 * The generator interface for database session tabs.
 *
 */
public interface DatabaseSessionTabCreator
{

    /**
     * This method creates a session tab.
     *
     * @param sessionWnd
     *            the embedding database session window
     * @param conn
     *            the database connection
     * @param connector
     *            the database connector
     * @param title
     *            the shown tab title for the session tab
     * @param toolTip
     *            the short tooltip for the session tab
     * @param closeAllowed
     *            if true, the tab can be closed
     * @return the created database session tab
     */
    DatabaseSessionTab createTab(DatabaseSessionWindow sessionWnd, DatabaseConnection conn, DatabaseConnector connector, String title,
                String toolTip, boolean closeAllowed);
}
