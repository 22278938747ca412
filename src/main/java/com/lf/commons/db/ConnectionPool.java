package com.lf.commons.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.diagnostics.condition.NeverCondition;
import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.Condition;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;

import java.beans.Beans;
import java.sql.Connection;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Local extension for a simple connection pool for available connections
 */
public class ConnectionPool extends ObjectCache
{

	/**
	 * The DatabaseConnector for this connection pool.
	 */
	private final DatabaseConnector     dbConnector;

	/**
	 * The unique factory ID.
	 */
	private final String                factoryID;

	/**
	 * Vector of registered Connections. Connections registered with the connection pool are to be kept in the pool unless released by user/system (i.e. 'released' callback to
	 * pool). The pool will release all connections automatically on pool destruction (may result in undefined behaviour if connections used by some other process!).
	 */
	private final Vector cacheRegistered = new Vector(0);

	/**
	 * Constructor.
	 */
	public ConnectionPool() throws InstantiationException
	{
		// Instantiation is refused outside design time. The final fields are set to null only to
		// satisfy the compiler.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
		this.dbConnector = null;
		this.factoryID = null;
	}

	/**
	 * Constructor.
	 * @param dbConnector The DatabaseConnector representing this connection pool. A database connection pool is used to hold a pool of available database connections so whenever a new request for connection creation occurs, a
	 *                    connection is first searched for from the pool.
	 * @param factoryID   The unique factory ID.
	 */
	public ConnectionPool(DatabaseConnector dbConnector, String factoryID)
	{
		if (dbConnector == null) throw new NullPointerException("Parameter connector is required");
		this.dbConnector = dbConnector;
		this.factoryID = factoryID;
		// The pool registers itself on construction. finalize, reached directly or through
		// cleanup, undoes the registration.
		FactoryRegistry.register(this);
	}

	/**
	 * Finalizer method.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		FactoryRegistry.unregister(this);

		// close all available (i.e. cached) connections
		this.cacheObjectByID.values().forEach(cr -> {
			// Every cached connection is closed, registered or not.
			DBUtils.closeConnection(this.dbConnector, (Connection) cr.value, false);
		});

		// reset all registered connections
		for (Connection conn : (Vector<Connection>) this.cacheRegistered)
		{
			ConnectionDef def = DatabaseManager.findConnectionDef(this.dbConnector, conn);
			// Definitions are reset to null, meaning no longer pooled, while the connections they
			// describe remain open.
			if (def != null) def.setPoolRegistered(null);
		}

		this.cacheRegistered.removeAllElements();
		
		super.finalize();
	}

	/**
	 * Cleanup all connections.
	 */
	public synchronized void cleanup()
	{
		try
		{
			// Calls finalize directly, so this can run more than once, and any Throwable is
			// ignored.
			finalize();
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Return the unique factory ID.
	 */
	@Override
	public String getUniqueFactoryId()
	{
		return this.factoryID;
	}

	/**
	 * From ObjectCache. Entry point for calls to pool to request an object.
	 * request() is called for the ObjectCache pool, basically perform same operations as we do in getConnection() to get or create a connection.
	 * @param id The unique ID for the connection object, or null for no specific connection.
	 * @return A found (non-registered) Connection if there is any, or a newly created if none available in pool.
	 */
	@Override
	public synchronized Object request(Object id)
	{
		// The id is ignored, and each request yields any free connection or a new one.
		return getConnection();
	}

	/**
	 * Used to create or request a connection from the active connection pool.
	 * @return A Connection object (ready to use), which could be reused (checked out of pool) or newly created connection (if none available in pool).
	 */
	public synchronized Connection getConnection()
	{
		String connectionClass = Connection.class.getName();
		Date lastAccess = new Date();

		// find a non-registered connection
		synchronized (this.cacheObjectByID)
		{
			// Cache entries are not removed when handed out. A connection counts as taken only
			// while it is in cacheRegistered.
			CacheEntry cr = this.cacheObjectByID.values().stream().filter(c -> !isRegistered((Connection) c.value)).findFirst().orElse(null);
			if (cr != null)
			{
				Connection conn = (Connection) cr.value;
				// Registering before returning keeps a second caller from receiving the same
				// connection.
				this.cacheRegistered.addElement(conn);

				// update CacheEntry lastAccess date
				cr.lastAccess = lastAccess;

				// update connection def with pool status
				ConnectionDef def = DatabaseManager.findConnectionDef(this.dbConnector, conn);
				if (def != null)
				{
					def.setPoolRegistered(true);
					def.setStackTrace(ThreadTab.convertToStringArray(Thread.currentThread().getStackTrace()));
				}

				String jdbcURL = this.dbConnector.getDisplayURL();
				CommonsCore.logMessage(Level.CONFIG, "Re-used connection from pool " + jdbcURL + " [conn=" + conn + "]");
				return conn;
			}
			else
			{
				// create new Connection and register with pool
				try
				{
		            // A new connection is registered immediately, so it is in use and cannot be
		            // released until it is handed back.
		            Connection conn = this.dbConnector.getDatabaseManager().createNewConnection(this.dbConnector);

					this.cacheRegistered.addElement(conn);

					// add new cache object
					String uid = String.valueOf(UUID.randomUUID());
                    Condition releaseStrategy = this.dbConnector.getDatabaseManager().getReleaseStrategy(this.dbConnector);
					CacheEntry newObj = new CacheEntry(conn, uid, connectionClass, releaseStrategy, lastAccess, 0, 0);
					this.cacheObjectByID.put(uid, newObj);

					ConnectionDef def = DatabaseManager.findConnectionDef(this.dbConnector, conn);
					if (def != null)
					{
						def.setPoolRegistered(true);
						def.setStackTrace(ThreadTab.convertToStringArray(Thread.currentThread().getStackTrace()));
					}

					String jdbcURL = this.dbConnector.getDisplayURL();
					CommonsCore.logMessage(Level.CONFIG, "Created new connection from pool " + jdbcURL + " [conn=" + conn + "]");
					return conn;
				}
				catch (Exception e)
				{
					// If creation fails, the error is logged and null is returned to the caller.
					CommonsCore.logException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Release the given connection from pool. Release connection conn, i.e. the connection is now available to other requests.
	 * @param  conn The connection object to release.
	 * @return True if connection was either not found or sucsessfully released, false to indicate an error release connection.
	 */
	public synchronized boolean releaseConnection(Connection conn)
	{
		// Releasing an unregistered connection is not an error and returns true. The connection
		// stays cached and open for reuse.
		if (isRegistered(conn))
			try
			{
				this.cacheRegistered.removeElement(conn);

				// update connection def with pool status
				ConnectionDef def = DatabaseManager.findConnectionDef(this.dbConnector, conn);
				if (def != null) def.setPoolRegistered(false);

				String jdbcURL = this.dbConnector.getDisplayURL();
				CommonsCore.logMessage(Level.CONFIG, "Released connection from pool " + jdbcURL + " [conn=" + conn + "]");
				return true;
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
				return false;
			}
		return true;
	}

	/**
	 * Return true if a given connection is registered.
	 * @param  conn The connection object to check.
	 * @return The registration status for the connection.
	 */
	public boolean isRegistered(Connection conn)
	{
		return this.cacheRegistered.contains(conn);
	}

	/**
	 * Return true if the connection of given ID can be released, i.e. is not a pooled, registered connection and not in use.
	 * @param id The unique ID for the connection to check.
	 * @return true if the connection with unique ID id can be released.
	 */
	@Override
	public synchronized boolean canRelease(Object id)
	{
		CacheEntry cr = findManagedObject(id);
		// Unknown ids and connections still in use cannot be released.
		if (cr != null) return !isRegistered((Connection) cr.value);
		return false;
	}

	/**
	 * Release every cached connection that can be released and has a release condition other than {@link NeverCondition}, whether or not the condition matches.
	 */
	@Override
	public synchronized void releaseForced()
	{
		Vector toRelease = new Vector(0);
		Enumeration keys = this.cacheObjectByID.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			CacheEntry cr = this.cacheObjectByID.get(key);
			// Candidates are collected first and released afterwards, because cleanup removes
			// entries from the table being enumerated.
			if (cr.value != null)
				if (canRelease(key))
					if (cr.strategy != null)
						if (!(cr.strategy instanceof NeverCondition))
							toRelease.addElement(cr);
		}

		// perform release
		for (Object next : toRelease)
		{
			CacheEntry cr = (CacheEntry) next;
			String className = cr.value != null ? cr.value.getClass().getName() : "?";
			CommonsCore.logMessage(Level.CONFIG, "Released object " + className + " (forced)");
			cleanup(cr.parameter);
		}
		toRelease.removeAllElements();
	}

	/**
	 * Release every cached connection that can be released and whose release condition matches.
	 */
	@Override
	public synchronized void releaseByStrategy()
	{
		Vector toRelease = new Vector(0);
		Enumeration keys = this.cacheObjectByID.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			CacheEntry cr = this.cacheObjectByID.get(key);
			if (cr.value != null)
				if (canRelease(key))
					if (cr.strategy != null)
						if (cr.strategy.isSatisfiedBy(cr))
						{
							// This logs the same message that the release loop below logs again,
							// so each released entry appears twice.
							String className = cr.value != null ? cr.value.getClass().getName() : "?";
							String releaseStrategy = cr.strategy != null ? cr.strategy.toString() : "?";
							CommonsCore.logMessage(Level.CONFIG, "Released object " + className + " (strategy " + releaseStrategy + ")");
							toRelease.addElement(cr);
						}
		}

		// perform release
		for (Object next : toRelease)
		{
			CacheEntry cr = (CacheEntry) next;
			String className = cr.value != null ? cr.value.getClass().getName() : "?";
			String releaseStrategy = cr.strategy != null ? cr.strategy.toString() : "?";
			CommonsCore.logMessage(Level.CONFIG, "Released object " + className + " (strategy " + releaseStrategy + ")");
			cleanup(cr.parameter);
		}
		toRelease.removeAllElements();
	}

	/**
	 * Cleanup and remove a managed object. Will close/release the database connection and remove associated informations/data from cache.
	 * @param id Unique ID of object to cleanup.
	 */
	@Override
	public synchronized void cleanup(Object id)
	{
		try
		{
			CacheEntry cr = findManagedObject(id);
			if (cr == null) return;
			Connection conn = (Connection) cr.value;

			// physically close the connection
			DBUtils.closeConnection(this.dbConnector, conn, false);
			String jdbcURL = this.dbConnector.getDisplayURL();
			CommonsCore.logMessage(Level.CONFIG, "Cleanup for connection from pool " + jdbcURL + " [conn=" + conn + "]");

			// remove connection entries
			this.cacheObjectByID.remove(cr.parameter);
			this.cacheRegistered.removeElement(conn);

			// reset status in connection def
			ConnectionDef def = DatabaseManager.findConnectionDef(this.dbConnector, conn);
			if (def != null) def.setPoolRegistered(null);
		}
		catch (Exception e)
		{
			CommonsCore.logException(e);
		}
	}

	/**
	 * Full object lookup. Used when unique ID of an object is needed - requires a full reverse lookup.
	 * @param id The unique object ID.
	 * @return A CacheEntry with IDs matching or null if not found in cache.
	 */
	private CacheEntry findManagedObject(Object id)
	{
		// The ids are compared by reference, so a key given as another String with equal text is
		// not found.
		return this.cacheObjectByID.values().stream().filter(c -> c.parameter == id).findFirst().orElse(null);
	}

	/**
	 * @return connection count in pool.
	 */
	public int getConnectionCount() { return this.cacheObjectByID.size(); }

	/**
	 * Return number of free connections.
	 */
	public int getFreeConnectionCount() { return this.cacheObjectByID.values().stream().filter(c -> !isRegistered((Connection) c.value)).toList().size(); }

	/**
	 * Return connectivity status of pool.
	 */
	public boolean isConnected() { return this.cacheObjectByID.values().stream().filter(c -> isRegistered((Connection) c.value) && !this.dbConnector.isConnected((Connection) c.value)).toList().isEmpty(); }
}
