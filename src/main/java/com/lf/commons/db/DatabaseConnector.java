package com.lf.commons.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.Utils;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * Abstract class to access a database using JDBC in a transparently way
 * independent from a specific database type.<br>
 * <br>
 * Subclasses of this JDBC support class support different dialects and other 
 * database-specific technical details.<br>
 * <br>
 * The "raw" connection URL, the JDBC driver, the user name and user password 
 * are mandatory information for JDBC.<br>
 * <br>
 * A DatabaseConnector holds a set of informational properties:
 * <ul>
 * <li><code>PARAM_DB_NAME</code></li>
 * <li><code>PARAM_DB_USER</code></li>
 * <li><code>PARAM_DB_USER_PWD</code></li>
 * </ul>
 * These parameters are set externally.<br>
 */
@SQL({
	@SQL.Statement(
			id="CREATE_SCHEMA",
			value="create schema %schema%",
			method="execute",
			dbms="Apache Derby",
			rpatterns="%schema%",
			rvalues={"LFTEST"}
			)
	}
		)
public abstract class DatabaseConnector {
	
	/** Connection successful                         */
	public static final int CONNECT_SUCCESS = 0;
	/** Connection failed                             */
	public static final int CONNECT_FAILED = 1;
	/** Connection failed too few parameters provided */
	public static final int CONNECT_AUTH_REQUIRED = 2;

	/** The database name.          */
	protected String databaseName;
	/** The database description.   */
	protected String databaseDescription;
	/** The JDBC driver class name. */
	protected String driverName;
	/** The JDBC driver name.       */
	protected String driverDisplayName;
	
	/** The database product name.                */
	protected String driverProductName = null;
	/** The database product version.             */
	protected String driverProductVersion = null;
	
	/** The manager of this JDBC data source. */
	protected DatabaseManager dbManager;
	
	/**
	 * Specific settings, e.g.:
	 * <ul>
	 * <li><code>PARAM_DB_HOST</code></li>
	 * <li><code>PARAM_DB_PORT</code></li>
	 * <li><code>PARAM_DB_NAME</code></li>
	 * <li><code>PARAM_DB_USER</code></li>
	 * <li><code>PARAM_DB_USER_PWD</code></li>
	 * <li><code>PARAM_DB_CREATE</code></li>
	 * <li><code>PARAM_DB_ENCRYPTION</code></li>
	 * <li><code>PARAM_DB_ENCRYPTION_ALGO</code></li>
	 * <li><code>PARAM_DB_ENCRYPTION_KEY</code></li>
	 * </ul>
	 */
	protected Properties params = null;
	
	/** Connection object (instantiated after connecting). */
	protected Connection defaultConn = null;
	/** Connection URL. */
	protected String defaultConnURL = null;
	/** Connection pool for the open connections.  */
	protected ConnectionPool pool = null;
	
	/** The configuration of data type handling. */
	protected JDBCConfiguration typeConfig = null;
	
	/** Schema mapping of the logical schema names. */
	protected Hashtable schemaMappings = null;
	/** Cache of schema names by table name. */
	protected Hashtable cacheSchemaByTable = null;
	/** Cache of schema names by view name. */
	protected Hashtable cacheSchemaByView = null;
	
	/** The session data the application wants to be accessible for every task transaction. */
	protected SessionData sessionData = null;
	

	/**
	 * Constructor for design time. 
	 * 
	 * @throws InstantiationException Only useable at design time.
	 */
	public DatabaseConnector() throws InstantiationException {
		super();
		// This constructor is meant only for bean tools at design time; at runtime it fails right
		// away, so no instance can exist without params and a manager.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	

	/**
	 * Constructor. 
	 * <p>
	 * While creating the <code>DatabaseConnector</code> instance the connection
	 * pool is created as well.
	 * </p>
	 * 
	 * @param params      Connection-specific parameters (see {@link #params}).
	 * @param dbManager   The database manager instance. 
	 * @param servicePrefix The service prefix passed to the connection pool.
	 */
	public DatabaseConnector(Properties params, DatabaseManager dbManager, 
	                         String servicePrefix) {
		super();
		if (params == null) {
			throw new NullPointerException("Parameter params is required");
		}
		if (dbManager == null) {
			throw new NullPointerException("Parameter manager is required");
		}
		this.params = params;
		this.dbManager = dbManager;
		// initialize the pool and the maps
		this.pool = new ConnectionPool(this,servicePrefix);
		schemaMappings = new Hashtable(0);
		cacheSchemaByTable = new Hashtable(0);
		cacheSchemaByView = new Hashtable(0);
	}
	

	/**
	 * Finalizer. Closes the default connection (very important) and does some
	 * basic cleanup.
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// The parameters are cleared even when they are shared with the caller, because setParams
		// stores the Properties object itself.
		super.finalize();
		// very important...
		if (params != null) {
			params.clear();
		}
		// The default connection is closed first, then the pool; pool is not null-checked, so a
		// second call throws, and cleanup() swallows that.
		DBUtils.closeConnection(this, defaultConn, true);
		defaultConn = null;
		defaultConnURL = null;
		dbManager = null;
		// very important...
		pool.cleanup();
		pool = null;
		// further fields
		typeConfig = null;
		sessionData = null;
		if (schemaMappings != null) {
			schemaMappings.clear();
		}
		if (cacheSchemaByTable != null) {
			cacheSchemaByTable.clear();
		}
		if (cacheSchemaByView != null) {
			cacheSchemaByView.clear();
		}
	}
	
	/**
	 * Cleanup method that should always be called manually.
	 */
	public synchronized void cleanup() {
		try {
			// Calling finalize directly makes this the explicit shutdown path; after it returns
			// the connector has no params, pool or manager and cannot be used again.
			finalize();
		} catch (Throwable t) {
			// nothing relevant
		}
	}
	
	/**
	 * Returns the parameters of this JDBC data source.
	 * 
	 * @return The parameters.
	 */
	public Properties getParams() {
		return params;
	}
	
	/**
	 * Sets the parameters of this JDBC data source.
	 * 
	 * @param params The parameters.
	 */
	public void setParams(Properties params) {
		if (params == null) {
			throw new NullPointerException();
		}
		// Passing the current object again does nothing; a different object replaces the old one,
		// and the old one is cleared first, which also affects other holders of it.
		if (params != this.params) {
			if (this.params != null) {
				this.params.clear();
			}
			this.params = params;
		}
	}

	/**
	 * Returns the database name.
	 * @return The database name.
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	

	/**
	 * Returns the description of the database.
	 * @return The description of the database.
	 */
	public String getDatabaseDescription() {
		return databaseDescription;
	}
	

	/**
	 * Returns the name of the JDBC driver.<br>
	 * 
	 * @return The JDBC driver name.
	 */
	public String getDriverName() {
		return driverName;
	}

	/**
	 * Returns the display name of the JDBC driver.<br>
	 * 
	 * @return The JDBC driver display name.
	 */
	public String getDriverDisplayName() {
		return driverDisplayName;
	}

	/**
	 * Returns the driver.
	 * 
	 * @return The driver instance (or <code>null</code> if not found)
	 */
	public Driver getDriver() {
		return DBUtils.findDriver(getDriverName());
	}
	
	/**
	 * Checks the availability of the JDBC driver.
	 * 
	 * @return <code>true</code> if available.
	 */
	public boolean isAvailable() {
		return getDriver() != null;
	}

	/**
	 * Connects to the database. For further information, please see the 
	 * overridden methods.<br>
	 * <br>
	 * Notice:<br>
	 * Every connector instance serves for one single data source! For each
	 * further data source a new instance must be instantiated!
	 * @return One of the values:
	 * <ul>
	 * <li><code>CONNECT_SUCCESS</code></li>
	 * <li><code>CONNECT_FAILED</code></li>
	 * <li><code>CONNECT_AUTH_REQUIRED</code></li>
	 * </ul>
	 */
	public abstract int connect();
	
	/**
	 * Disconnects from the database <b>permanently</b>.
	 * 
	 * @return Returns <code>true</code> if the disconnection was successful, 
	 *         <code>false</code> otherwise.
	 */
	public synchronized boolean disconnect() {
		// With no default connection the pool is left as it is, so pooled connections stay open.
		if (defaultConn == null) {
			return true;
		}
		DBUtils.closeConnection(this, defaultConn, true);
		defaultConn = null;
		defaultConnURL = null;
		// very important...
		pool.cleanup();
		return true;
	}
	
	/**
	 * Returns the connection state of the default connection instance.
	 * 
	 * @return The connection state of the default connection instance.
	 */
	public boolean isConnected() {
		return isConnected(defaultConn);
	}
	
	/**
	 * Returns the connection state of the given connection instance.
	 * 
	 * @param connection The connection instance.
	 * 
	 * @return The connection state of the given connection instance.
	 */
	public boolean isConnected(Connection connection) {
		try {
			if (connection == null) {
				return false;
			}
			// Waits up to 10 seconds for the driver to confirm the connection; any error counts as
			// not connected.
			return connection.isValid(10);
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}

	/**
	 * Returns the connection state of all connections.
	 * 
	 * @return The connection state of all connections.
	 */
	public boolean isConnectedAllConnections() {
		return isConnected(defaultConn) && pool.isConnected();
	}

	/**
	 * Returns the default java.sql.Connection.
	 * 
	 * @return The default java.sql.Connection.
	 */
	public Connection getDefaultConnection() {
		return defaultConn;
	}
	
	/**
	 * Returns the connection URL.
	 * 
	 * @return Returns the connection URL.
	 */
	public abstract String getDefaultConnectionURL();
	
	/**
	 * Creates a new java.sql.Connection with a given set of parameters.<br>
	 * The new connection instance is not added to the connection pool!<br>
	 * The caller of this method is responsible for closing the connection by
	 * calling java.sql.Connection.close().
	 * 
	 * @return A new java.sql.Connection.
	 * 
	 * @throws SQLException  JDBC error
	 * @throws IllegalStateException  Not connected
	 */
	protected Connection createNewConnection() throws SQLException {
		// Requires a live default connection, and reuses its URL so the new connection reaches the
		// same data source.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		String displayURL = getDisplayURL();
		CommonsCore.logMessage(Level.CONFIG,"Connecting to " + displayURL);
		Connection conn;
		// Empty Properties are passed, so any credentials must already be part of defaultConnURL.
		conn = getDriver().connect(defaultConnURL,new Properties());
		DatabaseManager.logNewConnection(this,conn,displayURL);
		return conn;
	}

	/**
	 * Returns the logical connection URL for logging purposes.<br>
	 * <br>
	 * The URL is built only of the information needed to internally establish a connection.
	 * It does not contain any passwords. It may however contain a user name.
	 * 
	 * @return The connection URL for logging purposes.
	 */
	public abstract String getDisplayURL();

	/**
	 * Returns a java.sql.Connection from the connection pool.<br>
	 * Retrieves a connection from the pool or creates a new one.<br>
	 * The caller of this method is responsible for closing the connection by
	 * calling {@link java.sql.Connection#close()} or 
	 * {@link #releaseConnectionFromPool}.
	 * 
	 * @return Returns a java.sql.Connection.
	 * 
	 * @throws IllegalStateException  Not connected
	 */
	public Connection getConnectionFromPool() {
		// Pool access depends on the default connection; once it is invalid, connections cannot be
		// obtained or returned.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		return pool.getConnection();
	}
	
	/**
	 * Releases connection from the connection pool.<br>
	 * The connection is recycled in the pool. This method doesn't close the 
	 * connection. Don't also use the {@link java.sql.Connection#close} method!
	 * 
	 * @param conn The connection instance to be released.
	 * @return <code>true</code> if released successfully.
	 * 
	 * @throws IllegalStateException  Not connected
	 */
	public boolean releaseConnectionFromPool(Connection conn) {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		return pool.releaseConnection(conn);
	}
	
	/**
	 * Returns the connection pool of this connector.
	 * 
	 * @return The connection pool.
	 * @see ConnectionPool
	 */
	public ConnectionPool getConnectionPool() {
		return pool;
	}
	
	/**
	 * Returns the database user name.
	 * 
	 * @return The database user name.
	 */
	public abstract String getDatabaseUserName();
	
	/**
	 * Returns the database user password.
	 * 
	 * @return The database user password.
	 */
	public abstract String getDatabaseUserPassword();
		
	/**
	 * Returns the manager this connector is assigned to.
	 * 
	 * @return The manager of this connector.
	 */
	public DatabaseManager getDatabaseManager() {
		return dbManager;
	}

	/**
	 * Returns the product name of the database.
	 * 
	 * @return The product name of the database, or <code>null</code> (if not found)
	 * 
	 * @throws IllegalStateException  Not connected
	 */
	public String getDatabaseProductName() {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		// Only a cached value set elsewhere is used; values read from the metadata are not stored,
		// so each call queries again.
		if (driverProductName != null) {
			return driverProductName;
		}
		String name;
		try {
			DatabaseMetaData metaData = defaultConn.getMetaData();
			name = metaData.getDatabaseProductName();
		} catch (Exception e) {
			name = null;
		}
		return name;
	}

	/**
	 * Returns the product version of the database.
	 * 
	 * @return The product version of the database, or <code>null</code> (if not found)
	 * 
	 * @throws IllegalStateException  Not connected
	 */
	public String getDatabaseProductVersion() {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		if (driverProductVersion != null) {
			return driverProductVersion;
		}
		String version;
		try {
			DatabaseMetaData metaData = defaultConn.getMetaData();
			version = metaData.getDatabaseProductVersion();
		} catch (Exception e) {
			version = null;
		}
		return version;
	}
	
	/**
	 * Returns the name of the database (value of <code>PARAM_DB_NAME</code>).
	 * 
	 * @return The name of the database (value of <code>PARAM_DB_NAME</code>).
	 */
	public String getParamDatabaseName() {
		return params.getProperty("PARAM_DB_NAME");
	}

	/**
	 * Returns the host name (value of <code>PARAM_DB_HOST</code>).
	 * 
	 * @return The host name (value of <code>PARAM_DB_HOST</code>).
	 */
	public String getParamDatabaseHost() {
		return params.getProperty("PARAM_DB_HOST");
	}

	/**
	 * Returns the port number (value of <code>PARAM_DB_PORT</code>).
	 * 
	 * @return The port number (value of <code>PARAM_DB_PORT</code>).
	 */
	public String getParamDatabasePort() {
		return params.getProperty("PARAM_DB_PORT");
	}

	/**
	 * Returns the SSL/TLS usage (value of <code>PARAM_DB_USE_SSL</code>).
	 * @return The SSL/TLS usage (value of <code>PARAM_DB_USE_SSL</code>).
	 */
	public boolean getParamUseSSL() {
		boolean value;
		try {
			// parseBoolean is true only for "true" in any case; a missing or other value gives
			// false.
			value = Boolean.parseBoolean(params.getProperty("PARAM_DB_USE_SSL"));
		} catch (Exception e) {
			value = false;
		}
		return value;
	}

	/**
	 * Checks if a sequence exists.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * 
	 * @return <code>true</code> if the sequence exists.
	 */
	public abstract boolean checkSequenceExists(String schema, String sequenceName);
	
	/**
	 * Creates a sequence.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * @param startValue The start number.
	 * 
	 * @return <code>true</code> if the sequence was created successfully.
	 */
	public abstract boolean createSequence(String schema, String sequenceName, int startValue);
	
	/**
	 * Retrieves the current value of the sequence.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * 
	 * @return The current value.
	 */
	public abstract int getSequenceCurrentValue(String schema, String sequenceName);
	
	/**
	 * Retrieves the next value of the sequence.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * 
	 * @return The next value.
	 */
	public abstract int getSequenceNextValue(String schema, String sequenceName);

	/**
	 * Resets the sequence with a new start number.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * @param startValue The new start number.
	 * 
	 * @return <code>true</code> if the sequence was reset successfully.
	 */
	public abstract boolean resetSequence(String schema, String sequenceName, int startValue);
	
	/**
	 * Deletes the sequence.
	 * 
	 * @param schema The schema name.
	 * @param sequenceName The sequence name.
	 * 
	 * @return <code>true</code> if the sequence was dropped successfully.
	 */
	public abstract boolean dropSequence(String schema, String sequenceName);

	/**
	 * Returns the connector's icon or <code>null</code> if not found.
	 * 
	 * @return The connector's icon or <code>null</code> if not found.
	 */
	public abstract ImageIcon getIcon();
	
	/**
	 * Checks if the change log feature is supported by the data source.
	 * 
	 * @return <code>true</code> if the change log feature is supported by the data source.
	 */
	public abstract boolean isChangeLogFeatureSupported();

	/**
	 * Replace function for connection parameters in SQL statements.<br>
	 * <br>
	 * Replaced keywords:
	 * <ul>
	 * <li>%PARAM_DB_NAME%</li>
	 * <li>%PARAM_DB_USER%</li>
	 * <li>%PARAM_DB_USER_PASSWORD%</li>
	 * <li>%PARAM_DB_CREATE%</li>
	 * <li>%PARAM_DB_ENCRYPTION%</li>
	 * <li>%PARAM_DB_ENCRYPTION_ALGO%</li>
	 * <li>%PARAM_DB_ENCRYPTION_KEY%</li>
	 * <li>%PARAM_DB_HOST%</li>
	 * <li>%PARAM_DB_PORT%</li>
	 * <li>%PARAM_DB_SID%</li>
	 * <li>%PARAM_DB_SERVICE%</li>
	 * <li>%PARAM_DB_SCHEMAS%</li>
	 * <li>%PARAM_DB_CONNECT_AS%</li>
	 * </ul>
	 * and schema mappings
	 * 
	 * @param text The input text.
	 *
	 * @return The output text.
	 * 
	 * @see #addSchemaMapping(String, String)
	 * @see #replaceAllTablesFQN(String)
	 * @see #replaceAllViewsFQN(String)
	 */
	public String replaceParams(String text) {
		String[] keywords = {
				"(%PARAM_DB_NAME%)",
				"(%PARAM_DB_USER%)",
				"(%PARAM_DB_USER_PASSWORD%)",
				"(%PARAM_DB_CREATE%)",
				"(%PARAM_DB_ENCRYPTION%)",
				"(%PARAM_DB_ENCRYPTION_ALGO%)",
				"(%PARAM_DB_ENCRYPTION_KEY%)",
				"(%PARAM_DB_HOST%)",
				"(%PARAM_DB_PORT%)",
				"(%PARAM_DB_SID%)",
				"(%PARAM_DB_SERVICE%)",
				"(%PARAM_DB_SCHEMAS%)",
				"(%PARAM_DB_CONNECT_AS%)"
		};
		// Each entry lines up with the keyword at the same index, so both arrays must keep the
		// same order and length. Missing parameters become "", so their placeholders vanish from
		// the text.
		String[] replaceWith = {
				params.getProperty("PARAM_DB_NAME",""),
				params.getProperty("PARAM_DB_USER",""),
				params.getProperty("PARAM_DB_USER_PWD",""),
				params.getProperty("PARAM_DB_CREATE",""),
				params.getProperty("PARAM_DB_ENCRYPTION",""),
				params.getProperty("PARAM_DB_ENCRYPTION_ALGO",""),
				params.getProperty("PARAM_DB_ENCRYPTION_KEY",""),
				params.getProperty("PARAM_DB_HOST",""),
				params.getProperty("PARAM_DB_PORT",""),
				params.getProperty("PARAM_DB_SID",""),
				params.getProperty("PARAM_DB_SERVICE",""),
				params.getProperty("PARAM_DB_SCHEMAS",""),
				params.getProperty("PARAM_DB_CONNECT_AS","")
		};
		// Each schema mapping adds a "%logical%" keyword with its real schema name as the
		// replacement, after the fixed parameter keywords.
		if (!schemaMappings.isEmpty()) {
			Enumeration keys = schemaMappings.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String value = (String)schemaMappings.get(key);
				keywords = (String[])Utils.appendElement(keywords,"(%"+key+"%)");
				replaceWith = (String[])Utils.appendElement(replaceWith,value);
			}
		}
		// Parameters and schema names are replaced first, then table names and then view names, so
		// a placeholder that is both a table and a view in the caches resolves to the table.
		return replaceAllViewsFQN(replaceAllTablesFQN(
			StringUtils2.replaceWithArgs(text,keywords,replaceWith)));
	}
	
	/**
	 * Reads colon-separated values from a specified type field and stores them
	 * in a String array.
	 * 
	 * @param resultSet  The result set object.
	 * @param field      The field name.
	 * 
	 * @return The array of String values.
	 * 
	 * @see com.lf.commons.db.JDBCConfiguration#getSerializedField(DatabaseConnector, ResultSet, String)
	 */
	public String[] getSerializedField(ResultSet resultSet, String field) {
		String[] values;
		try {
			// typeConfig starts as null, so the first call fails and the catch block creates a
			// default JDBCConfiguration and retries. Any other exception is retried once with the
			// existing configuration, and an error on the retry reaches the caller.
			values = typeConfig.getSerializedField(this,resultSet,field);
		} catch (Exception e) {
			if (typeConfig == null) {
				typeConfig = new JDBCConfiguration();
			}
			values = typeConfig.getSerializedField(this,resultSet,field);
		}
		return values;
	}

	/**
	 * Stores colon-separated values to a specified type field.
	 * 
	 * @param resultSet  The result set object.
	 * @param field      The column name.
	 * @param colonFieldName The serialized fields structure name for logging.
	 * @param values     The array of values.
	 * 
	 * @see com.lf.commons.db.JDBCConfiguration#updateSerializedField(DatabaseConnector, ResultSet, String, String, List)
	 */
	public boolean updateSerializedField(ResultSet resultSet, String field, 
	                                     String colonFieldName, List values) {
		boolean result;
		try {
			// Same lazy creation and single retry as getSerializedField.
			result = typeConfig.updateSerializedField(this,resultSet,field,colonFieldName,values);
		} catch (Exception e) {
			if (typeConfig == null) {
				typeConfig = new JDBCConfiguration();
			}
			result = typeConfig.updateSerializedField(this,resultSet,field,colonFieldName,values);
		}
		return result;
	}
	
	/**
	 * Mapping from JDBC data types to JAVA classes.
	 * 
	 * @param jdbcType  The JDBC data type identifier according to
	 *                  java.sql.Types.
	 * @param typeName  The JDBC type name.
	 * 
	 * @return The Java data type.
	 * 
	 * @see #isBLOB(int)
	 * @see #isCLOB(int)
	 */
	public Class mapToJavaType(int jdbcType, String typeName) {
		// Types not listed here return null, and updateBindingString then rejects them as
		// unsupported.
		if (jdbcType == Types.VARCHAR) {
			return String.class;
		} else if (jdbcType == Types.CHAR) {
			return String.class;
		} else if (jdbcType == Types.INTEGER) {
			return Integer.class;
		} else if (jdbcType == Types.DATE) {
			return java.sql.Date.class;
		} else if (jdbcType == Types.TIME) {
			return java.sql.Time.class;
		} else if (jdbcType == Types.TIMESTAMP) {
			return java.sql.Timestamp.class;
		} else if (jdbcType == Types.NUMERIC) {
			return java.math.BigDecimal.class;
		} else if (jdbcType == Types.BLOB) {
			return byte[].class;
		} else if (jdbcType == Types.CLOB) {
			return char[].class;
		} else {
			// other types not supported
			return null;
		}
	}

	/**
	 * Checks if the given JDBC type is a BLOB type.<br>
	 * The base method checks if the given value equals to {@link Types#BLOB}. 
	 * <b>Just overwrite it if the connector drivers map BLOB fields to a different
	 * JDBC value (e.g. {@link Types#VARCHAR}).</b>
	 * 
	 * @param fieldType The JDBC field type.
	 * 
	 * @return <code>true</code> if the given JDBC type is a BLOB type.
	 */
	public boolean isBLOB(int fieldType) {
		return fieldType == Types.BLOB;
	}

	/**
	 * Checks if the given JDBC type is a CLOB type.<br>
	 * The base method checks if the given value equals to {@link Types#CLOB}. 
	 * <b>Just overwrite it if the connector drivers map CLOB fields to a different
	 * JDBC value (e.g. {@link Types#VARCHAR}).</b>
	 * 
	 * @param fieldType The JDBC field type.
	 * 
	 * @return <code>true</code> if the given JDBC type is a CLOB type.
	 */
	public boolean isCLOB(int fieldType) {
		return fieldType == Types.CLOB;
	}
	
	/**
	 * Returns the type name for a Table.
	 * 
	 * @return The "TABLE" type name.
	 */
	public String getTypeTable() {
		return "TABLE";
	}
	
	/**
	 * Returns the type name for a View.
	 * 
	 * @return The "VIEW" type name.
	 */
	public String getTypeView() {
		return "VIEW";
	}

	/**
	 * Returns the type name for a sequence.
	 * 
	 * @return The type name for a sequence.
	 */
	public String getTypeSequence() {
		// Sequences are reported with the same type name as tables; subclasses can override this.
		return "TABLE";
	}
	
	/**
	 * Returns the schema separator.
	 * @return The schema separator.
	 */
	public String getSchemaSeparator() {
		return ".";
	}

	// mapping of schema names
	
	/**
	 * Adds a new mapping from a logical schema name to an existing schema name.
	 * 
	 * @param schemaName  The logical schema name.
	 * @param usedSchemaName  The real schema name used by the data source.
	 * 
	 * @see #getUsedSchema(String)
	 * @see #getDefaultSchema(String)
	 */
	public void addSchemaMapping(String schemaName, String usedSchemaName) {
		if (schemaName == null || usedSchemaName == null) {
			throw new NullPointerException();
		}
		schemaMappings.put(schemaName,usedSchemaName);
	}
	
	/**
	 * Returns the mapping list of logical schema names.
	 * 
	 * @return The hashtable of logical schema names:<ul>
	 * <li>hashkey = defined/default schema name</li>
	 * <li>hashvalue = used schema name</li>
	 * </ul>
	 */
	public Hashtable getSchemaMappings() {
		return schemaMappings;
	}
		
	/**
	 * Returns the schema name used for a specified default schema name.
	 * 
	 * @param defaultSchema The default schema name defined within a SQL statement
	 *                      to be executed.
	 * 
	 * @return The schema name used by the JDBC data source.
	 */
	public String getUsedSchema(String defaultSchema) {
		return (String)schemaMappings.get(defaultSchema);
	}
	
	/**
	 * Returns the default schema name set in JDBC commands for a specified schema name.
	 * 
	 * @param usedSchema The schema name used by the JDBC data source.
	 * 
	 * @return The default schema name defined within a SQL statement to be executed.
	 */
	public String getDefaultSchema(String usedSchema) {
		Enumeration keys = schemaMappings.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (((String)schemaMappings.get(key)).equals(usedSchema)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Creates the default schema(s) if needed.<br>
	 * <b>Please note:</b>
	 * The connected user needs the permission to create new schemas!<br>
	 * <br>
	 * Found issues will be written to the given error Vector.<br>
	 * An error string will be passed by two string elements.
	 * 
	 * @param errorVector Vector where to write the detected errors, or <code>null</code>.<br>
	 *                    Format of the elements:
	 * <ul><li>1. String: The error text</li>
	 * <li>2. String: The error ID</li></ul>
	 * 
	 * @return <code>true</code> if all necessary schemas found or created.
	 * 
	 * @throws IllegalStateException  Not connected
	 */
	public boolean checkAndCreateSchemas(Vector errorVector) {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}
		// Every mapped real schema is checked in turn; the first one that still does not exist
		// after the create attempt ends the loop with false, and later schemas are not tried.
		try {
			Enumeration keys = schemaMappings.keys();
			while (keys.hasMoreElements()) {
				String schemaName = (String)keys.nextElement();
				String schemaValue = (String)schemaMappings.get(schemaName);
				// check if schema exists
				if (!checkSchemaExists(defaultConn,schemaValue)) {
					// try to create schema
					String sql = CommonsCore.getSqlStatement(DatabaseConnector.class,
						"CREATE_SCHEMA",this);
					// The schema name is inserted straight into the SQL text, so it must be a
					// valid identifier for the target database.
					sql = sql.replaceAll("(%schema%)",schemaValue);
					DBUtils.execute(defaultConn,sql);
					// check again
					if (!checkSchemaExists(defaultConn,schemaValue)) {
						String msg = "Schema " + 
							schemaValue + " could not be created";
						CommonsCore.logMessage(Level.CONFIG,msg);
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			// check for error message if using Oracle
			String errMsg = e.getMessage();
			// Only this Oracle error adds an entry to errorVector, as a pair of the message text
			// and "err"; every other failure is only logged.
			if (errMsg != null && errMsg.startsWith("ORA-02421:") && errorVector != null) {
				String label = CommonsCore.getText(DBUtils.class,
					"CREATE_SCHEMA_ERROR_ORACLE");
				errorVector.addElement(new String[] {
					label+Utils.LINE_SEPARATOR,"err"});
			}
			// log message
			CommonsCore.logException(e);
			// no success!
			return false;
		}
	}
	
	/**
	 * Loads all table names of the given schemas into the table cache.
	 * 
	 * @param schemaNames List of schema names
	 * 
	 * @throws NullPointerException Parameter schemaNames null
	 */
	public void updateSchemaTables(String[] schemaNames) {
		if (schemaNames == null) {
			throw new NullPointerException();
		}
		CommonsCore.logWithPrefix(Level.CONFIG,
			Utils.getCallingMethod(false) + ": " + StringUtils2.join(schemaNames,","));
		// clear result hashtable first
		cacheSchemaByTable.clear();
		Vector processed = new Vector(0);
		for (String schema : schemaNames) {
			String usedSchema = getUsedSchema(schema);
			// Several logical names can map to one real schema, so each real schema is read only
			// once. A logical name with no mapping gives null, and that null is tracked the same
			// way.
			if (processed.contains(usedSchema)) continue;
			Vector tables = DBUtils.extractSchemaTables(this,defaultConn,usedSchema,null,null);
			for (DBTableDef tableDef : (Vector<DBTableDef>)tables) {
				String table = tableDef.getTable().toUpperCase();
				boolean alreadyExists = cacheSchemaByTable.containsKey(table);
				// When two schemas hold the same table name, the schema read last wins and a
				// warning is logged; later FQN lookups use that schema.
				cacheSchemaByTable.put(table,usedSchema);
				if (alreadyExists) {
					// warning: same name of two different tables
					CommonsCore.logMessage(Level.WARNING, "Table name is not unique: " + table);
				}
			}
			tables.clear();
			processed.addElement(usedSchema);
		}
		processed.removeAllElements();
	}
	
	/**
	 * Loads all view names of the given schemas into the view cache.
	 * 
	 * @param schemaNames List of schema names
	 * 
	 * @throws NullPointerException Parameter schemaNames null
	 */
	public void updateSchemaViews(String[] schemaNames) {
		if (schemaNames == null) {
			throw new NullPointerException();
		}
		CommonsCore.logWithPrefix(Level.CONFIG,
			Utils.getCallingMethod(false) + ": " + StringUtils2.join(schemaNames,","));
		// clear result hashtable first
		cacheSchemaByView.clear();
		Vector processed = new Vector(0);
		for (String schema : schemaNames) {
			String usedSchema = getUsedSchema(schema);
			if (processed.contains(usedSchema)) continue;
			Vector views = DBUtils.extractSchemaViews(this,defaultConn,usedSchema,null,null);
			for (DBTableDef viewDef : (Vector<DBTableDef>)views) {
				String view = viewDef.getTable().toUpperCase();
				boolean alreadyExists = cacheSchemaByView.containsKey(view);
				cacheSchemaByView.put(view,usedSchema);
				if (alreadyExists) {
					// warning: same name of two different views
					CommonsCore.logMessage(Level.WARNING, "View name is not unique: " + view);
				}
			}
			views.clear();
			processed.addElement(usedSchema);
		}
		CommonsCore.getInstance().getLogger().log(Level.CONFIG,"cacheSchemaByView=" + cacheSchemaByView);
		processed.removeAllElements();
	}
	
	/**
	 * @param tableName The table name.
	 * @return The schema name of the table. If not found, <code>null</code> is returned.
	 */
	public String getTableSchema(String tableName) {
		// Cache keys are upper-case, so the lookup is case-insensitive; a null tableName throws
		// NullPointerException.
		return (String)cacheSchemaByTable.get(tableName.toUpperCase());
	}
	
	/**
	 * @param viewName The view name.
	 * @return The schema name of the view. If not found, <code>null</code> is returned.
	 */
	public String getViewSchema(String viewName) {
		return (String)cacheSchemaByView.get(viewName.toUpperCase());
	}
	
	/**
	 * Returns the fully qualified name of a table. If not found, the argument is returned.
	 * 
	 * @param tableName The table name.
	 * @return The fully qualified name of a table. If not found, the argument is returned.
	 */
	public String getTableFQN(String tableName) {
		String schemaName = getTableSchema(tableName);
		if (schemaName != null) {
			// The name is returned in the caller's casing, prefixed with the cached schema; for
			// example "orders" cached under MYSCHEMA gives "MYSCHEMA.orders".
			return schemaName + getSchemaSeparator() + tableName;
		}
		return tableName;
	}
	
	/**
	 * Returns the fully qualified name of a view. If not found, the argument is returned.
	 * 
	 * @param viewName The view name.
	 * @return The fully qualified name of a view. If not found, the argument is returned.
	 */
	public String getViewFQN(String viewName) {
		String schemaName = getViewSchema(viewName);
		if (schemaName != null) {
			return schemaName + getSchemaSeparator() + viewName;
		}
		return viewName;
	}
	
	/**
	 * Replaces a table name in an SQL statement with a fully qualified name.
	 * 
	 * @param text The text, where the replacement should be performed.
	 * @param tableName The table name.
	 * 
	 * @return The text with the replaced identifier.
	 */
	public String replaceTableFQN(String text, String tableName) {
		String fqn = getTableFQN(tableName);
		return text.replaceAll("(%" + tableName + "%)",fqn);
	}
	
	/**
	 * Replaces a view name in an SQL statement with a fully qualified name.
	 * 
	 * @param text The text, where the replacement should be performed.
	 * @param viewName The view name.
	 * 
	 * @return The text with the replaced identifier.
	 */
	public String replaceViewFQN(String text, String viewName) {
		String fqn = getViewFQN(viewName);
		return text.replaceAll("(%" + viewName + "%)",fqn);
	}
	
	/**
	 * Replaces all table names in an SQL statement with fully qualified names.
	 * 
	 * @param text The text, where the replacement should be performed.
	 * @return The text with the replaced identifiers.
	 */
	public String replaceAllTablesFQN(String text) {
		Enumeration tables = cacheSchemaByTable.keys();
		while (tables.hasMoreElements()) {
			String tableName = (String)tables.nextElement();
			String fqn = getTableFQN(tableName);
			// The table name is put into a regular expression unescaped, so regex metacharacters
			// in a name change what is matched.
			text = text.replaceAll("(%" + tableName + "%)",fqn);
		}
		return text;
	}
	
	/**
	 * Replaces all view names in an SQL statement with fully qualified names.
	 * 
	 * @param text The text, where the replacement should be performed.
	 * @return The text with the replaced identifiers.
	 */
	public String replaceAllViewsFQN(String text) {
		Enumeration views = cacheSchemaByView.keys();
		while (views.hasMoreElements()) {
			String viewName = (String)views.nextElement();
			String fqn = getViewFQN(viewName);
			text = text.replaceAll("(%" + viewName + "%)",fqn);
		}
		return text;
	}
	
	/**
	 * Updates the value of a designated column as a BLOB in the current row 
	 * of the result set.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateBytes(ResultSet resultSet, String fieldName, byte[] value) throws SQLException {
		// A null array throws NullPointerException from ByteArrayInputStream before the driver is
		// called.
		resultSet.updateBlob(fieldName,new BufferedInputStream(new ByteArrayInputStream(value)));
	}
	
	/**
	 * Updates the value of a designated column as a BLOB in the current row 
	 * of the result set.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateBytes(ResultSet resultSet, int fieldIndex, byte[] value) throws SQLException {
		resultSet.updateBlob(fieldIndex,new BufferedInputStream(new ByteArrayInputStream(value)));
	}
	
	/**
	 * Updates the value of a designated column as a BLOB in the current row 
	 * of the result set. <br>
	 * This method should be used for big BLOB value.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @param value The input stream.
	 *
	 * @throws SQLException on error
	 */
	public void updateBytes(ResultSet resultSet, String fieldName, InputStream value) throws SQLException {
		resultSet.updateBlob(fieldName,value);
	}
	
	/**
	 * Updates the value of a designated column as a BLOB in the current row 
	 * of the result set. <br>
	 * This method should be used for big BLOB value.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @param value The input stream.
	 *
	 * @throws SQLException on error
	 */
	public void updateBytes(ResultSet resultSet, int fieldIndex, InputStream value) throws SQLException {
		resultSet.updateBlob(fieldIndex,value);
	}
	
	/**
	 * Returns the value of the column as a byte array.<br>
	 * <b>Please don't use this method for big BLOB fields!</b><br>
	 * Use 
	 * {@link #getBytes(String, ResultSet)}
	 * instead. It returns an input stream and the memory won't be full filled.<br>
	 * If the data value is null, then null is returned.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @return The column value, or null if the column has a null value.
	 * 
	 * @throws SQLException on errors
	 */
	public byte[] getBytes(ResultSet resultSet, String fieldName) throws SQLException {
		byte[] value = null;
		Blob data = resultSet.getBlob(fieldName);
		if (data == null) {
			return null;
		}
		InputStream input = data.getBinaryStream();
		try {
			// A read failure is logged and null is returned, the same as a SQL NULL value; input
			// is not closed on that path.
			value = FileUtils.readAllBytes(input);
			input.close();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return value;
	}

	/**
	 * Returns the value of the column as a byte array.<br>
	 * <b>Please don't use this method for big BLOB fields!</b><br>
	 * Use 
	 * {@link #getBytes(int, ResultSet)}
	 * instead. It returns an input stream and the memory won't be full filled.<br>
	 * If the data value is null, then null is returned.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @return The column value, or null if the column has a null value.
	 * 
	 * @throws SQLException on errors
	 */
	public byte[] getBytes(ResultSet resultSet, int fieldIndex) throws SQLException {
		byte[] value = null;
		Blob data = resultSet.getBlob(fieldIndex);
		if (data == null) {
			return null;
		}
		InputStream input = data.getBinaryStream();
		try {
			value = FileUtils.readAllBytes(input);
			input.close();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return value;
	}
	
	/**
	 * Returns an input stream of the specified BLOB record.
	 * 
	 * @param columnName Column name.
	 * @param resultSet The result set object.
	 * 
	 * @return BinaryStream object (or <code>null</code> if empty).
	 */
	public InputStream getBytes(String columnName, ResultSet resultSet) throws SQLException {
		// The stream stays tied to the result set; read it before moving the cursor or closing the
		// statement.
		Blob data = resultSet.getBlob(columnName);
		if (data == null) {
			return null;
		}
		return data.getBinaryStream();
	}
	
	/**
	 * Returns an input stream of the specified BLOB record.
	 * 
	 * @param columnIndex The column index.
	 * @param resultSet The result set object.
	 * 
	 * @return BinaryStream object (or <code>null</code> if empty).
	 */
	public InputStream getBytes(int columnIndex, ResultSet resultSet) throws SQLException {
		Blob data = resultSet.getBlob(columnIndex);
		if (data == null) {
			return null;
		}
		return data.getBinaryStream();
	}
		
	/**
	 * Gets the value of the specified column in the current row of the ResultSet.<br>
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name. 
	 * 
	 * @return The column value.
	 * 
	 * @throws SQLException on errors
	 */
	public Object getObject(ResultSet resultSet, String fieldName) throws SQLException {
		return resultSet.getObject(fieldName);
	}

	/**
	 * Gets the value of the designated JDBC Object in the current row of the ResultSet.<br>
	 * 
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * 
	 * @return The column value.
	 * 
	 * @throws SQLException on errors
	 */
	public Object getObject(ResultSet resultSet, int fieldIndex) throws SQLException {
		return resultSet.getObject(fieldIndex);
	}
	
	/**
	 * Checks if the database is an embedded database.
	 * @return <code>true</code> if the database is an embedded database.
	 */
	public boolean isEmbedded() {
		// Whether the connector is embedded is decided by the manager, which must still be set, so
		// this fails after cleanup().
		return dbManager.isEmbedded(this);
	}
	
	/**
	 * Inserts the current insert row. Connectors whose drivers do not support
	 * this operation may override this method.
	 * <p>
	 * The base method calls {@link ResultSet#insertRow()}.
	 * </p>
	 * 
	 * @param resultSet The ResultSet object.
	 * 
	 * @throws SQLException The row could not be inserted.
	 */
	public void insertRow(ResultSet resultSet) throws SQLException {
		resultSet.insertRow();
	}
	
	/**
	 * Updates the current row. Connectors whose drivers do not support
	 * this operation may override this method.<br>
	 * <br>
	 * The base method calls {@link ResultSet#updateRow()}.
	 * 
	 * @param resultSet The ResultSet object.
	 * 
	 * @throws SQLException The row could not be updated.
	 */
	public void updateRow(ResultSet resultSet) throws SQLException {
		resultSet.updateRow();
	}
	
	/**
	 * Returns the displayed value of a column by calling getString().<br>
	 * The connector may overwrite this method to display the value in another way.<br>
	 * <br>
	 * The base method calls {@link ResultSet#getString(String)}.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name. 
	 * 
	 * @return The column value (or <code>null</code> if not found).
	 * 
	 * @throws SQLException on errors
	 */
	public String getBindingString(ResultSet resultSet, String fieldName) throws SQLException {
		return resultSet.getString(fieldName);
	}
	
	/**
	 * Updates a row of the specified field. The field has to be added to the to be updated
	 * fields.
	 * 
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @param value The new column value. For empty value use <code>null</code> object
	 *              if the column is declared to be null-able.
	 *              
	 * @throws SQLException Data type unsupported
	 */
	public void updateBindingString(ResultSet resultSet, String fieldName, String value) throws SQLException {
		// Null or empty input is stored as SQL NULL only when the column is nullable; otherwise it
		// goes on to the type-specific conversion.
		if (value == null || value.isEmpty()) {
			if (DBUtils.isNullable(resultSet,fieldName)) {
				// null values are allowed
				resultSet.updateObject(fieldName,null);
				return;
			}
		}
		// get the field data type
		int fieldType = DBUtils.getColumnType(resultSet,fieldName);
		// map data type to Java type
		Class javaType = mapToJavaType(fieldType,
			DBUtils.getColumnTypeName(resultSet,fieldName));
		// store value due to data type
		if (javaType != null) {
			try {
				if (javaType.equals(String.class)) {
					// Null is stored as "" for a non-nullable text column.
					resultSet.updateString(fieldName,(value != null ? value : ""));
					return;
				} else if (javaType.equals(Integer.class)) {
					// A value that cannot be parsed as an int is stored as -1, unless it is blank
					// and the column is nullable.
					int intValue = -1;
					try {
						intValue = Integer.parseInt(value);
					} catch (Exception e) {
						// no action
					}
					if (value != null && value.trim().isEmpty() && 
					    DBUtils.isNullable(resultSet,fieldName)) {
						// change value to null if possible
						resultSet.updateObject(fieldName,null);
						return;
					}
					resultSet.updateInt(fieldName,intValue);
					return;
				} else if (javaType.equals(java.math.BigDecimal.class)) {
					// A value that cannot be parsed as a number is stored as -1, unless it is blank
					// and the column is nullable.
					BigDecimal decValue = BigDecimal.valueOf(-1);
					try {
						decValue = new BigDecimal(value);
					} catch (Exception e) {
						// no action
					}
					if (value != null && value.trim().isEmpty() && 
					    DBUtils.isNullable(resultSet,fieldName)) {
						// change value to null if possible
						resultSet.updateObject(fieldName,null);
					} else {
						resultSet.updateBigDecimal(fieldName,decValue);
					}
					return;
				}
			} catch (Exception e) {
				CommonsCore.logWithPrefix(Level.WARNING,
					"Error: Database field " + fieldName + " could not be stored");
				throw new SQLException(e);
			}
		}
		// Reached for types that mapToJavaType does not support, and for supported types without a
		// branch above (date, time, timestamp, BLOB, CLOB).
		String dataType = DBUtils.mapFromJDBCType(fieldType);
		throw new SQLException("Data type " + 
			(dataType != null ? dataType : ("" + fieldType)) + 
			" of field " + fieldName + " not supported");
	}

	/**
	 * Checks if the given schema name exists.
	 * 
	 * @param connection  The connection instance.
	 * @param schemaName  The schema name.
	 * 
	 * @return <code>true</code> if the schema name exists.
	 */
	public boolean checkSchemaExists(Connection connection, String schemaName) {
		ResultSet resultSet = null;
		boolean exists = false;
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			resultSet = metaData.getSchemas();
			while (resultSet.next()) {
				String schemaName2 = resultSet.
					getString("TABLE_SCHEM");
				// Schemata can be case-sensitive or not (depending on DBMS)
				if (schemaName2.toUpperCase().equals(schemaName)) {
					return true;
				}
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(resultSet);
		}
		return exists;
	}
	
	/**
	 * Returns the definitions of tables, views and other objects of a schema.
	 * 
	 * @param connection Database connection object.
	 * @param schemaName Schema name in capital letters.
	 * @param includePattern The include pattern of table names.
	 * @param excludePattern The exclude pattern of table names.
	 * @param objectTypes The object types (e.g. "TABLE", "VIEW", "SYNONYM", "SEQUENCE").
	 * 
	 * @return Vector with the table definitions ({@link DBTableDef}).<br>
	 *         <br>
	 *         If the schema is not found an empty <code>Vector</code> will be
	 *         returned.<br>
	 *         If an error occurs <code>null</code> will be returned.
	 */
	public Vector extractSchemaObjects(Connection connection, String schemaName, 
			String includePattern, String excludePattern, String[] objectTypes) {
		CommonsCore.logMessage(Level.CONFIG,"Searching for schema " + schemaName);
		Vector result = null;
		ResultSet resultSet = null;
		String catalogName = null;
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			resultSet = metaData.getSchemas();
			while (resultSet.next()) {
				// Schema names are upper-cased before comparing, so the schemaName argument must
				// already be in capital letters or it never matches.
				String schemaName2 = resultSet.getString("TABLE_SCHEM").toUpperCase();
				CommonsCore.logMessage(Level.CONFIG,"Analyzing schema " + schemaName2);
				if (schemaName2.equals(schemaName)) {
					result = new Vector(0);
					try {
						catalogName = resultSet.getString("TABLE_CATALOG").toUpperCase();
					} catch (Exception e) {
						// no action
					}
					break;
				}
			}
			// The schema result set is closed here because resultSet is reused for getTables
			// below; the finally block only closes the second one.
			DBUtils.closeRSAndStatement(resultSet);
			// A missing schema gives an empty Vector, while an exception gives null, so callers
			// can tell "not found" apart from "failed".
			if (result == null) {
				// Schema not found
				return new Vector(0);
			}
			// Uses the catalog reported for the matched schema so that getTables searches the same
			// catalog; it stays null when the driver gives none, which leaves the catalog
			// unrestricted.
			resultSet = metaData.getTables(catalogName,schemaName,null,objectTypes);
			while (resultSet.next()) {
				String tableName = resultSet.getString("TABLE_NAME").toUpperCase();
				String tableSchema = resultSet.getString("TABLE_SCHEM").toUpperCase();
				CommonsCore.logMessage(Level.CONFIG,"Analyzing table " + tableSchema + "." + tableName);
				// getTables matches the schema as a pattern, so rows from other schemas can come
				// back; only rows whose upper-cased schema equals the argument exactly are kept.
				if (!tableSchema.equals(schemaName)) continue;
				if (includePattern != null) {
					if (!StringUtils2.matchesPattern(tableName,includePattern)) {
						continue;
					}
				}
				if (excludePattern != null) {
					if (StringUtils2.matchesPattern(tableName,excludePattern)) {
						continue;
					}
				}
				DBTableDef tableDef = DBTableDef.createFromMetadata(metaData,resultSet);
				if (tableDef != null) {
					result.addElement(tableDef);
				}
			}
		} catch (java.lang.Exception e) {
			// log message
			CommonsCore.logException(e);
			// Results gathered so far are dropped on failure, so a caller never gets back a
			// partial list.
			if (result != null) {
				result.removeAllElements();
				result = null;
			}
		} finally {
			DBUtils.closeRSAndStatement(resultSet);
		}
		//return the table definitions
		return result;
	}
	
	// Session data is shared by every task transaction of this connector and can be null until
	// set.
	public SessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	// ---------- java.sql.Clob ----------
	
	/**
	 * Used only internally!
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateCharacters(ResultSet resultSet, String fieldName, char[] value) throws SQLException {
		// A null array throws NullPointerException from CharArrayReader.
		resultSet.updateClob(fieldName,new BufferedReader(new CharArrayReader(value)));
	}
	
	/**
	 * Used only internally!
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateCharacters(ResultSet resultSet, int fieldIndex, char[] value) throws SQLException {
		resultSet.updateClob(fieldIndex,new BufferedReader(new CharArrayReader(value)));
	}
	
	/**
	 * Used only internally!
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateCharacters(ResultSet resultSet, String fieldName, Reader value) throws SQLException {
		resultSet.updateClob(fieldName,value);
	}
	
	/**
	 * Used only internally!
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @param value The new column value.
	 *
	 * @throws SQLException on error
	 */
	public void updateCharacters(ResultSet resultSet, int fieldIndex, Reader value) throws SQLException {
		resultSet.updateClob(fieldIndex,value);
	}
	
	/**
	 * Used only internally!<br>
	 * Returns the value of the column as a character array.<br>
	 * <b>Please don't use this method for big CLOB fields!</b><br>
	 * Use 
	 * {@link #getCharacters(String, ResultSet)}
	 * instead. It returns a reader and the memory won't be full filled.<br>
	 * If the data value is null, then null is returned.
	 * @param resultSet The result set object.
	 * @param fieldName The column name.
	 * @return The column value, or null if the column has a null value.
	 * 
	 * @throws SQLException on errors
	 */
	public char[] getCharacters(ResultSet resultSet, String fieldName) throws SQLException {
		char[] value = null;
		Clob data = resultSet.getClob(fieldName);
		if (data == null) {
			return null;
		}
		Reader input = data.getCharacterStream();
		try {
			// Same as getBytes: a read failure returns null and is only logged.
			value = FileUtils.readChars(input);
			input.close();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return value;
	}

	/**
	 * Used only internally!<br>
	 * Returns the value of the column as a character array.<br>
	 * <b>Please don't use this method for big CLOB fields!</b><br>
	 * Use 
	 * {@link #getCharacters(int, ResultSet)}
	 * instead. It returns a reader and the memory won't be full filled.<br>
	 * If the data value is null, then null is returned.
	 * @param resultSet The result set object.
	 * @param fieldIndex The column index.
	 * @return The column value, or null if the column has a null value.
	 * 
	 * @throws SQLException on errors
	 */
	public char[] getCharacters(ResultSet resultSet, int fieldIndex) throws SQLException {
		char[] value = null;
		Clob data = resultSet.getClob(fieldIndex);
		if (data == null) {
			return null;
		}
		Reader input = data.getCharacterStream();
		try {
			value = FileUtils.readChars(input);
			input.close();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return value;
	}
	
	/**
	 * Used only internally!<br>
	 * Returns a character stream of the specified CLOB record.
	 * @param columnName Column name.
	 * @param resultSet The result set object.
	 * @return Character stream (or <code>null</code> if empty).
	 */
	public Reader getCharacters(String columnName, ResultSet resultSet) throws SQLException {
		Clob data = resultSet.getClob(columnName);
		if (data == null) {
			return null;
		}
		return data.getCharacterStream();
	}
	
	/**
	 * Used only internally!<br>
	 * Returns a character stream of the specified CLOB record.
	 * @param columnIndex The column index.
	 * @param resultSet The result set object.
	 * @return Character stream (or <code>null</code> if empty).
	 */
	public Reader getCharacters(int columnIndex, ResultSet resultSet) throws SQLException {
		Clob data = resultSet.getClob(columnIndex);
		if (data == null) {
			return null;
		}
		return data.getCharacterStream();
	}

}
