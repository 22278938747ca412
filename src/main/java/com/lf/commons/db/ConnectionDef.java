package com.lf.commons.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FieldAccessor;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.sql.Connection;

import javax.swing.ImageIcon;

/**
 * Encapsulation of a database connection. Note: Only used by GUI objects for display purpose. Do not use for work with connection as this is a wrapper with more fields than
 * actually necessary.
 */
public class ConnectionDef
{

	/**
	 * The connection type (i.e. connection string 'java.sql.Connection')
	 */
	protected String  type            = null;

	/**
	 * The connection name (unique).
	 */
	protected String  name            = null;

	/**
	 * The full JDBC URL for the connection.
	 */
	protected String  jdbcURL         = null;

	/**
	 * The icon of connection type to be used in GUI presentation.
	 */
	protected ImageIcon icon            = null;

	/**
	 * True if the connection is open (connected).
	 */
	protected boolean open            = false;

	/**
	 * The last stored stack trace.
	 */
	protected String[]  stackTrace      = null;

	/**
	 * The connection status in pool, if configured for this connector: returns true if connection used from pool (taken), false if released to pool or Null if object is no longer used in pool (i.e. object has been released or pool destroyed).
	 */
	protected Boolean  poolRegistered = false;

	/**
	 * Constructor.
	 */
	public ConnectionDef() throws InstantiationException
	{
		// Instantiation is refused outside design time. Real instances come from the two
		// constructors below.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Constructor.
	 * @param connector The DatabaseConector used to establish the connection.
	 * @param conn      The connection to register.
	 * @param jdbcURL   The full JDBC URL for the connection represented by this ConnectionDef.
	 */
	public ConnectionDef(DatabaseConnector connector, Connection conn, String jdbcURL)
	{
		if (conn == null) throw new NullPointerException();

		// The driver definition is looked up from the connection and is expected to be non-null,
		// since its icon is read next.
		DatabaseDriverDef def = DBUtils.getDatabaseDriverDef(conn);
		this.type = conn.getClass().getName();
		this.name = getUniqueName(connector, conn);
		this.jdbcURL = jdbcURL;
		this.icon = def.getIcon();
		// A fallback icon keeps the icon non-null for display.
		if (this.icon == null) this.icon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));

		try
		{
			// If isClosed throws, open keeps its default of false.
			this.open = !conn.isClosed();
		}
		catch (Exception e)
		{
		}

		// the following field will be updated by connection pool on connection
		// requests/releases
		this.poolRegistered = null;

		// get last request stack trace for this type of connection
		this.stackTrace = ThreadTab.convertToStringArray(Thread.currentThread().getStackTrace());
	}

	/**
	 * Constructor.
	 * @param type
	 *                         The connection type (i.e. connection string 'java.sql.Connection')
	 * @param name
	 *                         The connection name (unique).
	 * @param jdbcURL
	 *                         The full JDBC URL for the database represented by this DBConnectorDef.
	 * @param icon
	 *                         The icon of connection type to be used in GUI presentation.
	 * @param open
	 *                         True if the connection is open (connected).
	 * @param stackTrace
	 *                         The last stored stack trace.
	 * @param inPool
	 *                         The connection status in pool, if configured for this connector: returns true if connection is registered in pool, false if available for reuse
	 *                         from pool or Null if pool disabled.
	 */
	public ConnectionDef(final String type, final String name, final String jdbcURL, final ImageIcon icon, final boolean open, final String[] stackTrace, Boolean inPool)
	{
		// Type, name, icon and stack trace must be present. The JDBC URL and pool status may be
		// null.
		if (type == null) throw new NullPointerException();
		if (name == null) throw new NullPointerException();
		if (icon == null) throw new NullPointerException();
		if (stackTrace == null) throw new NullPointerException();

		this.type = type;
		this.name = name;
		this.jdbcURL = jdbcURL;
		this.icon = icon;
		this.open = open;
		this.stackTrace = stackTrace;
		this.poolRegistered = inPool;
	}

	/**
	 * Return a unique name for given (new) connection.
	 * @param connector The DatabaseConnector that will create the connection.
	 * @param conn      The database connection to supply the unique-based-name for.
	 * @return String containing the unique name for the connection.
	 */
	public static String getUniqueName(DatabaseConnector connector, Connection conn)
	{
		int id = 0;
		// Without a connector the name uses id 0. The hex hash code separates several connections
		// of the same driver.
		if (connector != null) id = connector.getDatabaseManager().getConnectorID(connector);
		return "[C" + id + "] " + DBUtils.getDatabaseDriverDef(conn).getName() + " [" + Integer.toHexString(conn.hashCode()) + "]";
	}

	/**
	 * Get string representation for display
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Compare to another ConnectionDef object.
	 */
	public boolean equals(ConnectionDef compare)
	{
		// This overloads equals and does not override equals(Object), so collections and hashCode
		// do not use it.
		return FieldAccessor.areEqual(this, compare);
	}

	/**
	 * Getter for the connection type (i.e. connection string 'java.sql.Connection')
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * Getter for the connection name (unique).
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Getter for the full JDBC URL for the database represented by this DBConnectorDef.
	 */
	public String getJdbcURL()
	{
		return this.jdbcURL;
	}

	/**
	 * Getter for the icon of connection type, which is to be used in graphical presentation by GUI layer.
	 */
	public ImageIcon getIcon()
	{
		return this.icon;
	}

	/**
	 * Getter for the open property.
	 */
	public boolean isOpen()
	{
		return this.open;
	}

	/**
	 * Setter for the open property.
	 */
	public void setOpen(boolean open)
	{
		this.open = open;
	}

	/**
	 * Getter for the last stored stack trace for the connection.
	 */
	public String[] getStackTrace()
	{
		return this.stackTrace;
	}

	/**
	 * Setter for stack trace for the connection.
	 */
	public void setStackTrace(String[] stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	/**
	 * The connection status in pool, if configured for this connector: returns true if connection is registered in pool, false if available for reuse from pool or Null if pool
	 * disabled.
	 */
	public Boolean isPoolRegistered()
	{
		return this.poolRegistered;
	}

	/**
	 * The connection status in pool, if configured for this connector: returns true if connection is registered in pool, false if available for reuse from pool or Null if pool
	 * disabled.
	 * @param registered True if registered in pool, false if available for reuse or null if pool disabled/not used.
	 */
	public void setPoolRegistered(Boolean registered)
	{
		this.poolRegistered = registered;
	}

	public void debugPrint()
	{
		String result = "\n\n  ";
		try
		{
			StringBuilder stacktrace = new StringBuilder(0);
			// Starts at index 1, so the first captured frame is left out of the output.
			for (int i = 1; i < this.stackTrace.length; i++)
			{
				if (!stacktrace.isEmpty()) stacktrace.append('\n');
				stacktrace.append(this.stackTrace[i]);
			}
			result += " type:           " + this.type + "\n  ";
			result += " name:           " + this.name + "\n  ";
			result += " jdbcurl:        " + this.jdbcURL + "\n  ";
			result += " icon:           " + this.icon + "\n  ";
			result += " open:           " + this.open + "\n  ";
			result += " poolRegistered: " + this.poolRegistered + "\n  ";
			// Any exception while building the text is appended to the output, and printing still
			// happens.
			result += " stacktrace:     " + stacktrace;
		}
		catch (Exception e)
		{
			result += "\n  ConnectionDef.debugPrint: " + e.getMessage();
			CommonsCore.logException(e);
		}

		System.out.println(Utils.getCallingMethod(false) + result);
	}
}
