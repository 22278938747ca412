package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;

/**
 * The interface for a listener which gets notified whenever a connection state
 * has changed.
 *
 */
public interface ConnectionStateChangeListener
{
	/**
	 * The method is called from the monitoring task if a connection state has
	 * changed.
	 *
	 * @param connector
	 *            the database connector with changed connection state.
	 */
	void connectionLost(DatabaseConnector connector);

}
