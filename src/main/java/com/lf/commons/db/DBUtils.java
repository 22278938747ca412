package com.lf.commons.db;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;
import com.lf.commons.db.sqlserver.SQLServerConnector;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.EditableComboBoxUnit;
import com.lf.commons.docking.options.unit.NumericRangePanel;
import com.lf.commons.docking.options.unit.NumericRangeUnit;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.Setting;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import lombok.SneakyThrows;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JDialog;

/**
 * The ids are looked up through CommonsCore.getSqlStatement by extractTableColumns and
 * updateRowState. Their %table% and %where% tokens are replaced there. SELECT_FOR_UPDATE takes a
 * where text that includes WHERE; EXTRACT_COLUMNS takes only the condition.
 */
@SQL
	({
	@SQL.Statement(id="SELECT_FOR_UPDATE", value="select %table%.* from %table% %where%", concurrency="CONCUR_UPDATABLE", rpatterns="%table%,%where%", rvalues="%BATTMANDATA%.MYBATTERY,WHERE MYID=1", replace=true),
	@SQL.Statement(id="EXTRACT_COLUMNS", value="select %table%.* from %table% where %where%", rpatterns="%table%,%where%", rvalues="%BATTMANDATA%.MYBATTERY,MYID=1", replace=true)
	})
/**
 * The utility functions for JDBC transactions.
 */
public class DBUtils
	{
	@Translations
		(
		entries =
			{
			@TranslationEntry(key="LOCK_FILE_CHECK", value="Lock File Check"),
			@TranslationEntry(key="LOCK_FILE_FOUND", value="<html>The database seems to be already in use by another application instance.<br>Please delete the lock file only, if you are sure that no other application accesses<br>this database. If the database is booted by multiple instances, then the<br>included data could be corrupted (backup is recommended)!</html>"),
			@TranslationEntry(key="DELETE_LOCK_FILE", value="Delete Lock"),
			@TranslationEntry(key="CONNECTOR_DISCONNECTED", value="Not connected"),
			@TranslationEntry(key="CONNECTION_TITLE", value="Connection"),
			@TranslationEntry(key="CONNECTOR_CONNECTED", value="Connected to %host%"),
			@TranslationEntry(key="CONNECTOR_USERNAME", value="database user %user%"),
			@TranslationEntry(key="CONNECTOR_USE_SSL", value="encrypted with SSL"),
			@TranslationEntry(key="CONNECTOR_POOL_OVERVIEW", value="connection pool size is %count% with %free% free"),
			@TranslationEntry(key="CREATE_SCHEMA_ERROR_ORACLE", value="For Oracle Express/XE databases consider setting the 'Connect As=SYSDBA' connection property")
			}
		)

    /**
     * Special constructor that can not be used, since DBUtils has only static methods.
     *
     * @exception InstantiationException if this is not a design time instantiation.
     */
	public DBUtils() throws InstantiationException
		{
		// GUI builders can still instantiate the class at design time; at run time the constructor
		// always throws.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
		}


    /**
     * A status for a row is nothing, i.e. ' ', required to handle JDBC grid layouts.
     */
    public static final int ROWSTATE_NONE = 0;

    /**
     * A status for a row is active, i.e. 'A'.
     */
    public static final int ROWSTATE_ACTIVE = 1;

    /**
     * A status for a row is inactive, i.e. 'I'.
     */
    public static final int ROWSTATE_INACTIVE = 2;

    /**
     * A status for a row is deleted, i.e. 'D'.
     */
    public static final int ROWSTATE_DELETED = 4;

    /**
     * A status for a row can be of any simple state, i.e. 'A', 'I' or 'D'.
     */
    public static final int ROWSTATE_ALL = ROWSTATE_ACTIVE | ROWSTATE_INACTIVE | ROWSTATE_DELETED;



    /**
     * Closes the statement but ignores all errors.
     *
     * @param statement the statement
     */
    public static void closeStatement(Statement statement)
		{
		try
			{
			// A null statement throws inside the try and is ignored like any other error.
			statement.close();
			}
		catch (Exception e)
			{
			// Ignore
			}
		}


    /**
     * Closes the resultset but ignores all errors.
     *
     * @param rs the resultset
     */
    public static void closeRS(ResultSet rs)
		{
		try
			{
			rs.close();
			}
		catch (Exception e)
			{
			// Ignore
			}
		}


    /**
     * Closes the resultset and its statement but ignores all errors.
     *
     * @param rs the resultset
     */
	public static void closeRSAndStatement(ResultSet rs)
		{
		Statement stat = null;

		try
			{
			// The statement is fetched before the result set is closed, because getStatement may
			// fail on a closed result set. For result sets from DatabaseMetaData it may be null,
			// which the null check below handles. A null rs leaves stat null, so nothing is
			// closed.
			stat = rs.getStatement();
			rs.close();
			}
		catch (Exception e)
			{
			// Ignore
			}

		try
			{
			if (stat != null)
				stat.close();
			}
		catch (Exception e)
			{
			// Ignore
			}
		}


    /**
     * Closes the connection but ignores all errors. Nothing happens if the connection is {@code null}.
     *
     * @param connector the connector object
     * @param con the connection object
     * @param closePooledConnection <b>true</b>: if this is a pooled connection which will be closed forever
     *     <br><b>false</b>: the connector's default connection is kept open
     */
    public static void closeConnection(DatabaseConnector connector, Connection con, boolean closePooledConnection)
		{
		if (con == null)
			return;

		// The connector's default connection stays open unless the caller asks to close a pooled
		// connection for good.
		if (!closePooledConnection &&
			connector != null &&
			connector.getDefaultConnection() == con)
			return;

		try
			{
            con.close();
			}
		catch (Exception e)
			{
            // The finally block still runs before this return, so even a failed close marks the
            // definition as not open and removes the connection from the log.
            return;
			}
        finally
            {
            // Mark the connection definition as closed
            ConnectionDef cdef = DatabaseManager.findConnectionDef(connector, con);

            if (cdef != null)
                cdef.setOpen(false);

            // Remove from log
            DatabaseManager.removeFromLog(connector, con);
            }
		}


    /**
     * Returns the instance of a given JDBC driver class.
     * <p>
     * Use {@code Class.forName(String classname)} to register a driver to
     * the DriverManager!
     * <p>
     * Example: checking if a driver is available
     * <pre class="prettyprint">
     * Driver driver = DBUtils.findDriver("com.mysql.jdbc.Driver");
     *       ...
     * boolean driverFound = (driver == null) ? false : true;
     * </pre>
     *
     * @param dbDriver the driver class name
     * @return the driver or {@code null} if it is not registered
     *
     * @see DriverManager
     */
    public static Driver findDriver(String dbDriver)
		{
		Enumeration<Driver> e = DriverManager.getDrivers();

		while (e.hasMoreElements())
			{
			Driver d = e.nextElement();

			// The match is by exact class name, so a subclass of the named driver is not found.
			// Only drivers DriverManager returns to this caller are searched.
			if (d.getClass().getName().equals(dbDriver))
				return d;
			}

		return null;
		}


    /**
     * Calls a stored procedure/function with no parameters on the database server.
     *
     * @param con the connection
     * @param stored_procedure the procedure call
     *
     * @exception SQLException if a database error occurs
     */
    public static void callStoredProcedure(Connection con, String stored_procedure) throws SQLException
		{
		CommonsCore.logMessage(Level.CONFIG, "callStoredProcedure(): " + stored_procedure);

		CallableStatement o = con.prepareCall(stored_procedure);

		o.execute();
		o.close();
		}


    /**
     * Executes an SQL statement and returns the generated {@link ResultSet}.
     * The result set's type will be set to TYPE_SCROLL_INSENSITIVE and its concurrency to CONCUR_READ_ONLY.
     *
     * @param con The connection
     * @param query The SQL query
     *
     * @return the {@link ResultSet} object
     *
     * @exception SQLException when a database error occurs
     */
    public static ResultSet executeQuery(Connection con, String query) throws SQLException
		{
        return DBUtils.executeQuery(con, query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}


    /**
     * Executes an SQL statement and returns the generated {@link ResultSet}.
     * The result set's type will be set to TYPE_SCROLL_INSENSITIVE.
     *
     * @param con The connection
     * @param query The SQL query
	 * @param concurrency can be one of the after choices<br>
     *   <b>CONCUR_READ_ONLY</b>: The ResultSet returned must not be updateable<br>
     *   <b>CONCUR_UPDATABLE</b> : The ResultSet returned must be updateable
     *
     * @return the {@link ResultSet} object
     *
     * @exception SQLException when a database error occurs
     */
    public static ResultSet executeQuery(Connection con, String query, int concurrency) throws SQLException
		{
        return DBUtils.executeQuery(con, query, ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
		}


    /**
     * Executes an SQL statement and returns the generated {@link ResultSet}.
     *
     * @param con The connection
     * @param query The SQL query
	 * @param rstype Is the ResultSet scrollable and allows cursors ?<br>
     *   <b>TYPE_FORWARD_ONLY</b>: The cursor moves only forward<br>
     *   <b>TYPE_SCROLL_INSENSITIVE</b>: The cursor can move in both directions and cursor is not changed by concurrent modifications<br>
     *   <b>TYPE_SCROLL_SENSITIVE</b>: The cursor can move in both directions and cursor is changed by concurrent modifications
	 * @param concurrency can be one of the after choices<br>
     *   <b>CONCUR_READ_ONLY</b>: The ResultSet returned must not be updateable<br>
     *   <b>CONCUR_UPDATABLE</b> : The ResultSet returned must be updateable
     *
     * @return the {@link ResultSet} object
     *
     * @exception SQLException when a database error occurs
     *
	 * @see java.sql.ResultSet
	 * @see java.sql.Statement
     */
    public static ResultSet executeQuery(Connection con, String query, int rstype, int concurrency) throws SQLException
		{
		CommonsCore.logMessage(Level.CONFIG, "executeQuery(): " + query);

		// Only the result set is returned, so the caller must close the statement as well, e.g.
		// with closeRSAndStatement.
		Statement  s = con.createStatement(rstype, concurrency);

		return s.executeQuery(query);
		}


    /**
     * Executes any SQL statement and returns {@code true} if a {@link ResultSet} was
     * generated. This method is able to handle both SELECT and DDL/DML statements.
     * The statement is closed after execution.
     *
     * @param con The connection
     * @param query the query
     *
     * @return {@code true} if the first result is a ResultSet object;
     * {@code false} if the first result is an update count or there is no result
     *
     * @see #execute(Connection, String, int)
     *
     * @exception SQLException if a database error occurs
     */
    public static boolean execute(Connection con, String query) throws SQLException
		{
		return DBUtils.execute(con, query, ResultSet.CONCUR_READ_ONLY);
		}


    /**
     * Executes any SQL statement and returns {@code true} if a {@link ResultSet} was
     * generated. This method is able to handle both SELECT and DDL/DML statements.
     * The statement is closed after execution.
     *
     * <h3>Example:</h3>
     *
     * <pre class="prettyprint">
     * String sql = "INSERT INTO BATTERY (ID,MANID) VALUES(3,'kdsl')";
     * ...
     *   // Create a non-ResultSet
     *   boolean result = DBUtils.execute(con, sql, ResultSet.CONCUR_READ_ONLY);
     * </pre>
     *
     * @param con The connection
     * @param query the query
	 * @param concurrency can be one of the after choices<br>
     *   <b>CONCUR_READ_ONLY</b>: The ResultSet returned must not be updateable<br>
     *   <b>CONCUR_UPDATABLE</b> : The ResultSet returned must be updateable
     *
     * @see Statement
     * @see ResultSet
     *
     * @return {@code true} if the first result is a ResultSet object;
     * {@code false} if the first result is an update count or there is no result
     *
     * @see #executeUpdate(Connection, String)
     *
     * @exception SQLException if a database error occurs
     */
    public static boolean execute(Connection con, String query, int concurrency) throws SQLException
		{
		CommonsCore.logMessage(Level.CONFIG, "execute(): " + query);

		Statement  s = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
		boolean result = s.execute(query);

		// Closing the statement also closes any result set it produced, so only the boolean is
		// usable.
		s.close();

		return result;
		}


    /**
     * Executes an INSERT statement and returns the {@link Statement} object which has generated
     * the autoincrement value. The caller must close the statement object!
     *
     * <h3>Sample code:</h3>
     *
     * <pre class="prettyprint">
     * String sql = "INSERT INTO JOKES (FLAG) VALUES(0)";
     * ...
     *   // Create the statement
     *   Statement s = DBUtils.executeAutoGeneratedKeys(con, sql);
	 *   ResultSet autoKeys = s.getGeneratedKeys();
	 *
	 *   if (autoKeys.next())
	 *   	Log.println(autoKeys.getInt(1));
	 *
	 *   DBUtils.closeStatement(s);
	 *   autoKeys.close();
     * </pre>
     *
     * @param con The connection
     * @param query the query
     *
     * @return the open {@code Statement} object, executed with {@code Statement.RETURN_GENERATED_KEYS}
	 *
	 * @exception SQLException if a database error occurs
     */
    public static Statement executeAutoGeneratedKeys(Connection con, String query) throws SQLException
		{
		CommonsCore.logMessage(Level.CONFIG, "executeAutoGeneratedKeys(): " + query);

		Statement  s = con.createStatement();
		// The statement stays open so that getGeneratedKeys still works; closing it is left to the
		// caller.
		s.execute(query, java.sql.Statement.RETURN_GENERATED_KEYS);

		return s;
		}


    /**
     * Executes the SQL statement, which must be an SQL Data Manipulation Language (DML) statement,
     * such as <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code>; or an SQL statement
     * that returns nothing, such as a DDL statement.
     *
     * @param con The connection
     * @param query the query
     *
     * @return {@code true} if the statement was executed; a {@link SQLException} is rethrown
     *     although it is not declared
     */
    @SneakyThrows
    public static boolean executeUpdate(Connection con, String query)
		{
        CommonsCore.logMessage(Level.CONFIG, "executeUpdate(): " + query);
		Statement  s    = null;
		SQLException se = null;

		try
			{
			s = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	
			s.executeUpdate(query);
			}
		catch (SQLException e)
			{
            // The exception is held until the statement is closed and then rethrown undeclared
            // through @SneakyThrows. The method never returns false.
            se = e;
			}
		finally
			{
			DBUtils.closeStatement(s);
			}

		if (se != null)
			throw se;

        return true;
		}


    /**
     * Creates a dialog to login into a database.
     *
     * @param owner The owner component for this dialog or {@code null}
     * @param title The title of the dialog
     * @param emptyAllowed Allow an empty password ?
     * @param userVisible should the user name be shown
     * @param flagVisible should the flag be shown
     * @param flagLabel the label for the checkbox
     * @param preset the flag preset
     * @param helpID the help document id
     *
     * @return the prepared {@link LoginDialog LoginDialog}
     *
     * @see LoginDialog
     */
	public static LoginDialog createDatabaseLoginDialog(Component   owner,
	                                                    String      title,
														boolean    emptyAllowed,
	                                                    boolean      userVisible,
	                                                    boolean      flagVisible,
	                                                    String      flagLabel,
														boolean    preset,
	                                                    String      helpID)
		{
		LoginDialog dlg = LoginDialog.createDefaultDialog(owner, title, flagLabel);

		dlg.setSize(400, 220);
		dlg.setHelpID(helpID);
		dlg.setTitle(title);
		dlg.setEmptyAllowed(emptyAllowed);

		if (!userVisible)
			dlg.hideUser();

		if (!flagVisible)
			dlg.hideFlag();

		dlg.setFlagSelected(preset);

		// Allow quit on ESC key
		dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dlg);

		return dlg;
		}


    /**
     * Extract all parameters from the GET style URL given as input.
     * A URL combined of ? and & delimiters. Extracting their keys and values,
     * then the parameter will be added to the properties table.
     *
     * @param dbURL The URL to check for extracing parameters into the
     * Properties table
     *
     * @return All parameters contained by dbURL
     */
    public static Properties extractURLParams(String dbURL)
		{
        Properties    lastUrlParams = new Properties();	// Input parameters
		StringTokenizer st = new StringTokenizer(dbURL, "?&");
		int           counter = 0;

		while (st.hasMoreTokens())
			{
			String      param = st.nextToken();

			if (counter >= 1)
				{
				String key;
				String value;
				int index = param.indexOf('=');

				if (index == -1)
					{
					key   = param;
					value = "";
					}
				else
					{
					key = param.substring(0, index);

					if ((index + 1) < param.length())
						value = param.substring(index + 1);
					else
						value = "";
					}

				lastUrlParams.put(key, value);
				}

			counter++;
			}

        return lastUrlParams;
		}


    /**
     * Starts a JDBC transaction and returns the old autocommit status.
     *
     * @param con The connection
     *
     * @see #finishTransaction
     *
     * @return the old autocomit status
     *
     * @exception SQLException if something is erronous
     */
    public static boolean startTransaction(Connection con) throws SQLException
		{
		boolean oldAutoCommit = con.getAutoCommit();
		con.setAutoCommit(false);

		return oldAutoCommit;
		}


    /**
     * Closes a JDBC transaction. Check <code>oldAutoCommit</code>! This method calls
     * setAutoCommit()!
     *
     * @param con The connection
     * @param doCommit Do comitt (<b>true</b>) or do rollback (<b>false</b>)
     * @param oldAutoCommit the old autocomit status
     *
     * @see #startTransaction
     *
     * @exception SQLException if something is erronous
     */
    public static void finishTransaction(Connection con, boolean doCommit, boolean oldAutoCommit) throws SQLException
		{
		if (doCommit)
			con.commit();
		else
			con.rollback();

		// Autocommit is restored to the value startTransaction returned, after the commit or
		// rollback.
		con.setAutoCommit(oldAutoCommit);
		}


    /**
     * Finds a {@link SQL.Statement Statement} defined by the {@link SQL SQL} annotation.
     * The {@link SQL SQL} annotation should be placed in the method's target class.
     * The method will look for the statement which ID is matching the input and may
     * return {@code null}.
     *
     * @param target the target SQL annotation. Must not be {@code null}
     * @param id the ID of the SQL statement
     *
     * @return the SQL statement or {@code null}
     *
     * @exception NullPointerException if the target is {@code null}
     */
    public static String getSQLStatementFromAnnotation(Class target, String id)
		{
		if (target == null)
			throw new NullPointerException("Target class must not be null");

		try
			{
			SQL annotate = (SQL)target.getAnnotation(SQL.class);

			if (annotate != null)
				for (SQL.Statement s : annotate.value())
					if (s.id().equals(id))
						return s.value();

			return null;
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			return null;
			}
		}


    /**
     * Converts an ResultSet object to an Object array. One entry has the same count of
     * columns as the ResultSet. Any BLOB value is handled as plain java.lang.byte[] object.
     *
     * @param rs the ResultSet
	 * @param ignoredIndexes indexes that should not be copied
     * @param connector a reference to read the JDBC data
     *
     * @return the Object array representing all the data or {@code null} on an error
     */
	public static Object[] convertTupleData(ResultSet rs, int[] ignoredIndexes, DatabaseConnector connector)
		{
		Object[] data = null;

		try
			{
			ResultSetMetaData rsmd = rs.getMetaData();
			final int total    = rsmd.getColumnCount();

			// Indexes are 1-based like JDBC columns. Any index outside 1..total throws; the outer
			// catch logs it and null is returned.
			if (ignoredIndexes != null)
				for (int i : ignoredIndexes)
					if (i < 1 || i > total)
		                throw new IllegalArgumentException("Ignored indexes must be in the range 1 - " + total);

			if (ignoredIndexes == null)
				{
				data = new Object[total];

				for (int i = 1; i <= total; i++)
					try
						{
						if (connector.isBLOB(rsmd.getColumnType(i)))
							data[i - 1] = connector.getBytes(rs, i);
						else
							data[i - 1] = connector.getObject(rs, i);
						}
					catch (Exception e)
						{
						// A failing column is logged and left null, and the rest of the row is
						// still read. Only failures outside the per-column reads make the whole
						// result null.
						CommonsCore.logWithPrefix(Level.CONFIG, "error col=" + rsmd.getColumnName(i));
						CommonsCore.logException(e);
						data[i - 1] = null;
						}
				}
			else
				{
				// Each ignored index must appear once, because the array length subtracts every
				// entry. Example: 5 columns with ignoredIndexes {2,4} give 3 entries holding
				// columns 1, 3 and 5.
				data = new Object[total - ignoredIndexes.length];

				for (int i = 1, column_count = 0; i <= total; i++)
					{
					if (Utils.arrayContains(i, ignoredIndexes))
						continue;

					try
						{
						if (connector.isBLOB(rsmd.getColumnType(i)))
							data[column_count] = connector.getBytes(rs, i);
						else
							data[column_count] = connector.getObject(rs, i);
						}
					catch (Exception e)
						{
						CommonsCore.logWithPrefix(Level.CONFIG, "error col=" + rsmd.getColumnName(i));
						CommonsCore.logException(e);
						data[column_count] = null;
						}

					column_count++;
					}
				}
			}
		catch (Exception e)
			{
			// Any partly filled array is discarded so callers never see a half-converted row.
			data = null;
			CommonsCore.logException(e);
			}

		return data;
		}


    /**
     * Converts the current row of a ResultSet object to a configuration. The upper case column
     * names are the keys. Any BLOB value is handled as plain java.lang.byte[] object.
     *
     * @param rs the ResultSet
     * @param connector a reference to read the JDBC data
     *
     * @return the configuration representing all the data or {@code null} on an error
     */
	public static JDBCConfiguration convertTupleData(ResultSet rs, DatabaseConnector connector)
	   {
		JDBCConfiguration config = null;

        try
            {
            ResultSetMetaData rsmd = rs.getMetaData();
            final int total    = rsmd.getColumnCount();

			config = new JDBCConfiguration();
			config.setConnector(connector);

            for (int i = 1; i <= total; i++)
               {
			   // Keys are upper-cased, so columns differing only in case map to one key, and the
			   // later column is set last.
			   final String key = rsmd.getColumnName(i).toUpperCase();

  				if (connector.isBLOB(rsmd.getColumnType(i)))
					config.setObject(key, connector.getBytes(rs, i));
				else
					config.setObject(key, connector.getObject(rs, i));
				}
			}
        catch (Exception e)
            {
			CommonsCore.logException(e);

			// A partly filled configuration is cleared and null is returned rather than a
			// half-converted row.
			if (config != null)
				{
				config.clear();
				config = null;
				}
			}

        return config;
		}


    /**
     * Converts an ResultSet object to an Properties object.
     * Any value will be handled as a plain String object.
     *
     * @param rs the ResultSet
     *
     * @return the properties representing all the data or {@code null} on an error
     */
	public static Properties convertTupleDataProperties(ResultSet rs)
	   {
		Properties properties = null;

        try
            {
            ResultSetMetaData rsmd = rs.getMetaData();
            final int total    = rsmd.getColumnCount();

			properties = new Properties();

            for (int i = 1; i <= total; i++)
               {
			   final String key = rsmd.getColumnName(i).toUpperCase();
			   final String value = rs.getString(i);
				
				// SQL NULL leaves the key absent; Properties cannot hold null values.
				if (value != null)
					properties.setProperty(key, value);
				}
			}
        catch (Exception e)
            {
			CommonsCore.logException(e);

			if (properties != null)
				{
				properties.clear();
				properties = null;
				}
			}

        return properties;
		}


    /**
     * Converts an ResultSet object to an Properties object.
     * Any value will be handled as a plain String object.
     *
     * @param rs the ResultSet
     * @param p the properties receiving all the data. They are cleared on an error
     * @param connector a reference to read the JDBC data. If {@code null} then a fall-back implementation
     *    is used to read the default JDBC data
     *
     * @return {@code true} on success or {@code false} on an error occured
     */
	public static boolean convertTupleDataProperties(ResultSet rs, Properties p, DatabaseConnector connector)
	   {
		boolean success = true;

        try
            {
            ResultSetMetaData rsmd = rs.getMetaData();
            final int total    = rsmd.getColumnCount();

            for (int i = 1; i <= total; i++)
               {
			   final String key = rsmd.getColumnName(i).toUpperCase();
			   String value = null;
				
				// getString is tried first. A null or failing read falls back to getObject through
				// the connector, or through the result set when the connector is null, and then to
				// String.valueOf. Per-column errors are ignored.
				try { value = rs.getString(i); } catch (Exception e) { }
				if (value == null)
			   		try { final Object o = connector != null ? connector.getObject(rs, i) : rs.getObject(i); if (o != null) value = String.valueOf(o); } catch (Exception e) { }

				if (value != null)
					p.setProperty(key, value);
				}
			}
        catch (Exception e)
            {
			CommonsCore.logException(e);

			success = false;
			// This also removes entries p held before the call, not only the ones added here.
			p.clear();
			}

        return success;
		}


	/**
	 * Extract all columns of a certain table and set them to Setting objects, one per column.
	 *
	 * @param connection the connection
	 * @param connector a reference to read the JDBC data
	 * @param schema the optional schema name. This name will be put in front of the table name. If <b>null</b> then no schema name is prepended.
	 * @param table the table name
	 * @param where an SQL where clause. Do not use character {@code %} in the WHERE constraint!!
 	 * @return the Setting objects or {@code null} on error
	 *
	 * @exception NullPointerException if the connection, the table name or the where clause is {@code null}
	 *
	 * @see Setting
	 */
    public static Setting[] extractTableColumns(Connection connection, DatabaseConnector connector, String schema, String table, String where)
		{
		if (connection == null)
			throw new NullPointerException();

		if (table == null)
			throw new NullPointerException();

		if (where == null)
			throw new NullPointerException();

		ResultSet stats = null;

		try
			{
	        // The token patterns passed to replaceTokens are written as regex groups, so % in the
	        // where text could clash with the tokens.
	        final String sql = CommonsCore.getSqlStatement(DBUtils.class, "EXTRACT_COLUMNS", connector);

            // The schema is joined only when both schema and connector are given, using the
            // connector's separator.
            if (schema != null &&
            	connector != null)
	        	table = schema + connector.getSchemaSeparator() + table;

			// Only the metadata of the result is used and no row is read. A where that matches
			// nothing still yields all columns. EXTRACT_COLUMNS already contains the WHERE
			// keyword, so where must be a bare condition.
			stats = DBUtils.executeQuery(connection, StringUtils2.replaceTokens(sql, new String[] {"(%table%)", "(%where%)"}, new String[] {table, where}));

			ResultSetMetaData rsmd = stats.getMetaData();
			final int total        = rsmd.getColumnCount();
			final Setting[] data   = new Setting[total];

			for (int i = 1; i <= total; i++)
				{
				final String colName = rsmd.getColumnName(i).toUpperCase();

				data[i - 1] = new Setting(colName, colName, true);
				}

	        return data;
			}
		catch(Exception e)
			{
			CommonsCore.logException(e);
		    return null;
		    }
		finally
			{
			// This runs on both the return and the error path. stats is still null if the query
			// failed, which closeRSAndStatement tolerates.
			DBUtils.closeRSAndStatement(stats);
			}
		}


	/**
	 * Update the row state of a table. The table must have a ROWSTATE column added to
	 * store 'A', 'I' or 'D'. Also a timestamp (either TIMESTAMP or DATE type) and
	 * a varchar column is necessary to hold metadata.
	 *
	 * @param connection the connection
	 * @param connector a reference to read and update the JDBC data
	 * @param schema the schema to be used. If <b>null</b> then no schema name is prepended.
     * @param table the name of the table
     * @param status column name for status field, don't mind case.
	 * @param rowstate can be <b>A</b>ktive, <b>I</b>nactive or <b>D</b>eleted
	 * @param where an SQL where clause that is optional (may be passed with null). Do not use character % in the WHERE constraint!!
     * @param ts column name for timestamp field, don't mind case.
     * @param today the timestamp value
     * @param user name of the database user column (e.g. UPDUSER), don't mind case.
     * @param userValue the additional value
	 * @param processor an optional instance used to process the created UPDATE changelog patterns. If {@code null} then no changelog is created
	 *
	 * @return {@code true} for success, {@code false} for an error.
	 *
	 * @exception IllegalArgumentException if the row state is not 'A', 'I' or 'D'
	 */
	public static boolean updateRowState(Connection connection, DatabaseConnector connector, String schema, String table, String status, char rowstate, String where, String ts, Date today, String user, String userValue, ChangelogUpdateProcessor processor)
		{
		// Checking the parameters completely
		if (!(rowstate=='A' || rowstate=='I' || rowstate=='D'))
			throw new IllegalArgumentException("Parameter value is invalid");

		ResultSet rs       = null;
		boolean ret_code   = false;
        String modify_table = table;

		try
			{
			// Build the where clause
			if (where == null)
				where = "";

  			// A null where becomes an empty string, so the %where% token vanishes and every row of
  			// the table is selected and updated. The SELECT_FOR_UPDATE template has no WHERE
  			// keyword of its own, so a non-empty where must start with WHERE.
  			final String sql = CommonsCore.getSqlStatement(DBUtils.class, "SELECT_FOR_UPDATE", connector);

            if (schema != null &&
            	connector != null)
	        	modify_table = schema + connector.getSchemaSeparator() + table;

			// CONCUR_UPDATABLE is required because the rows are changed through rs.updateString
			// and rs.updateTimestamp, not through a separate UPDATE statement.
			rs = DBUtils.executeQuery(connection, StringUtils2.replaceTokens(sql, new String[] {"(%table%)", "(%where%)"}, new String[] {modify_table, where}), ResultSet.CONCUR_UPDATABLE);

			// Per row, the snapshot before the update must be taken before the three update calls,
			// and the second snapshot after updateRow, so the UPDATE changelog gets the old and
			// new values in that order. LOB columns are left out of both snapshots.
			while(rs.next())
				{
				// Row Modifications
				JDBCConfiguration old_row = (processor != null) ? ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null) : null;

				rs.updateString(status, String.valueOf(rowstate));
				// A null today throws here. It is caught below and the method returns false.
				rs.updateTimestamp(ts, new java.sql.Timestamp(today.getTime()));
				rs.updateString(user, userValue);

				connector.updateRow(rs);

				// Create the UPDATE changelog
				if (processor != null)
					processor.createUPDATEChangelog(connector, table, old_row, ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null), null);
				}

			// No transaction is opened here. Rows already written before an exception are kept or
			// not according to the connection's autocommit state, and the method still returns
			// false.
			ret_code = true;
			}
		catch(Exception e)
			{
			CommonsCore.logException(e);
			}
			finally
			{
			DBUtils.closeRSAndStatement(rs);
			}

		return ret_code;
		}


	/**
	 * Converts a Blob Object to a byte array holding all the data. This is a resource
	 * consuming method requiring double the size of the Blob.
	 *
	 * @param blob the blob
	 * @return the byte array or {@code null} on an error
	 *
	 * @see java.sql.Blob
	 */
	public static byte[] convertBlob(Blob blob)
		{
		byte[] s;

		try
			{
			InputStream in = blob.getBinaryStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			final int size = 1024;
			byte[] buffer = new byte[size];

			// The data is read in 1024-byte chunks. The output buffer plus the final copy from
			// toByteArray need about twice the blob size. An empty blob gives a zero-length array,
			// and any error gives null.
			for (int count = 0; (count = in.read(buffer)) != -1; )
				out.write(buffer, 0, count);

			in.close();

			out.flush();
			out.close();

			s = out.toByteArray();
			}
		catch(Exception e)
			{
			s = null;
			}

		return s;
		}


    /**
     * Shows any table objects that are associated with a given schema pattern and a table pattern.
     *
     * @param connector a reference to read the JDBC data
     * @param conn the connection
     * @param catalog the catalog name. This parameter is mostly used to substitute the schema argument if the database does not support schemas
     * @param schemaPattern the schema pattern to use.  This argument should contain a schema name.
     * @param tableNamePattern the table name pattern
     *
     * @return the Vector object containing all the list of tables
     */
	public static Vector extractSchemaTables(DatabaseConnector connector, Connection conn, String catalog, String schemaPattern, String tableNamePattern)
		{
		// Passes the connector's own name for the table type, since these names differ between
		// databases.
		final String getTypeTable = connector.getTypeTable();

		return extractSchemaObjects(connector, conn, catalog, schemaPattern, tableNamePattern, new String[] {getTypeTable});
		}


    /**
     * Shows any view objects that are associated with a given schema pattern and a table pattern.
     *
     * @param connector a reference to read the JDBC data
     * @param conn the connection
     * @param catalog the catalog name. This parameter is mostly used to substitute the schema argument if the database does not support schemas
     * @param schemaPattern the schema pattern to use.  This argument should contain a schema name.
     * @param tableNamePattern the table name pattern
     *
     * @return the Vector object containing all the list of views
     */
	public static Vector extractSchemaViews(DatabaseConnector connector, Connection conn, String catalog, String schemaPattern, String tableNamePattern)
		{
		final String getTypeView = connector.getTypeView();

		return extractSchemaObjects(connector, conn, catalog, schemaPattern, tableNamePattern, new String[] {getTypeView});
		}


    /**
     * Shows any table objects that are associated with a given schema pattern and a table pattern.
     * Object types can be {@link com.lf.commons.db.DatabaseConnector#getTypeTable() TABLE} or
     * {@link com.lf.commons.db.DatabaseConnector#getTypeView() VIEW}.
     *
     * @param connector a reference to read the JDBC data
     * @param conn the connection
     * @param catalog the catalog name. This parameter is mostly used to substitute the schema argument if the database does not support schemas
     * @param schemaPattern the schema pattern to use.  This argument should contain a schema name.
     * @param tableNamePattern the table name pattern
     * @param type a list of table types to include in the returned object
     *
     * @return the Vector object containing the list of objects
     */
	public static Vector extractSchemaObjects(DatabaseConnector connector, Connection conn, String catalog, String schemaPattern, String tableNamePattern, String[] type)
		{
		return connector.extractSchemaObjects(conn, catalog, schemaPattern, tableNamePattern, type);
		}


	/**
	 * Shows all columns from the given arguments.
	 *
	 * @param conn the connection
	 * @param catalog the catalog name. This parameter is mostly used to substitute the schema argument if the database does not support schemas
     * @param schemaPattern the schema name pattern to be used to search for the names. This argument should contain a schema name
	 * @param tableNamePattern the table name pattern
     * @param connector a reference to read the JDBC data
	 * @return the Vector object containing one {@link JDBCConfiguration JDBCConfiguration} per column or {@code null} if an error occurred
	 *
	 * @see Connection#getMetaData()
	 * @see DatabaseMetaData#getColumns(String, String, String, String)
	 */
	public static Vector extractTableColumns(Connection conn, String catalog, String schemaPattern, String tableNamePattern, DatabaseConnector connector)
		{
		Vector data  = null;
		ResultSet st = null;

		try
			{
			DatabaseMetaData dmd = conn.getMetaData();
			final String schema = schemaPattern;
			final String table  = tableNamePattern;

		    // A null column pattern selects all columns. Each row becomes a configuration keyed by
		    // upper-case JDBC column names such as COLUMN_NAME.
		    st = dmd.getColumns(catalog,    // the catalog name
		                        schema,     // the schema name pattern
		                        table,    	// the table name pattern
		                        null);      // the column name pattern, null for all columns

		    data = new Vector(0);

			// convertTupleData returns null for a row it fails to convert, and that null is still
			// added.
			while (st.next())
				data.addElement(convertTupleData(st, connector));
			}
		catch(Exception e)
			{
   			CommonsCore.logException(e);

   			if (data != null)
   				{
   				data.removeAllElements();
   				data = null;
   				}
			}
		finally
			{
			// Result sets from DatabaseMetaData may have no statement, which closeRSAndStatement
			// allows.
			DBUtils.closeRSAndStatement(st);
			}

	    return data;
		}


    /**
     * Write all table types that are backed by the connection to the log.
     *
     * @param con the connection
     */
	public static void printTableTypes(Connection con)
		{
		ResultSet st = null;

		try
			{
			DatabaseMetaData dmd = con.getMetaData();

		    st = dmd.getTableTypes();

			while (st.next())
				CommonsCore.logWithPrefix(Level.CONFIG, "TABLE_TYPE=" + st.getString("TABLE_TYPE"));
			}
		catch(Exception e)
			{
   			CommonsCore.logException(e);
			}
		finally
			{
			DBUtils.closeRSAndStatement(st);
			}
		}



  /**
	* Returns the generic JDBC type name only.
	*
	* @param jdbctype the type as defined in {@link java.sql.Types Types}
	* @return a string from the following values:<br>
	*          {@literal ARRAY,BIGINT,BINARY,BIT,BLOB,BOOLEAN,CHAR,CLOB,DATALINK,DATE,DECIMAL,DISTINCT,DOUBLE,FLOAT,INTEGER,JAVA_OBJECT,LONGNVARCHAR,LONGVARBINARY,LONGVARCHAR,NCHAR,NCLOB,NULL,NUMERIC,NVARCHAR,OTHER,REAL,REF,ROWID,SMALLINT,SQLXML,STRUCT,TIME,TIMESTAMP,TINYINT,VARBINARY,VARCHAR}
    *          or {@code null}
	*/
	public static String mapFromJDBCType(int jdbctype)
		{
		final String jdbc;

		// These names mirror mapToJDBCType, so a name added to one list should be added to the
		// other. Types constants not listed here give null rather than an exception.
		if (jdbctype == Types.ARRAY)
			jdbc = "ARRAY";
		else
		if (jdbctype == Types.BIGINT)
			jdbc = "BIGINT";
		else
		if (jdbctype == Types.BINARY)
			jdbc = "BINARY";
		else
		if (jdbctype == Types.BIT)
			jdbc = "BIT";
		else
		if (jdbctype == Types.BLOB)
			jdbc = "BLOB";
		else
		if (jdbctype == Types.BOOLEAN)
			jdbc = "BOOLEAN";
		else
		if (jdbctype == Types.CHAR)
			jdbc = "CHAR";
		else
		if (jdbctype == Types.CLOB)
			jdbc = "CLOB";
		else
		if (jdbctype == Types.DATALINK)
			jdbc = "DATALINK";
		else
		if (jdbctype == Types.DATE)
			jdbc = "DATE";
		else
		if (jdbctype == Types.DECIMAL)
			jdbc = "DECIMAL";
		else
		if (jdbctype == Types.DISTINCT)
			jdbc = "DISTINCT";
		else
		if (jdbctype == Types.DOUBLE)
			jdbc = "DOUBLE";
		else
		if (jdbctype == Types.FLOAT)
			jdbc = "FLOAT";
		else
		if (jdbctype == Types.INTEGER)
			jdbc = "INTEGER";
		else
		if (jdbctype == Types.JAVA_OBJECT)
			jdbc = "JAVA_OBJECT";
		else
		if (jdbctype == Types.LONGNVARCHAR)
			jdbc = "LONGNVARCHAR";
		else
		if (jdbctype == Types.LONGVARBINARY)
			jdbc = "LONGVARBINARY";
		else
		if (jdbctype == Types.LONGVARCHAR)
			jdbc = "LONGVARCHAR";
		else
		if (jdbctype == Types.NCHAR)
			jdbc = "NCHAR";
		else
		if (jdbctype == Types.NCLOB)
			jdbc = "NCLOB";
		else
		if (jdbctype == Types.NULL)
			jdbc = "NULL";
		else
		if (jdbctype == Types.NUMERIC)
			jdbc = "NUMERIC";
		else
		if (jdbctype == Types.NVARCHAR)
			jdbc = "NVARCHAR";
		else
		if (jdbctype == Types.OTHER)
			jdbc = "OTHER";
		else
		if (jdbctype == Types.REAL)
			jdbc = "REAL";
		else
		if (jdbctype == Types.REF)
			jdbc = "REF";
		else
		if (jdbctype == Types.ROWID)
			jdbc = "ROWID";
		else
		if (jdbctype == Types.SMALLINT)
			jdbc = "SMALLINT";
		else
		if (jdbctype == Types.SQLXML)
			jdbc = "SQLXML";
		else
		if (jdbctype == Types.STRUCT)
			jdbc = "STRUCT";
		else
		if (jdbctype == Types.TIME)
			jdbc = "TIME";
		else
		if (jdbctype == Types.TIMESTAMP)
			jdbc = "TIMESTAMP";
		else
		if (jdbctype == Types.TINYINT)
			jdbc = "TINYINT";
		else
		if (jdbctype == Types.VARBINARY)
			jdbc = "VARBINARY";
		else
		if (jdbctype == Types.VARCHAR)
			jdbc = "VARCHAR";
		else
			jdbc = null;

		return jdbc;
		}


  /**
	* Converts the string incoming as JDBC type and translates it into any integer value specified by {@link java.sql.Types Types}.
	*
	* @param jdbctype from JDBC string
	* @return the int value
	*
	* @throws IllegalArgumentException An invalid JDBC type exception
	*/
	public static int mapToJDBCType(String jdbctype)
		{
		int jdbc;

		// A switch on a null String throws NullPointerException. The match is case-sensitive, so
		// "varchar" throws IllegalArgumentException.
		switch (jdbctype)
			{
			case "ARRAY":
				jdbc = Types.ARRAY;
				break;
			case "BIGINT":
				jdbc = Types.BIGINT;
				break;
			case "BINARY":
				jdbc = Types.BINARY;
				break;
			case "BIT":
				jdbc = Types.BIT;
				break;
			case "BLOB":
				jdbc = Types.BLOB;
				break;
			case "BOOLEAN":
				jdbc = Types.BOOLEAN;
				break;
			case "CHAR":
				jdbc = Types.CHAR;
				break;
			case "CLOB":
				jdbc = Types.CLOB;
				break;
			case "DATALINK":
				jdbc = Types.DATALINK;
				break;
			case "DATE":
				jdbc = Types.DATE;
				break;
			case "DECIMAL":
				jdbc = Types.DECIMAL;
				break;
			case "DISTINCT":
				jdbc = Types.DISTINCT;
				break;
			case "DOUBLE":
				jdbc = Types.DOUBLE;
				break;
			case "FLOAT":
				jdbc = Types.FLOAT;
				break;
			case "INTEGER":
				jdbc = Types.INTEGER;
				break;
			case "JAVA_OBJECT":
				jdbc = Types.JAVA_OBJECT;
				break;
			case "LONGNVARCHAR":
				jdbc = Types.LONGNVARCHAR;
				break;
			case "LONGVARBINARY":
				jdbc = Types.LONGVARBINARY;
				break;
			case "LONGVARCHAR":
				jdbc = Types.LONGVARCHAR;
				break;
			case "NCHAR":
				jdbc = Types.NCHAR;
				break;
			case "NCLOB":
				jdbc = Types.NCLOB;
				break;
			case "NULL":
				jdbc = Types.NULL;
				break;
			case "NUMERIC":
				jdbc = Types.NUMERIC;
				break;
			case "NVARCHAR":
				jdbc = Types.NVARCHAR;
				break;
			case "OTHER":
				jdbc = Types.OTHER;
				break;
			case "REAL":
				jdbc = Types.REAL;
				break;
			case "REF":
				jdbc = Types.REF;
				break;
			case "ROWID":
				jdbc = Types.ROWID;
				break;
			case "SMALLINT":
				jdbc = Types.SMALLINT;
				break;
			case "SQLXML":
				jdbc = Types.SQLXML;
				break;
			case "STRUCT":
				jdbc = Types.STRUCT;
				break;
			case "TIME":
				jdbc = Types.TIME;
				break;
			case "TIMESTAMP":
				jdbc = Types.TIMESTAMP;
				break;
			case "TINYINT":
				jdbc = Types.TINYINT;
				break;
			case "VARBINARY":
				jdbc = Types.VARBINARY;
				break;
			case "VARCHAR":
				jdbc = Types.VARCHAR;
				break;
			default:
				throw new IllegalArgumentException("Invalid JDBC type " + jdbctype);
			}

		return jdbc;
		}


	/**
	 * Find the database driver definitions by comparing connector class names.
	 *
	 * @param connector the connector class name
	 * @return the driver definition
	 *
	 * @exception IllegalArgumentException if the argument is invalid
	 */
	public static DatabaseDriverDef getDatabaseDriverDef(String connector)
		{
		// Only exact class names match; subclasses of these connectors are rejected.
		if (connector.equals(DerbyEmbeddedConnector.class.getName()))
			return DerbyEmbeddedConnector.getDatabaseDriverDef();
		else
		if (connector.equals(MariaDBConnector.class.getName()))
			return MariaDBConnector.getDatabaseDriverDef();
		else
		if (connector.equals(MySQLConnector.class.getName()))
			return MySQLConnector.getDatabaseDriverDef();
		else
		if (connector.equals(OracleConnector.class.getName()))
			return OracleConnector.getDatabaseDriverDef();
		else
		if (connector.equals(PostgreSQLConnector.class.getName()))
			return PostgreSQLConnector.getDatabaseDriverDef();
		else
		if (connector.equals(SQLServerConnector.class.getName()))
			return SQLServerConnector.getDatabaseDriverDef();

		throw new IllegalArgumentException("Invalid connector class " + connector);
		}


	/**
	 * Find the database driver definitions by comparing the connection's class name.
	 *
	 * @param driver the connection
	 * @return the driver definition
	 *
	 * @exception IllegalArgumentException if the argument is invalid
	 */
	public static DatabaseDriverDef getDatabaseDriverDef(Connection driver)
		{
		return getDatabaseDriverDefByConnectionClass(driver.getClass().getName());
		}


	/**
	 * Find the database driver definitions by comparing connector classes.
	 *
	 * @param connector the connector
	 * @return the driver definition
	 *
	 * @exception IllegalArgumentException if the argument is invalid
	 */
	public static DatabaseDriverDef getDatabaseDriverDefByConnector(DatabaseConnector connector)
		{
		if (connector instanceof DerbyEmbeddedConnector)
			return DerbyEmbeddedConnector.getDatabaseDriverDef();
		else
		if (connector instanceof MariaDBConnector)
			return MariaDBConnector.getDatabaseDriverDef();
		else
		if (connector instanceof MySQLConnector)
			return MySQLConnector.getDatabaseDriverDef();
		else
		if (connector instanceof OracleConnector)
			return OracleConnector.getDatabaseDriverDef();
		else
		if (connector instanceof PostgreSQLConnector)
			return PostgreSQLConnector.getDatabaseDriverDef();
		// Each branch returns, so the missing else does not change the result. The first matching
		// instanceof wins, which matters if one connector class extends another. A null connector
		// fails every test and throws NullPointerException while building the message.
		if (connector instanceof SQLServerConnector)
			return SQLServerConnector.getDatabaseDriverDef();

		throw new IllegalArgumentException("Invalid connector " + connector.getClass().getName());
		}


	/**
	 * Find the database driver definitions by comparing connection classes.
	 *
	 * @param driver the connection class name
	 * @return the driver definition
	 *
	 * @exception IllegalArgumentException if the argument is invalid
	 */
	public static DatabaseDriverDef getDatabaseDriverDefByConnectionClass(String driver)
		{
		// The match is by package prefix of the driver's Connection implementation class, not of
		// the connector class.
		if (driver.startsWith("org.apache.derby.impl.jdbc"))
			return DerbyEmbeddedConnector.getDatabaseDriverDef();
		else
		if (driver.startsWith("org.mariadb"))
			return MariaDBConnector.getDatabaseDriverDef();
		else
		if (driver.startsWith("com.mysql"))
			return MySQLConnector.getDatabaseDriverDef();
		else
		if (driver.startsWith("oracle.jdbc.driver"))
			return OracleConnector.getDatabaseDriverDef();
		else
		if (driver.startsWith("org.postgresql"))
			return PostgreSQLConnector.getDatabaseDriverDef();
		else
		if (driver.startsWith("com.microsoft.sqlserver"))
			return SQLServerConnector.getDatabaseDriverDef();

		throw new IllegalArgumentException("Invalid connection class " + driver);
		}


	/**
	 * Get the database driver definitions of all supported connectors.
	 *
	 * @return the driver definitions
	 */
	public static DatabaseDriverDef[] getAllDatabaseDriverDefs()
		{
		return new DatabaseDriverDef[] { DerbyEmbeddedConnector.getDatabaseDriverDef(),
		                                 MariaDBConnector.getDatabaseDriverDef(),
			                             MySQLConnector.getDatabaseDriverDef(),
			                             OracleConnector.getDatabaseDriverDef(),
			                             PostgreSQLConnector.getDatabaseDriverDef(),
			                             SQLServerConnector.getDatabaseDriverDef() };
		}


	/**
	 * Create a database connector instance from its connection definition.
	 *
	 * @param dbconn the connection
	 * @param manager the database manager
	 *
	 * @return the database connector
	 *
	 * @throws NullPointerException if any argument is {@code null}
	 * @throws IllegalArgumentException if the connector class is not available or invalid
	 *
	 * @see DerbyEmbeddedConnector
	 * @see MariaDBConnector
	 * @see MySQLConnector
	 * @see OracleConnector
	 * @see PostgreSQLConnector
	 * @see SQLServerConnector
	 */
	protected static DatabaseConnector createConnector(DatabaseConnection dbconn, DatabaseManager manager)
		{
		if (dbconn == null)
			throw new NullPointerException("Parameter dbconn is required");

		if (manager == null)
			throw new NullPointerException("Parameter manager is required");

		// The connector class
		final String connector = dbconn.getConnectorType(null);

		// Availability is checked before any parameters are copied.
		if (!dbconn.isAvailable())
			throw new IllegalArgumentException("Connector class " + connector + " is not available");

		// Copy all PARAM_* entries to a configuration object
		final Configuration cache = dbconn.getCache();
		final Configuration dest = new Configuration();
		// Only PARAM_* variables reach the connector's Properties.
		ConfigUtils.copyVariablesStartsWith(cache, dest, "PARAM_", false);
		final Properties p = ConfigUtils.convertToProperties(dest);
		// UUID.randomUUID() is evaluated on every call, even when the definition has its own ID.
		final String dbconnid = dbconn.getID(String.valueOf(UUID.randomUUID()));

		if (connector.equals(DerbyEmbeddedConnector.class.getName()))
			return new DerbyEmbeddedConnector(p, manager, dbconnid);
		else
		if (connector.equals(MariaDBConnector.class.getName()))
			return new MariaDBConnector(p, manager, dbconnid);
		else
		if (connector.equals(MySQLConnector.class.getName()))
			return new MySQLConnector(p, manager, dbconnid);
		else
		if (connector.equals(OracleConnector.class.getName()))
			return new OracleConnector(p, manager, dbconnid);
		else
		if (connector.equals(PostgreSQLConnector.class.getName()))
			return new PostgreSQLConnector(p, manager, dbconnid);
		else
		if (connector.equals(SQLServerConnector.class.getName()))
			return new SQLServerConnector(p, manager, dbconnid);

		throw new IllegalArgumentException("Invalid connector class " + connector);
		}


	/**
	 * Find a connector's database definition.
	 *
	 * @param dbconns a list of all database definitions
	 * @param connector the connector class name
	 *
	 * @return the matching definition or {@code null} if the connector does not exist
	 */
	public static DatabaseConnection findConnection(DatabaseConnection[] dbconns, String connector)
		{
		// The first definition whose connector type equals the name wins. A null array throws.
		for (DatabaseConnection dbconn : dbconns)
			if (dbconn.getConnectorType("").equals(connector))
				return dbconn;

		return null;
		}


	/**
	 * Returns some human readable status string for the given connector. If something goes wrong then the
	 * method can return {@code null}.
	 *
	 * @param dbconn the connector
	 * @return the status or {@code null}
	 */
	public static String getConnectorDetails(DatabaseConnector dbconn)
		{
		if (dbconn.isConnected())
			{
			try
				{
				final String host = dbconn.getParamDatabaseHost();
				final String status = CommonsCore.getDefaultTextWithArgs(DBUtils.class, "CONNECTOR_CONNECTED", new String[] { "(%host%)" }, new String[] { host });
				final DelimitedBuilder db = new DelimitedBuilder(", ");

				db.append(CommonsCore.getDefaultTextWithArgs(DBUtils.class, "CONNECTOR_USERNAME", new String[] { "(%user%)" }, new String[] { dbconn.getDatabaseUserName() }));

				if (dbconn.getParamUseSSL())
					db.append(CommonsCore.getText(DBUtils.class, "CONNECTOR_USE_SSL"));

				if (dbconn.getConnectionPool() != null)
					{
					final int total = dbconn.getConnectionPool().getConnectionCount();
					final int free  = dbconn.getConnectionPool().getFreeConnectionCount();
					db.append(CommonsCore.getDefaultTextWithArgs(DBUtils.class, "CONNECTOR_POOL_OVERVIEW", new String[] { "(%count%)", "(%free%)" }, new String[] { String.valueOf(total), String.valueOf(free) }));
					}

				// Example with the default texts: "Connected to db1 (database user app, connection
				// pool size is 4 with 1 free)".
				return status + " (" + db + ")";
				}
			catch (Exception e)
				{
				// Ignore
				}

			// null is returned only when the connector is connected but reading its details
			// failed.
			return null;
			}

		// A disconnected connector always gets the fixed text, never null.
		return CommonsCore.getText(DBUtils.class, "CONNECTOR_DISCONNECTED");
		}


	/**
	 * Store the connections of a session window and their connected states into the configuration.
	 *
	 * @param prefix the prefix to use
	 * @param config the configuration object
	 * @param sessions the session information to store
	 * @param connector the connector name
	 *
	 * @throws NullPointerException if the prefix is null
	 */
	public static void storeSessionWindow(String prefix, Configuration config, DatabaseSessionWindow sessions, String connector)
		{
		if (prefix == null)
			throw new NullPointerException();

		int count = 0;
		// Keys have the form prefix:connector.i.connection, prefix:connector.i.connected and
		// prefix:connector.count.
		final String keybase = prefix + ":" + connector;
		final DatabaseConnector[] list = sessions.getAllConnectors();

		for (int i = 0; i < list.length; i++)
			{
			final DatabaseConnection conn = list[i].getDatabaseManager().getDatabaseConnection(list[i]);

			if (conn != null)
				{
				// Keys use the list position i, not count. When a connector has no definition its
				// index is skipped. Example: 3 connectors with the second undefined write .0 and
				// .2 and set .count to 2.
				config.setObject(keybase + "." + i + ".connection", conn.getID(""));
				config.setBoolean(keybase + "." + i + ".connected", list[i].isConnected());

				count++;
				}
			}

		config.setInt(keybase + ".count", count);
		}



	/**
	 * This method ensures that a column of type CHAR, VARCHAR, NCHAR or NVARCHAR is set to
	 * one simple space character, rather than an empty string. This is necessary
	 * to handle NOT NULL columns with varchar without Oracle's feature "convert to NULL"!
	 *
	 * @param value the expression to test
	 *
	 * @return a single space character if the input string is null or empty or the content itself
	 */
    public static String compensateNotNull(String value)
		{
		// Example: null or "" returns " ". "a" is returned unchanged, and " " stays " ".
		if (value == null || value.isEmpty())
			return " ";

		return value;
		}


    /**
     * This method ensures that all NOT NULL columns of the current row are set to at least one
     * simple space character, rather than being an empty string or null.
     *
     * @param rs the ResultSet
     *
     * @exception SQLException if a database error occurs
     */
    public static void compensateNotNull(ResultSet rs) throws SQLException
		{
		final ResultSetMetaData rsmd = rs.getMetaData();
		final int total    = rsmd.getColumnCount();

		// Scan all columns of the current row
		for (int i = 1; i <= total; i++)
			{
			// Check NOT NULL against all columns
			if (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls)
				{
				// Unknown destination type yet
				if (rs.getObject(i) instanceof String)
					{
					if (rs.getString(i).isEmpty())
						rs.updateString(i, " ");
					}
				else
				if (rs.getObject(i) == null)
					rs.updateString(i, " ");
				}
			}
		}


	/**
	 * Constrains the row states by OR'ing them.
	 *
	 * @param rowstate the row state
	 *
	 * @return sql statement or {@code null} on an error
	 *
	 * @see #ROWSTATE_NONE
	 * @see #ROWSTATE_ACTIVE
	 * @see #ROWSTATE_INACTIVE
	 * @see #ROWSTATE_DELETED
	 * @see #ROWSTATE_ALL
	 */
	public static String getRowStateMaskConstraint(int rowstate)
		{
		// NONE is checked first because 0 has no bits set and would otherwise build an empty list.
		// The other states are single bits, so OR-ed masks combine. Example: ROWSTATE_ACTIVE |
		// ROWSTATE_DELETED = 5 gives ('A','D'), and ROWSTATE_ALL = 7 gives ('A','I','D').
		if (rowstate == DBUtils.ROWSTATE_NONE)
			return "(' ')";

		try
			{
			DelimitedBuilder db = new DelimitedBuilder(",");

			if ((rowstate & DBUtils.ROWSTATE_ACTIVE) == DBUtils.ROWSTATE_ACTIVE)
				db.append("'A'");

			if ((rowstate & DBUtils.ROWSTATE_INACTIVE) == DBUtils.ROWSTATE_INACTIVE)
				db.append("'I'");

			if ((rowstate & DBUtils.ROWSTATE_DELETED) == DBUtils.ROWSTATE_DELETED)
				db.append("'D'");

			return "(" + db.toString() + ")";
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return null;
		}


	/**
	 * Get the database row state.
	 *
	 * @param rowstate the row state
	 * @return the database value "A", "I" and "D" or {@code null}
	 *
	 * @see #ROWSTATE_NONE
	 * @see #ROWSTATE_ACTIVE
	 * @see #ROWSTATE_INACTIVE
	 * @see #ROWSTATE_DELETED
	 * @see #ROWSTATE_ALL
	 */
	public static String getDatabaseRowState(int rowstate)
		{
		try
			{
		    // Only single states map to a letter. NONE, combined masks and unknown values return
		    // null.
		    switch (rowstate)
				{
				case DBUtils.ROWSTATE_ACTIVE:
					return "A";
				case DBUtils.ROWSTATE_INACTIVE:
					return "I";
				case DBUtils.ROWSTATE_DELETED:
					return "D";
	         	}
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return null;
		}


	/**
	 * Get the row state.
	 *
	 * @param rowstate the database row state
	 * @return the row state or -1 on an error occurred
	 *
	 * @see #ROWSTATE_NONE
	 * @see #ROWSTATE_ACTIVE
	 * @see #ROWSTATE_INACTIVE
	 * @see #ROWSTATE_DELETED
	 * @see #ROWSTATE_ALL
	 */
	public static int getDatabaseRowState(String rowstate)
		{
		try
			{
		    // A null string makes the switch throw; the error is logged and -1 is returned. The
		    // match is case-sensitive, and " " also gives -1, not ROWSTATE_NONE.
		    switch (rowstate)
				{
				case "A":
					return DBUtils.ROWSTATE_ACTIVE;
				case "I":
					return DBUtils.ROWSTATE_INACTIVE;
				case "D":
					return DBUtils.ROWSTATE_DELETED;
	         	}
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return -1;
		}


	/**
	 * Print as simple as possible a resultset to the log file. The current row
	 * of the result set is used.
	 *
	 * @param rs the result set
	 */
	public static void debugPrint(ResultSet rs)
		{
		debugPrint(rs, null);
		}


	/**
	 * Print as simple as possible a resultset to the log file. The current row
	 * of the result set is used. Also there is an option to set the connector to read the values.
	 *
	 * @param rs the result set
	 * @param connector a reference to read the JDBC data. If {@code null} then a fall-back implementation is used to read the default JDBC data
	 */
	public static void debugPrint(ResultSet rs, DatabaseConnector connector)
		{
		final StringBuilder data = new StringBuilder("\n  ");

		try
			{
			ResultSetMetaData meta = rs.getMetaData();

			for (int j = 1; j <= meta.getColumnCount(); j++)
				{
				data.append(j).append(".");
	            data.append(" Column: ").append(meta.getColumnName(j).toUpperCase());
	            data.append(" / Type: ").append(meta.getColumnTypeName(j));
	            // Without a connector the driver's own getObject is used. After an error the
	            // partial text and the message are still logged.
	            data.append(" / Value: ").append(connector != null ? connector.getObject(rs, j) : rs.getObject(j));

	            data.append("\n  ");
				}
			}
		catch (Exception e)
			{
			data.append("\n  DBUtils.debugPrint: ").append(e.getMessage());
			CommonsCore.logException(e);
			}

		CommonsCore.logWithPrefix(Level.CONFIG, Utils.getCallingMethod(false) + data);
		}


	/**
	 * Check the given column if it has a NULL resp. NOT NULL database constraint.
	 *
	 * @param rs the result set
	 * @param column the column name
	 *
	 * @return <b>true</b> if the column has the NULL database constraint or <b>false</b> for NOT NULL, also on an error
	 */
	public static boolean isNullable(ResultSet rs, String column)
		{
		// Nullability unknown counts as false, like a missing column or an error.
		try
			{
			ResultSetMetaData meta = rs.getMetaData();

			for (int j = 1; j <= meta.getColumnCount(); j++)
				if (meta.getColumnName(j).equals(column))
					return meta.isNullable(j) == ResultSetMetaData.columnNullable;
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return false;
		}


	/**
	 * Returns the column type.
	 *
	 * @param rs the result set
	 * @param column the column name
	 *
	 * @return the value defined in {@link Types Types} or -1 if no type could be found
	 */
    public static int getColumnType(ResultSet rs, String column)
        {
        // -1 is also the value of Types.LONGVARCHAR, so the result alone does not tell a missing
        // column from a LONGVARCHAR one. The name match is exact and case-sensitive.
        try
            {
            ResultSetMetaData meta = rs.getMetaData();

            for (int j = 1; j <= meta.getColumnCount(); j++)
                if (meta.getColumnName(j).equals(column))
                    return meta.getColumnType(j);
            }
        catch (Exception e)
            {
            CommonsCore.logException(e);
            }

		return -1;
        }


	/**
	 * Returns the column type name.
	 *
	 * @param rs the result set
	 * @param column the column name
	 *
	 * @return the type name or {@code null}
	 */
    public static String getColumnTypeName(ResultSet rs, String column)
        {
        try
            {
            ResultSetMetaData meta = rs.getMetaData();

            for (int j = 1; j <= meta.getColumnCount(); j++)
                if (meta.getColumnName(j).equals(column))
                    return meta.getColumnTypeName(j);
            }
        catch (Exception e)
            {
            CommonsCore.logException(e);
            }

		return null;
        }


	/**
	 * Replaces variables in an input string with variables provided in the
	 * current row of a ResultSet instance. The used reference to the
	 * result set must be open and valid.
	 *
	 * @param connector a reference to read the JDBC data
	 * @param data the input string
	 * @param encoding the text encoding or null for the platform default
	 * @param rs the ResultSet instance
	 * @param tableName the optional result set's table name. If a table name exists, then variables available
	 *         in the "data" expression may match prefixed table column names, e.g. "TABLENAME.TABLECOLUMNNAME".
	 *         If <b>null</b> then no additional modification is done to variables
	 * @param unhiddenColumns optional first characters of column names that should be appended as optional
	 *         braces to support both prefixed and non-prefixed variables in parameter "data"
	 *
	 * @return the input string including all variables being substituted or the same string
	 *         if no substitution is requested
	 *
	 * @exception NullPointerException if rs or data are null
	 */
	public static String replaceVariables(DatabaseConnector connector, String data, String encoding, ResultSet rs, final String tableName, String unhiddenColumns)
		{
		if (data == null)
			throw new NullPointerException();

		if (rs == null)
			throw new NullPointerException();

		try
			{
			final ResultSetMetaData rsmd = rs.getMetaData();
			final int total              = rsmd.getColumnCount();

			// Scan all columns of the current row
			for (int i = 1; i <= total; i++)
				{
				String column = rsmd.getColumnName(i);

				if (unhiddenColumns != null)
					{
					// Example: unhiddenColumns X_ and column X_NAME give (X_)?NAME, so %NAME% and
					// %X_NAME% are both replaced.
					if (column.startsWith(unhiddenColumns))
						column = "(" + unhiddenColumns + ")?" + column.substring(unhiddenColumns.length());
					}

				final String pattern;

				// Table and column names go into the regular expression unescaped, so any regex
				// characters in them act as regex syntax. Example: tableName BATTERY, column MANID
				// gives (%(BATTERY[\.])?MANID%), which matches both %MANID% and %BATTERY.MANID%.
				if (tableName != null)
					pattern = "(%(" + tableName + "[\\.])?" + column + "%)";
				else
					pattern = "(%" + column + "%)";

				// Map the column type to a Java class
				String value = null;
				final Class clazz = connector.mapToJavaType(rsmd.getColumnType(i), rsmd.getColumnTypeName(i));

				if (clazz != null)
					{
					try
						{
						if (clazz.equals(String.class))
							{
							value = rs.getString(i);
							}
						else
						if (clazz.equals(Integer.class))
							{
							// -1 is used as the no-value marker, so a stored value of -1 is
							// substituted as an empty string. getInt returns 0 for SQL NULL, so
							// NULL integers become "0".
							int val = -1;

							try { val = rs.getInt(i); } catch (Exception e) { }
							if (val != -1)
								value = String.valueOf(val);
							}
						else
						if (clazz.equals(java.sql.Date.class))
							{
							java.sql.Date ts = null;

							try { ts = rs.getDate(i); } catch (Exception e) { }
							if (ts != null)
							    value = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(ts.getTime()));
							}
						else
						if (clazz.equals(java.sql.Time.class))
							{
							Time ts = null;

							try { ts = rs.getTime(i); } catch (Exception e) { }
							if (ts != null)
							    value = new java.text.SimpleDateFormat("HH:mm:ss").format(new Date(ts.getTime()));
							}
						else
						if (clazz.equals(java.sql.Timestamp.class))
							{
							Timestamp ts = null;

							try { ts = rs.getTimestamp(i); } catch (Exception e) { }
							if (ts != null)
								value = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts.getTime()));
							}
						else
						if (clazz.equals(BigDecimal.class))
							{
							BigDecimal bd = null;

							try { bd = rs.getBigDecimal(i); } catch (Exception e) { }
							if (bd != null)
								value = String.valueOf(bd);
							}
						else
						if (clazz.equals(byte[].class))
							{
							byte[] blob = null;
							try { blob = connector.getBytes(rs, i); } catch (Exception e) { CommonsCore.logException(e); }
							if (blob != null)
								{
								// With no encoding the bytes are decoded with the platform default
								// charset. An unknown encoding name throws, the error is logged
								// and the variable becomes empty.
								if (encoding != null)
									value = new String(blob, encoding);
								else
									value = new String(blob);
								}
							}
						}
					catch (Exception e)
						{
						CommonsCore.logException(e);
						}
					}

				// Columns are substituted in metadata order on the already modified string. An
				// unmapped type or a failed read still removes the variable, because the
				// replacement is then an empty string. Values are trimmed.
				data = StringUtils2.replaceTokens(data,
												  pattern,
												  value != null ? value.trim() : "");
				}
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return data;
		}


	/**
	 * Append a search constraint comparing numeric columns for equality.
	 *
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param search the search value
	 * @param columns the column names to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addSearchConstraint(StringBuilder sql, String opr, int search, String... columns)
		{
		if (!opr.startsWith(" "))
			opr = " " + opr;

		if (!opr.endsWith(" "))
			opr = opr + " ";

		// The operator is padded to " OR " and written only between constraints. Example: empty
		// sql, opr "or", search 5, columns A and B give "A = 5 or B = 5". No parentheses are
		// added, unlike the filter variants.
		if (!sql.isEmpty())
			sql.append(opr);

		for (int i = 0; i < columns.length; i++)
			{
			sql.append(columns[i]).append(" = ").append(search);

			if (i+1 < columns.length)
				sql.append(opr);
			}
		}


	/**
	 * Append a search constraint. Supported types is {@code CHAR}, {@code VARCHAR} or {@code NVARCHAR}. Any
	 * searching is case-insensitive.
	 *
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param search the search string
	 * @param columns the column names to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addSearchConstraint(StringBuilder sql, String opr, String search, String... columns)
		{
		if (!opr.startsWith(" "))
			opr = " " + opr;

		if (!opr.endsWith(" "))
			opr = opr + " ";

		if (!sql.isEmpty())
			sql.append(opr);

		// Quotes are doubled to keep the search string inside the SQL literal
		final String literal = search != null ? search.replace("'", "''") : null;

		// Only quotes are escaped, so % and _ in the search text still act as LIKE wildcards.
		// Example: O'Neil on column NAME gives upper(NAME) like upper('%O''Neil%').
		for (int i = 0; i < columns.length; i++)
			{
			sql.append("upper(" + columns[i] + ") like upper('%" + literal + "%')");

			if (i+1 < columns.length)
				sql.append(opr);
			}
		}


	/**
	 * Append a filter constraint comparing the columns with the selected item's value.
	 *
	 * @param opt the GUI unit
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param quoted is <b>true</b> then value shall be quoted
	 * @param columns the column names to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addFilterConstraint(ComboBoxUnit opt, StringBuilder sql, String opr, boolean quoted, String... columns)
		{
		final ComboItem item = opt.getComboBoxPanel().getSelectedItem();

		// This is a reference comparison with the shared ITEM_NONE, and nothing is appended when
		// it matches. Columns are joined with " or " whatever opr is; opr only joins this group to
		// earlier text. Example: quoted value A on S1 and S2 gives (S1='A' or S2='A').
		if (item != ComboBoxPanel.ITEM_NONE)
			{
			if (!opr.startsWith(" "))
				opr = " " + opr;

			if (!opr.endsWith(" "))
				opr = opr + " ";

			if (sql.length() >= 1)
				sql.append(opr);

			sql.append('(');

			// Quotes are doubled to keep a quoted value inside the SQL literal
			final String value = quoted ? String.valueOf(item.getValue()).replace("'", "''") : String.valueOf(item.getValue());

			for (int i = 0; i < columns.length; i++)
				{
				sql.append(columns[i] + "=" + (quoted ? "'" : "") + value + (quoted ? "'" : ""));

				if (i+1 < columns.length)
					sql.append(" or ");
				}

			sql.append(')');
			}
		}


	/**
	 * Append a filter constraint. Supported types is {@code CHAR}, {@code VARCHAR} or {@code NVARCHAR}.
	 * Every word of the entered text adds its own constraint.
	 *
	 * @param opt the GUI unit
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param columns the column names to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addFilterConstraint(EditableComboBoxUnit opt, StringBuilder sql, String opr, String... columns)
		{
		// Scan all words entered into the text field
		String txt = opt.getEditableComboBoxPanel().getSelectedText();

		if (!txt.trim().isEmpty())
			{
			// Splitting on single spaces turns consecutive spaces into empty words, whose group
			// becomes like '%%'. Each word adds its own parenthesised group, joined with opr.
			// Example: "ab cd", opr AND, column N give (N like '%ab%') AND (N like '%cd%'). Unlike
			// addSearchConstraint, no upper() is applied.
			String[] arr = txt.trim().split("[ ]");

			for (String item : arr)
				{
				if (!opr.startsWith(" "))
					opr = " " + opr;

				if (!opr.endsWith(" "))
					opr = opr + " ";

				if (sql.length() >= 1)
					sql.append(opr);

				sql.append('(');

				// Quotes are doubled to keep the word inside the SQL literal
				final String literal = item.replace("'", "''");

				for (int i = 0; i < columns.length; i++)
					{
					sql.append(columns[i] + " like " + "'%" + literal + "%'");

					if (i+1 < columns.length)
						sql.append(" or ");
					}

				sql.append(')');
				}
			}
		}


	/**
	 * Append a filter constraint. Supported types is {@code DATE}.
	 *
	 * @param opt the GUI unit
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param columns the column names to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addFilterConstraint(DateRangeUnit opt, StringBuilder sql, String opr, String... columns)
		{
		final SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
		final Date date_start     = opt.getDateRangePanel().getStartDate();
		final Date date_end       = opt.getDateRangePanel().getEndDate();

		if (date_start != null &&
		    date_end != null)
			{
			if (!opr.startsWith(" "))
				opr = " " + opr;

			if (!opr.endsWith(" "))
				opr = opr + " ";

			if (sql.length() >= 1)
				sql.append(opr);

			sql.append('(');

			for (int i = 0; i < columns.length; i++)
				{
				// Both bounds are inclusive whole days, from yyyy-MM-dd 00:00:00 to yyyy-MM-dd
				// 23:59:59. Times with fractions after 23:59:59 fall outside. The text literals
				// rely on the database converting them to its date type.
				sql.append(columns[i] + " between " + "'" + df.format(date_start) +  " 00:00:00" + "' and '" + df.format(date_end) +  " 23:59:59" + "'");

				if (i+1 < columns.length)
					sql.append(" or ");
				}

			sql.append(')');
			}
		}


	/**
	 * Append a filter constraint. Supported types is numeric.
	 *
	 * @param opt the GUI unit
	 * @param sql the WHERE clause
	 * @param opr the operator (e.g. <b>OR</b>)
	 * @param column the column name to scan
	 *
	 * @see CharSequence
	 * @see StringBuffer
	 * @see StringBuilder
	 */
	public static void addFilterConstraint(NumericRangeUnit opt, StringBuilder sql, String opr, String column)
		{
		final NumericRangePanel panel = opt.getNumericRangePanel();
		final Number minimum = panel.getMinimum();
		final Number maximum = panel.getMaximum();

		// A constraint is added only when both bounds exist and the text field is not blank. Both
		// bounds are inclusive and written with Number.toString.
		if (minimum != null && maximum != null &&
			!panel.getTextField().getText().trim().isEmpty())
			{
			if (!opr.startsWith(" "))
				opr = " " + opr;

			if (!opr.endsWith(" "))
				opr = opr + " ";

			if (sql.length() >= 1)
				sql.append(opr);

			sql.append('(');
			sql.append(column + " >= " + minimum + " and " + column + " <= " + maximum);
			sql.append(')');
			}
		}


	/**
	 * Insert a row into the result set according to the current configuration.
	 * <p>
	 * <b>Important note:</b><br>
	 * Do not invoke the {@link ResultSet#previous() previous} method after adding a record! You wont
	 * read the previous record.
	 *
	 * @param result an updatable database result set
	 * @param conf the configuration from which all variable values are taken as SQL INSERT statement values
	 * @param processor the changelog processor or <b>null</b>
	 *
	 * @return true on success
	 *
	 * @exception NullPointerException if the configuration has no connector
	 *
	 * @see #executeQuery(Connection, String, int)
	 * @see #executeQuery(Connection, String, int, int)
	 */
	public static boolean insertTupleData(ResultSet result, JDBCConfiguration conf, ChangelogInsertProcessor processor)
		{
		boolean ret = false;
		final DatabaseConnector connector = conf.getConnector();

		if (connector == null)
			throw new NullPointerException();

		try
			{
			// Setup some settings if needed
			final JDBCConfigUpdater updater = conf.getUpdater();;
			if (updater != null)
				updater.update(conf);

			// Insert some values into the result set
			result.moveToInsertRow();
			final ArrayList colnames = new ArrayList();
			final Hashtable hash     = conf.getCache();

			for (Enumeration e = conf.getVariables(); e.hasMoreElements(); )
				{
				final String name = (String)e.nextElement();

				conf.updateSerializedField(connector,
										   result,
										   name,
										   (String)hash.get(name),
										   colnames);
				}

			// The snapshot is taken on the insert row before insertRow and is limited to the
			// columns set above. The changelog therefore records the inserted values.
			JDBCConfiguration old_row = (processor != null) ? ChangelogUtils.convertTupleDataNoLOBs(result, connector, colnames) : null;

			// Commit the insertion. 
			result.insertRow();

			// Create the INSERT changelog
			if (processor != null)
				processor.createINSERTChangelog(connector, conf.getTable(), old_row, null);

			// If the changelog step throws, false is returned even though insertRow has already
			// run.
			ret = true;
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return ret;
		}


	/**
	 * Write a JDBCConfiguration object to the stream as the ROWDATA variable value.
	 * A line termination is always appended.
	 *
	 * @param out the stream
	 * @param conf required variable to collect all variables
	 * @param data the object to write as the ROWDATA variable value
	 *
	 * @return {@code true} if writing was a success
	 *
	 * @throws NullPointerException if the stream or the configuration is {@code null}
	 */
	public static boolean writeTupleData(OutputStream out, Configuration conf, JDBCConfiguration data)
		{
		boolean success = false;

		if (out == null)
			throw new NullPointerException();

		if (conf == null)
			throw new NullPointerException();

		try
			{
			// This overwrites any ROWDATA entry already held by conf.
			conf.setObject("ROWDATA", data);
			final String s = (String)conf.getCache().get("ROWDATA") + "\r\n";

			// Characters outside ISO-8859-1 are written as '?'. Each record ends with CRLF.
			out.write(s.getBytes(StandardCharsets.ISO_8859_1));

			success = true;
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return success;
		}


	/**
	 * Reads a JDBCConfiguration object from the given string. The string should be
	 * written by {@link #writeTupleData}.
	 *
	 * @param in the input data
	 * @param conf required object on which to store the restored data set
	 *
	 * @return the configuration or {@code null} if an error occurs reading the configuration
	 *
	 * @throws NullPointerException if any argument is {@code null}
	 */
	public static JDBCConfiguration readTupleData(String in, Configuration conf)
		{
		JDBCConfiguration config = null;

		if (in == null)
			throw new NullPointerException();

		if (conf == null)
			throw new NullPointerException();

		try
			{
			// The raw string replaces ROWDATA in the cache and is then converted back by
			// getObject. Conversion errors are logged and give null.
			conf.getCache().put("ROWDATA", in);

			config = (JDBCConfiguration)conf.getObject("ROWDATA", JDBCConfiguration.class, null);
			}
		catch (Exception e)
			{
			CommonsCore.logException(e);
			}

		return config;
		}


	/**
	 * Release a connection from the pool of the connector - will NOT close it!
	 * All errors are ignored.
	 *
	 * @param connector the connector object
	 * @param con the connection
	 */
	public static void releaseConnectionFromPool(DatabaseConnector connector, Connection con)
		{
		try
			{
			// Errors, including a null connector, are ignored, and the connection is not closed.
			connector.releaseConnectionFromPool(con);
			}
		catch (Exception e)
			{
			// Ignore
			}
		}

	}
