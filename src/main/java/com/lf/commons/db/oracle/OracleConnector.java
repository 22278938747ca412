package com.lf.commons.db.oracle;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.io.IOUtils;

/**
 * Connect to database via Oracle Thin Driver
 */
@SQL(
{
    @SQL.Statement(
		id = "SEQUENCE_CREATE", 
		value = "create sequence %sequence% start with %initval% increment by 1 nocache", 
		method = "executeUpdate",
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequence%,%initval%",
		rvalues = "%BATTMANDATA%.SEQ_TEST,42",
		replace = true),
    @SQL.Statement(id = "SEQUENCE_CHECK", 
		value = "select object_name from all_objects where object_name = '%sequence%' and owner = '%schema%' and object_type = 'SEQUENCE'", 
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequence%,%schema%",
		rvalues = "%BATTMANDATA%.SEQ_TEST,BATTMAN",
		replace = true),
    @SQL.Statement(id = "SEQUENCE_SETVAL", 
		value = "alter sequence %sequence% restart start with %nextval%", 
		method = "executeUpdate",
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequence%,%nextval%",
		rvalues = "%BATTMANDATA%.SEQ_TEST,42",
		replace = true),
    @SQL.Statement(
		id = "SEQUENCE_NEXTVAL", 
		value = "select %sequence%.nextval from DUAL", 
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequence%",
		rvalues = "%BATTMANDATA%.SEQ_TEST",
		replace = true),
    @SQL.Statement(id = "SEQUENCE_CURRVAL", 
		value = "select last_number from all_sequences where sequence_name = '%sequencesimple%' and sequence_owner = '%sequenceowner%'", 
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequencesimple%,%sequenceowner%",
		rvalues = "SEQ_TEST,C##BATTMAN",
		replace = true),
    @SQL.Statement(
		id = "SEQUENCE_DROP", 
		value = "drop sequence %sequence%", 
		method = "executeUpdate",
		dbms = OracleConnector.DATABASE_NAME,
		rpatterns = "%sequence%",
		rvalues = "%BATTMANDATA%.SEQ_TEST",
		replace = true)
})
public class OracleConnector extends DatabaseConnector
{
	////////////////////////////
	// CLASS FIELDS
	////////////////////////////
	public static final String DATABASE_NAME = "Oracle";
	public static final String DATABASE_DESCRIPTION = "Oracle";
	public static final String DRIVER_NAME = "oracle.jdbc.OracleDriver";
	public static final String DRIVER_DISPLAY_NAME = "Oracle Driver";

	// ICONS
	public static final URL ICON_ORACLE;

	// STATIC INITIALIZATION
	static
	{
		try
		{
			// Registration failures are swallowed. isAvailableStatic reports whether the driver is
			// actually present.
			DriverManager.registerDriver((Driver)Class.forName(DRIVER_NAME).newInstance());
		} catch (Exception e) {}

		ICON_ORACLE = OracleConnector.class.getResource("/com/lf/commons/resource/oracle_logo_16.png");
	} // static initialization

	////////////////////////////
	// OBJECT FIELDS
	////////////////////////////
	public boolean isExpressEdition = false;

	////////////////////////////
	// CONSTRUCTORS
	////////////////////////////
	/**
	 * Default constructor, usable only at design time
	 */
	public OracleConnector() throws InstantiationException
	{
        if (!java.beans.Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        } // if
	} // constructor

	/**
	 * Create connector from connection parameters.
	 *
	 * @param params - connection params, MUST define host, port, name, SID, user and password
	 */
	public OracleConnector(Properties params, DatabaseManager manager, String connectionName)
	{
		super(params, manager, connectionName);
		// This sets a JVM-wide system property. Every connection in the process sees it, not just
		// this connector's.
		System.getProperties().setProperty("oracle.jdbc.J2EE13Compliant", "true");

		// PARAM_DB_NAME is required here but is never used to build the URL. SID or service name
		// are what pick the database.
		if (!params.containsKey("PARAM_DB_HOST") || !params.containsKey("PARAM_DB_PORT") ||
			!params.containsKey("PARAM_DB_NAME") || !params.containsKey("PARAM_DB_SID") ||
			!params.containsKey("PARAM_DB_USER") || !params.containsKey("PARAM_DB_USER_PWD"))
		{
			throw new IllegalArgumentException("Database host, port, SID, and default user/password must be specified!");
		} // if

		this.databaseName = DATABASE_NAME;
		this.databaseDescription = DATABASE_DESCRIPTION;
		this.driverName = DRIVER_NAME;
		this.driverDisplayName = DRIVER_DISPLAY_NAME;
		// A SID of "xe" (any case) marks the Express Edition. A missing SID counts as not Express.
		this.isExpressEdition = params.getProperty("PARAM_DB_SID", "").equalsIgnoreCase("xe");
	} // constructor

	////////////////////////////
	// ACCESSORS
	////////////////////////////
	/**
	 *
	 * Gets URL of the database, with password masked
	 * @return URL of the database
	 */
	public String getDisplayURL()
	{
		StringBuffer buf = new StringBuffer(0);
		String connectionURL = getDefaultConnectionURL();
		String substr = StringUtils2.findMatch(connectionURL, "(/.*@)");

		buf.append(connectionURL);
		StringUtils2.maskIn(buf,  substr, "/***@");

		return buf.toString();
	} // getDisplayURL

	/**
	 * Actually create connection
	 */
	public synchronized int connect()
	{
		// Return codes: 0 means connected or already connected, 1 means failure, and 2 means the
		// credentials are missing or wrong.
		if (isConnected())
		{
			return DatabaseConnector.CONNECT_SUCCESS;
		} // if

		try
		{
			// The URL is rebuilt on every connect, so parameter changes take effect on the next
			// attempt.
			this.defaultConnURL = getDefaultConnectionURL();
			String displayURL = getDisplayURL();

			CommonsCore.logMessage(Level.CONFIG, "Connecting to " + displayURL);
			Properties props = createProperties();
			// The same credentials go into the URL and, when a connect-as role is set, into the
			// properties as well. createProperties adds internal_logon only together with user and
			// password.
			defaultConn = getDriver().connect(defaultConnURL, props);

			DatabaseManager.logNewConnection(this, defaultConn, displayURL);
			return DatabaseConnector.CONNECT_SUCCESS;
		} // try
		catch (SQLException se)
		{
			String msg = se.getMessage();
			CommonsCore.logWithPrefix(Level.CONFIG, msg);

			// wrong user name/password (ORA-01017): report missing connection parameters
			if (se.getSQLState() != null && se.getSQLState().equals("72000") && (msg.replaceAll("(ORA[\\-]01017:)", "").length() < msg.length()))
			{
				return DatabaseConnector.CONNECT_AUTH_REQUIRED;
			} // if

			// empty password: report missing connection parameters
			if (getDatabaseUserPassword() != null && !getDatabaseUserPassword().trim().isEmpty())
			{
				CommonsCore.logException(se);
			}
			else
			{
				return DatabaseConnector.CONNECT_AUTH_REQUIRED;
			} // if
		} // catch
		catch (Exception e)
		{
			CommonsCore.logException(e);
			return DatabaseConnector.CONNECT_FAILED;
		} // catch

		return DatabaseConnector.CONNECT_FAILED;
	} // connect

	/**
	 * Create Oracle-specific connection properties
	 *
	 * @return Oracle-specific connection properties
	 */
	protected Properties createProperties()
	{
		Properties result = new Properties();
		String defaultConnectAs = params.getProperty("PARAM_DB_CONNECT_AS");

		// The user, password and role are only put into the properties when a connect-as role is
		// given. Otherwise the credentials come from the URL alone.
		if ((defaultConnectAs != null) && !defaultConnectAs.trim().isEmpty())
		{
			result.put("user", getDatabaseUserName());
			result.put("password", getDatabaseUserPassword());
			result.put("internal_logon", defaultConnectAs);
		} // if

		if (Boolean.parseBoolean(params.getProperty("PARAM_DB_ORACLE_REMARKS", "false")))
		{
			result.put("remarksReporting", "true");
		} // if

		String encryptionAlgo = params.getProperty("PARAM_DB_ENCRYPTION_ALGO", "");

		// Any non-blank algorithm turns on required encryption and required MD5 checksums. The
		// value is wrapped in parentheses as a one-item list, for example "AES256" becomes
		// "(AES256)".
		if (encryptionAlgo != null && !encryptionAlgo.trim().isEmpty())
		{
			result.put("oracle.net.encryption_client", "REQUIRED");
			result.put("oracle.net.encryption_types_client", "(" + encryptionAlgo + ")");
			result.put("oracle.net.crypto_checksum_client", "REQUIRED");
			result.put("oracle.net.crypto_checksum_types_client", "(MD5)");
		} // if

		return result;
	} // createProperties

	/**
	 * Construct default connection URL from user name, password, host, port and SID or service. This method always
	 * prefixes connection URL with jdbc:oracle:thin, settings are compatible only with Oracle Thin driver!
	 *
	 * @return Default connection URL
	 */
	public String getDefaultConnectionURL()
	{
		StringBuilder sb = new StringBuilder(0);

		sb.append("jdbc:oracle:thin:");
        sb.append(params.getProperty("PARAM_DB_USER"));
		sb.append('/');
		sb.append(params.getProperty("PARAM_DB_USER_PWD"));
		sb.append('@');
		sb.append(params.getProperty("PARAM_DB_HOST"));
		sb.append(':');
		sb.append(params.getProperty("PARAM_DB_PORT"));

		String sid = params.getProperty("PARAM_DB_SID");
		String service = params.getProperty("PARAM_DB_SERVICE");

		// The SID takes precedence, using the ":SID" form. The service is used only when the SID
		// is blank, using the "/service" form. When both are blank, the URL ends at the port.
		if (sid != null && !sid.trim().isEmpty())
		{
			sb.append(':');
			sb.append(sid);
		} // if
		else if (service != null && !service.trim().isEmpty())
		{
			sb.append('/');
			sb.append(service);
		} // if

		if (params.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtils2.isBlank(params.getProperty("PARAM_DB_ADDITIONAL_PARAMS")))
		{
			String additionalParams = params.getProperty("PARAM_DB_ADDITIONAL_PARAMS");

			// A leading "?" is added only when missing, so "a=1" and "?a=1" both produce
			// "...?a=1".
			if (!additionalParams.startsWith("?"))
			{
				sb.append("?");
			} // if

			sb.append(additionalParams);
		} // if

		return sb.toString();
	} // getDefaultConnectionURL

	/**
	 * Create new connection with the default connection URL and Oracle-specific properties.
	 *
	 * @return JDBC connection
	 */
	protected Connection createNewConnection() throws SQLException
	{
		// This only adds extra connections after a successful connect(), and it throws instead of
		// connecting on the first call.
		if (!isConnected())
		{
			throw new IllegalStateException("Not connected!");
		} // if

		String defaultConnectionURL = getDefaultConnectionURL();
		String displayURL = getDisplayURL();

		CommonsCore.logMessage(Level.CONFIG, "Connecting to " + displayURL);
		Properties props = createProperties();
		Connection result = getDriver().connect(defaultConnectionURL, props);

		DatabaseManager.logNewConnection(this, result, getDisplayURL());

		return result;
	} // createNewConnection

	////////////////////////////////////////
	// IMPLEMENTING ABSTRACT METHODS
	////////////////////////////////////////
	/**
	 * Obtain name of database user.
	 *
	 * @return Name of database user
	 */
	public String getDatabaseUserName()
	{
		return params.getProperty("PARAM_DB_USER", "");
	} // getDatabaseUserName

	/**
	 * Obtain password of database user.
	 *
	 * @return Password of database user
	 */
	public String getDatabaseUserPassword()
	{
		return params.getProperty("PARAM_DB_USER_PWD", "");
	} // getDatabaseUserPassword

	/**
	 * Return true if sequence for given name already exists in the database
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 * @return true if sequence for given name already exists in the database
	 */
	public boolean checkSequenceExists(String schema, String name)
	{
		// Sequences are named "SEQ_" plus the table name, for example name "ORDERS" becomes
		// "SEQ_ORDERS". Here the schema is only used as the owner filter and is not used as a
		// prefix.
		String sequenceName = "SEQ_" + name;
		boolean result = false;
        
        // A schema the base class maps to the table overrides the caller's schema argument. The
        // same rule applies in the create, next-value, reset and drop methods.
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
		Connection sourceConn = null;
		ResultSet rs = null;
		String sql;

		try
		{
			sourceConn = getConnectionFromPool();
			// The names are placed into the SQL as text, so names with quotes change the
			// statement. Errors are logged and the method returns false.
			sql = CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_CHECK", this).replaceAll("(%sequence%)", sequenceName).replaceAll("(%schema%)", schema);

			try
			{
				rs = DBUtils.executeQuery(sourceConn, sql);
				result = rs.next();
			} // try
			catch (Exception e)
			{
				CommonsCore.logException(e);
			} // catch
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, sourceConn);
		} // finally

		return result;
	} // checkSequenceExists

	/**
	 * Create sequence with given name.
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 * @param initialValue - initial value of the sequence
	 */
	public boolean createSequence(String schema, String name, int initialValue)
	{
		// Sequences start at 1 or more. A lower value is rejected before any database work is
		// done.
		if (initialValue < 1)
		{
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		} // if
        
		String sequenceName = "SEQ_" + name;
        
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
        // A null schema leaves the name unqualified, so it resolves against the connected user's
        // schema.
        if (schema != null)
        {
            sequenceName = schema + getSchemaSeparator() + sequenceName;
        } // if

		Connection conn = null;
		boolean result = false;

		try
		{
			conn = getConnectionFromPool();
			
			// DDL is run with auto-commit on. The connection returns to the pool in that state.
			conn.setAutoCommit(true);

			result = DBUtils.executeUpdate(
						conn,
						CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_CREATE", this).replaceAll("(%sequence%)", sequenceName).replaceAll("(%initval%)", String.valueOf(initialValue)));
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
		finally
		{
			DBUtils.releaseConnectionFromPool(this, conn);
		} // finally

		return result;
	} // createSequence

	/**
	 * Get current value of the given sequence.
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 * @return current value of the given sequence; -1 if sequence is unknown or an error occurs
	 */
	public int getSequenceCurrentValue(String schema, String name)
	{
		String sequenceName = "SEQ_" + name;
        
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
		Connection conn = null;
		ResultSet rs = null;
		String sql;
		int result = -1;

		try
		{
			// The owner is the mapped or given schema, or the login user when both are null. It
			// reads LAST_NUMBER from the dictionary, which can be ahead of the
			// last value actually handed out. The sequences are created with nocache, which keeps
			// LAST_NUMBER equal to the next value.
			sql = CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_CURRVAL", this).replaceAll("(%sequencesimple%)", sequenceName).replaceAll("(%sequenceowner%)", (schema != null) ? schema : getDatabaseUserName());
			conn = this.getConnectionFromPool();
			rs = DBUtils.executeQuery(conn, sql);

			if (rs.next())
			{
				// Returns -1 when no row matches, for example when the sequence lives in another
				// schema.
				result = rs.getInt(1);
			} // if
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, conn);
		} // finally

		return result;
	} // getSequenceCurrentValue

	/**
	 * Get new value of the given sequence.
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 * @return new value of the given sequence; -1 if sequence is unknown or an error occurs
	 */
	public int getSequenceNextValue(String schema, String name)
	{
		String sequenceName = "SEQ_" + name;
		String sql;
        
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
        if (schema != null)
        {
            sequenceName = schema + getSchemaSeparator() + sequenceName;
        } // if

		Connection conn = null;
		ResultSet rs = null;
		int result = -1;

		try
		{
			sql = CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_NEXTVAL", this).replaceAll("(%sequence%)", sequenceName);
			conn = this.getConnectionFromPool();
			rs = DBUtils.executeQuery(conn, sql);
			// If there is no row, getInt throws. That is caught and the method returns -1.
			rs.next();

			// Values above Integer.MAX_VALUE do not fit the int return type.
			result = rs.getInt(1);
		} // try
		catch (Exception se)
		{
			CommonsCore.logException(se);
		} // catch
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, conn);
		} // finally

		return result;
	} // getSequenceNextValue

	/**
	 * Reset sequence with given name.
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 * @param nextValue - new start value of the sequence
	 */
	public boolean resetSequence(String schema, String name, int nextValue)
	{
		if (nextValue < 1)
		{
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		} // if

		String sequenceName = "SEQ_" + name;
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
        if (schema != null)
        {
            sequenceName = schema + getSchemaSeparator() + sequenceName;
        } // if
        
		Connection conn = null;
		ResultSet rs = null;

		boolean result = false;

		try
		{
			conn = getConnectionFromPool();

			conn.setAutoCommit(true);

			// The value becomes the next number issued. It does not need the current value, so no
			// read happens first.
			result = DBUtils.executeUpdate(conn, CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_SETVAL", this).replaceAll("(%sequence%)", sequenceName).replaceAll("(%nextval%)", String.valueOf(nextValue)));
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, conn);
		} // finally

		return result;
	} // resetSequence

	/**
	 * Drop sequence with given name. Does not test if sequence already exists!
	 * Default database sequence name format is SEQ_xxx.
	 *
	 * @param schema
	 * @param name - sequence name
	 */
	public boolean dropSequence(String schema, String name)
	{
		// There is no existence check. A missing sequence makes executeUpdate fail, which is
		// logged and returns false.
		String sequenceName = "SEQ_" + name;
        if (super.getTableSchema(name) != null)
        {
            schema = super.getTableSchema(name);
        } // if
        
        if (schema != null)
        {
            sequenceName = schema + getSchemaSeparator() + sequenceName;
        } // if
        
		Connection conn = null;
		boolean result = false;

		try
		{
			conn = this.getConnectionFromPool();

			conn.setAutoCommit(true);

			result = DBUtils.executeUpdate(
						conn,
						CommonsCore.getSqlStatement(OracleConnector.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)", sequenceName));
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
		finally
		{
			DBUtils.releaseConnectionFromPool(this, conn);
		} // finally

		return result;
	} // dropSequence

	/**
	 * Return icon of the connector.
	 *
	 * @return icon of the connector
	 */
	public ImageIcon getIcon()
	{
		return IconCache.getIcon(String.valueOf(ICON_ORACLE));
	} // getIcon

	/**
	 * Returns true if Change Log feature is supported
	 *
	 * @return true if Change Log feature is supported
	 */
	public boolean isChangeLogFeatureSupported()
	{
		return true;
	} // isChangeLogFeatureSupported

	/**
	 * Update CLOB with character array
	 *
	 * @param resultSet
	 * @param columnName
	 * @param value
	 */
	public void updateCharacters(java.sql.ResultSet resultSet, String columnName, char[] value)
	{
		try
		{
			// A session-duration temporary CLOB is filled and closed before it is attached to the
			// row. It must be closed first so the written content is complete when updateClob
			// runs. The same pattern is used by the other overloads.
			oracle.sql.CLOB clob = oracle.sql.CLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			clob.open(oracle.sql.CLOB.MODE_READWRITE);
			Writer writer = clob.setCharacterStream(1L);
			writer.write(value);
			writer.flush();
			writer.close();
			clob.close();

			resultSet.updateClob(columnName, clob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateCharacters

	/**
	 * Update CLOB with character array
	 *
	 * @param resultSet
	 * @param columnIndex
	 * @param value
	 */
	public void updateCharacters(java.sql.ResultSet resultSet, int columnIndex, char[] value)
	{
		try
		{
			oracle.sql.CLOB clob = oracle.sql.CLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			clob.open(oracle.sql.CLOB.MODE_READWRITE);
			Writer writer = clob.setCharacterStream(1L);
			writer.write(value);
			writer.flush();
			writer.close();
			clob.close();

			resultSet.updateClob(columnIndex, clob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateCharacters

	/**
	 * Update field with character stream
	 *
	 * @param resultSet
	 * @param columnName
	 * @param input
	 */
	public void updateCharacters(java.sql.ResultSet resultSet, String columnName, Reader input)
	{
		try
		{
			oracle.sql.CLOB clob = oracle.sql.CLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			clob.open(oracle.sql.CLOB.MODE_READWRITE);
			Writer writer = clob.setCharacterStream(1L);
			// The Reader is read to its end but is not closed here. The caller owns it.
			IOUtils.copy(input, writer);
			writer.flush();
			writer.close();
			clob.close();

			resultSet.updateClob(columnName, clob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateCharacters

	/**
	 * Update field with character stream
	 *
	 * @param resultSet
	 * @param columnIndex
	 * @param input
	 */
	public void updateCharacters(java.sql.ResultSet resultSet, int columnIndex, Reader input)
	{
		try
		{
			oracle.sql.CLOB clob = oracle.sql.CLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			clob.open(oracle.sql.CLOB.MODE_READWRITE);
			Writer writer = clob.setCharacterStream(1L);
			IOUtils.copy(input, writer);
			writer.flush();
			writer.close();
			clob.close();

			resultSet.updateClob(columnIndex, clob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateCharacters

	/**
	 * Update field with array of bytes
	 *
	 * @param resultSet
	 * @param columnName
	 * @param value
	 */
	public void updateBytes(java.sql.ResultSet resultSet, String columnName, byte[] value)
	{
		try
		{
			oracle.sql.BLOB blob = oracle.sql.BLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.BLOB.DURATION_SESSION);
			blob.open(oracle.sql.BLOB.MODE_READWRITE);
			OutputStream os = blob.setBinaryStream(1L);
			os.write(value);
			os.flush();
			os.close();
			blob.close();

			resultSet.updateBlob(columnName, blob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateBytes

	/**
	 * Update field with array of bytes
	 *
	 * @param resultSet
	 * @param columnIndex
	 * @param value
	 */
	public void updateBytes(java.sql.ResultSet resultSet, int columnIndex, byte[] value)
	{
		try
		{
			oracle.sql.BLOB blob = oracle.sql.BLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.BLOB.DURATION_SESSION);
			blob.open(oracle.sql.BLOB.MODE_READWRITE);
			OutputStream os = blob.setBinaryStream(1L);
			os.write(value);
			os.flush();
			os.close();
			blob.close();

			resultSet.updateBlob(columnIndex, blob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateBytes

	/**
	 * Update field with array of bytes
	 *
	 * @param resultSet
	 * @param columnName
	 * @param in
	 */
	public void updateBytes(java.sql.ResultSet resultSet, String columnName, InputStream in)
	{
		byte[] buf = new byte[1024];

		try
		{
			oracle.sql.BLOB blob = oracle.sql.BLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.BLOB.DURATION_SESSION);
			blob.open(oracle.sql.BLOB.MODE_READWRITE);
			OutputStream os = blob.setBinaryStream(1L);

			int bytesRead = 0;

			// Copies in 1024-byte chunks until end of stream. The InputStream stays open for the
			// caller.
			while ((bytesRead = in.read(buf)) != -1)
			{
				os.write(buf, 0, bytesRead);
			} // while

			os.flush();
			os.close();
			blob.close();

			resultSet.updateBlob(columnName, blob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateBytes

	/**
	 * Update field with array of bytes
	 *
	 * @param resultSet
	 * @param columnIndex
	 * @param in
	 */
	public void updateBytes(java.sql.ResultSet resultSet, int columnIndex, InputStream in)
	{
		byte[] buf = new byte[1024];

		try
		{
			oracle.sql.BLOB blob = oracle.sql.BLOB.createTemporary(resultSet.getStatement().getConnection(), true, oracle.sql.BLOB.DURATION_SESSION);
			blob.open(oracle.sql.BLOB.MODE_READWRITE);
			OutputStream os = blob.setBinaryStream(1L);

			int bytesRead = 0;

			while ((bytesRead = in.read(buf)) != -1)
			{
				os.write(buf, 0, bytesRead);
			} // while

			os.flush();
			os.close();
			blob.close();

			resultSet.updateBlob(columnIndex, blob);
		} // try
		catch (Exception e)
		{
			CommonsCore.logException(e);
		} // catch
	} // updateBytes

	/**
	 * Map SQL type to Java type
	 *
	 * @param columnType
	 * @param typeName
	 * @return mapped Java type, null if not possible
	 */
	public Class mapToJavaType(int columnType, String typeName)
	{
		if (columnType == Types.CHAR)
		{
			return String.class;
		} // if
		else if (columnType == Types.VARCHAR)
		{
			return String.class;
		} // if
		else if (columnType == Types.INTEGER)
		{
			return Integer.class;
		} // if
		else if (columnType == Types.DATE)
		{
			return java.sql.Date.class;
		} // if
		else if (columnType == Types.TIME)
		{
			return java.sql.Time.class;
		} // if
		else if (columnType == Types.TIMESTAMP)
		{
			// The driver reports DATE columns as TIMESTAMP because Oracle DATE holds a time. The
			// type name "DATE" maps them back to java.sql.Date, which drops the time part.
			if ("DATE".equals(typeName))
			{
				return java.sql.Date.class;
			}
			else
			{
				return java.sql.Timestamp.class;
			} // if
		} // if
		else if (columnType == Types.NUMERIC)
		{
			return BigDecimal.class;
		} // if
		else if (columnType == Types.BLOB)
		{
			return byte[].class;
		} // if
		else if (columnType == Types.CLOB)
		{
			return char[].class;
		} // if

		// Null means there is no mapping, for example for Types.DECIMAL or NCLOB.
		return null;
	} // mapToJavaType

	/**
	 * Returns true if given column type identifies binary (BLOB-like) values
	 *
	 * @param columnType
	 * @return true if given column type identifies binary (BLOB-like) values
	 */
	public boolean isBLOB(int columnType)
	{
		return (columnType == java.sql.Types.BLOB);
	} // isBLOB

	/////////////////////////////
	// CLASS METHODS
	/////////////////////////////

	/**
	 * Return database driver definition.
	 *
	 * @return database driver definition
	 */
	public static DatabaseDriverDef getDatabaseDriverDef()
	{
		return new DatabaseDriverDef(OracleConnector.class.getName(), OracleConnector.DATABASE_NAME, IconCache.getIcon(String.valueOf(ICON_ORACLE)), isAvailableStatic());
	} // getDatabaseDriverDef

	/**
	 * Check if Oracle driver class is available
	 *
	 * @return true if Oracle driver class is available, false otherwise
	 */
	public static boolean isAvailableStatic()
	{
		return (DBUtils.findDriver(DRIVER_NAME) !=  null);
	} // isAvailableStatic

	/**
	 * Create default connection parameters.
	 *
	 * @param host
	 * @param port
	 * @param name
	 * @param additionalParams
	 * @param sid
	 * @param service
	 * @param user
	 * @param password
	 * @param connectAs
	 * @param oracleRemarks
	 * @return default connection parameters
	 */
	public static Properties createParams(String host, int port, String name, String additionalParams, String sid, String service, String user, String password, String connectAs, boolean oracleRemarks)
	{
		Properties result = new Properties();

		result.setProperty("PARAM_DB_HOST", host);
		result.setProperty("PARAM_DB_PORT", String.valueOf(port));
		result.setProperty("PARAM_DB_NAME", name);
		// Properties.setProperty throws on null values, so every argument must be non-null. Use
		// empty strings for unused fields.
		result.setProperty("PARAM_DB_ADDITIONAL_PARAMS", additionalParams);
		result.setProperty("PARAM_DB_SID", sid);
		result.setProperty("PARAM_DB_SERVICE", service);
		result.setProperty("PARAM_DB_USER", user);
		result.setProperty("PARAM_DB_USER_PWD", password);
		result.setProperty("PARAM_DB_CONNECT_AS", connectAs);
		result.setProperty("PARAM_DB_ORACLE_REMARKS", String.valueOf(oracleRemarks));

		return result;
	} // createParams

	/**
	 * Inserts row after compensating not-null values
	 * @param rs
	 * @throws java.sql.SQLException
	 */
	public void insertRow(java.sql.ResultSet rs) throws SQLException
	{
        // Not-null columns are compensated before the write, so the insert does not fail on unset
        // mandatory columns.
        DBUtils.compensateNotNull(rs);
        rs.insertRow();
    } // insertRow

    /**
     * Updates row after compensating not-null values
     * @throws java.sql.SQLException
     */
	public void updateRow(java.sql.ResultSet rs) throws SQLException
    {
        DBUtils.compensateNotNull(rs);
        rs.updateRow();
	} // updateRow

	/**
	 * Get name of the sequence object type
	 *
	 * @return name of the sequence object type
	 */
	public String getTypeSequence()
	{
		return "SEQUENCE";
	} // getTypeSequence

	/**
	 * Wrapper for ResultSet.getObject() trapping Oracle ORA-17003 errors
	 * and logging the name of the affected column
	 *
	 * @param columnIndex
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Object getObject(java.sql.ResultSet resultSet, int columnIndex) throws java.sql.SQLException
	{
		try
		{
			return resultSet.getObject(columnIndex);
		} // try
		catch (SQLException se)
		{
			// String.valueOf guards against a null message. The error is always rethrown after the
			// column name is logged.
			if (String.valueOf(se.getMessage()).startsWith("ORA-17003"))
			{
				String uninitializedColumnName = resultSet.getMetaData().getColumnName(columnIndex);
				CommonsCore.logWithPrefix(Level.WARNING, "Please check proper initialization of Oracle column " + uninitializedColumnName);
			} // if

			throw se;
		} // catch
	} // getObject

} // OracleConnector
