/*
 * Opens connections to Microsoft SQL Server through its JDBC driver and manages one sequence per
 * table on that server. The constructor insists on host, port, database, user and password
 * properties, and getDefaultConnectionURL turns them into a semicolon-separated JDBC URL that
 * connect and getNewConnectionNoCheck hand to the driver, while getDisplayURL masks the password
 * for logging. Each sequence method derives the name "SEQ_" plus the table, prefixed by the
 * table's known schema, substitutes it into a statement declared in the @SQL annotation and runs
 * it on a pooled connection released in finally. Apart from argument checks, failures in these
 * methods are logged, not thrown, so callers only see false or -1.
 */
package com.lf.commons.db.sqlserver;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.db.derby.DerbyFunctions;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * Statements are fetched by id through CommonsCore.getSqlStatement; the percent-delimited
 * placeholders are filled by the sequence methods with replaceAll. Sequences are created as INT,
 * matching the getInt reads in the current and next value methods.
 */
@SQL(value = {
	@Statement(id = "SEQUENCE_CREATE", value = "create sequence %sequence% as INT start with %initval% INCREMENT BY 1", dbms = "Microsoft SQL Server", method = "executeUpdate",
				rpatterns = "%sequence%,%initval%",
				rvalues = "%BATTMANDATA%.SEQ_TEST,42",
				replace = true),
	@Statement(id = "SEQUENCE_CHECK", value = "SELECT name FROM sys.objects WHERE object_id = OBJECT_ID(N'%sequence%') AND type = 'SO'", dbms = "Microsoft SQL Server",
				rpatterns = "%sequence%", rvalues = "%BATTMANDATA%.SEQ_TEST", replace = true),
	@Statement(id = "SEQUENCE_CURRVAL", value = "SELECT current_value FROM sys.sequences WHERE object_id = OBJECT_ID(N'%sequence%')", dbms = "Microsoft SQL Server",
				rpatterns = "%sequence%", rvalues = "%BATTMANDATA%.SEQ_TEST", replace = true),
	@Statement(id = "SEQUENCE_NEXTVAL", value = "SELECT NEXT VALUE FOR %sequence%", dbms = "Microsoft SQL Server",
				rpatterns = "%sequence%", rvalues = "%BATTMANDATA%.SEQ_TEST", replace = true),
	@Statement(id = "SEQUENCE_RESTART", value = "ALTER SEQUENCE %sequence% RESTART WITH %nextval%", dbms = "Microsoft SQL Server", method = "executeUpdate",
				rpatterns = "%sequence%,%nextval%",
				rvalues = "%BATTMANDATA%.SEQ_TEST,1",
				replace = true),
	@Statement(id = "SEQUENCE_DROP", value = "DROP sequence %sequence%", dbms = "Microsoft SQL Server", method = "executeUpdate",
				rpatterns = "%sequence%", rvalues = "%BATTMANDATA%.SEQ_TEST", replace = true)
})
public class SQLServerConnector extends DatabaseConnector
{
	// Registers the driver when the class loads; any exception, such as the driver jar being
	// absent, is swallowed so the class still loads, and isAvailableStatic reports whether the
	// driver can be found.
	static
	{
		try
		{
			Class driver = Class.forName(SQLServerConnector.DRIVER_NAME);
			DriverManager.registerDriver((Driver) driver.newInstance());
		}
		catch (Exception ex)
		{
		}
	}

	public final static String DATABASE_NAME = "SQL Server";
	public final static String DATABASE_DESCRIPTION = "Microsoft SQL Server";
	
	public final static String DRIVER_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public final static String DRIVER_DISPLAY_NAME = "Microsoft SQL Server Driver";
	
    public final static URL ICON_SQLSERVER = SQLServerConnector.class.getResource("/com/lf/commons/resource/sqlserver_logo_16.png");
    
	// Throws unless running inside a bean design tool, so runtime code must use the Properties
	// constructor.
	public SQLServerConnector() throws InstantiationException
	{
		// Only usable by bean design tools
		if (!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public SQLServerConnector(final Properties params, DatabaseManager dbm, String connectionName)
	{
		super(params, dbm, connectionName);

		// All five keys must be present, though their values may be empty; the password key is
		// required even though connect later treats an empty password as needing authentication.
		if (!params.containsKey("PARAM_DB_HOST")
				|| !params.containsKey("PARAM_DB_PORT")
				|| !params.containsKey("PARAM_DB_NAME")
				|| !params.containsKey("PARAM_DB_USER")
				|| !params.containsKey("PARAM_DB_USER_PWD"))
		{
			throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");
		}

		databaseName = DATABASE_NAME;
		databaseDescription = DATABASE_DESCRIPTION;
		driverName = DRIVER_NAME;
		driverDisplayName = DRIVER_DISPLAY_NAME;		
	}

	@Override
	public String getDisplayURL()
	{
		// The password is read from properties parsed out of the connection URL, not from params
		// directly.
		String url = getDefaultConnectionURL();
		Properties p = DerbyFunctions.extractJavaDBParams(url);

		StringBuffer result = new StringBuffer(0);
		result.append(url);

		String password = p.getProperty("password");
		if (password != null && !password.isEmpty())
		{
			// mask the password in the displayed URL
			StringUtils2.replace(result, ";password=" + password, ";password=***");
		}

		return result.toString();
	}

	/**
	 * @exception SQLException	When the connection cannot be opened
	 */
	public Connection getNewConnectionNoCheck() throws SQLException
	{
		String url = getDefaultConnectionURL();
		String displayURL = getDisplayURL();
		CommonsCore.logMessage(Level.CONFIG, "Connecting to " + displayURL);
		
		// Properties are left empty because user and password already travel inside the URL
		// string.
		Properties p = new Properties();
		Connection c = getDriver().connect(
				url, 
				p);
		
		DatabaseManager.logNewConnection(
				this, 
				c,
				displayURL);
		
		return c;
	}

	@Override
	public synchronized int connect()
	{
		// Returns at once when a default connection exists; synchronized so two callers cannot
		// both open and overwrite defaultConn.
		if (super.isConnected())
		{
			return DatabaseConnector.CONNECT_SUCCESS;
		}

		try
		{

			// The URL is cached in defaultConnURL before connecting, so it is set even when the
			// connect attempt fails.
			defaultConnURL = getDefaultConnectionURL();
			String displayURL = getDisplayURL();

			CommonsCore.logMessage(Level.CONFIG, "Connecting to " + displayURL);

			Properties p = new Properties();

			defaultConn = getDriver().connect(
					defaultConnURL, 
					p);
			
			DatabaseManager.logNewConnection(
					this, 
					defaultConn, 
					displayURL);

			return DatabaseConnector.CONNECT_SUCCESS;
		}
		catch (SQLException ex)
		{
			CommonsCore.logWithPrefix(Level.CONFIG, ex.getMessage());
			CommonsCore.logWithPrefix(Level.CONFIG, ex.getSQLState());

			// SQLState "S0001" is mapped to an authentication request rather than a failure; the
			// check is null-safe because getSQLState may return null.
			if (ex.getSQLState() != null && ex.getSQLState().equals("S0001"))
			{
				return DatabaseConnector.CONNECT_AUTH_REQUIRED;
			}

			// With no usable password the error is also reported as needing authentication, so the
			// caller can prompt for credentials instead of logging a failure.
			if (getDatabaseUserPassword() == null || getDatabaseUserPassword().trim().isEmpty())
			{
				return DatabaseConnector.CONNECT_AUTH_REQUIRED;
			}

			// Only errors not classed as authentication are logged in full, and they fall through
			// to CONNECT_FAILED like any other exception.
			CommonsCore.logException(ex);
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}

		return DatabaseConnector.CONNECT_FAILED;
	}

	@Override
	public String getDefaultConnectionURL()
	{
		StringBuilder tmp = new StringBuilder(0);

		tmp.append("jdbc:sqlserver://");
		
		if (params.containsKey("PARAM_DB_HOST"))
		{
			tmp.append(params.getProperty("PARAM_DB_HOST"));
			if (params.containsKey("PARAM_DB_PORT"))
			{
				tmp.append(":" + params.getProperty("PARAM_DB_PORT") + ";");
			}
		}
		
		tmp.append("databaseName=" + params.getProperty("PARAM_DB_NAME") + ";");
		tmp.append("user=" + params.getProperty("PARAM_DB_USER") + ";");
		if (params.containsKey("PARAM_DB_USER_PWD"))
		{
			tmp.append("password=" + params.getProperty("PARAM_DB_USER_PWD") + ";");
		}
		
		if (params.containsKey("PARAM_DB_ADDITIONAL_PARAMS"))
		{
			// Empty or null extra parameters are skipped; otherwise a leading semicolon is ensured
			// before they are appended.
			if (!StringUtils2.isNullOrEmpty(params.getProperty("PARAM_DB_ADDITIONAL_PARAMS")))
			{
				String additionalParams = params.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
				if (!additionalParams.startsWith(";"))
				{
					tmp.append(";");
				}
				tmp.append(additionalParams);
			}
		}

		return tmp.toString();
	}

	@Override
	public String getDatabaseUserName()
	{
		// Missing keys yield an empty string rather than null, which lets connect call trim()
		// without a null check on this value.
		String user = params.getProperty("PARAM_DB_USER", "");

		return user;
	}

	@Override
	public String getDatabaseUserPassword()
	{
		String password = params.getProperty("PARAM_DB_USER_PWD", "");

		return password;
	}
	
	@Override
	public boolean checkSequenceExists(String schema, String tableName)
	{
		// The schema registered for the table replaces the caller's schema argument. For table
		// "ORDERS" with schema "dbo" and a "." separator the name is "dbo.SEQ_ORDERS"; with no
		// schema at all it stays "SEQ_ORDERS".
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		Connection connection = null;
		ResultSet rs = null;
		boolean result = false;
		try
		{
			connection = getConnectionFromPool();
			// replaceAll treats its replacement as a regex replacement string, so a "$" or "\" in
			// a sequence name would be interpreted rather than copied.
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_CHECK", this).
					replaceAll("(%sequence%)", sequenceName);
			try
			{
				rs = DBUtils.executeQuery(connection, sqlm);

				// Any returned row means sys.objects holds a sequence object ('SO') under that
				// name.
				result = rs.next();
			}
			catch (Exception ex2)
			{
				CommonsCore.logException(ex2);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, connection);
		}

		return result;
	}
	
	@Override
	public boolean createSequence(String schema, String tableName, int initval)
	{
		if (initval < 1)
		{
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		}
		
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}
		
		Connection connection = null;		
		boolean result = false;
		try
		{	
			connection = getConnectionFromPool();
			
			// Autocommit is switched on so the CREATE SEQUENCE takes effect without an explicit
			// commit on the pooled connection.
			connection.setAutoCommit(true);
			
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_CREATE", this).
					replaceAll("(%sequence%)", sequenceName).
					replaceAll("(%initval%)", String.valueOf(initval));
			
			// The result is whatever DBUtils.executeUpdate reports; any exception leaves it false.
			result = DBUtils.executeUpdate(connection, sqlm);
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.releaseConnectionFromPool(this, connection);
		}
		
		return result;
	}
	
	@Override
	public int getSequenceCurrentValue(String schema, String tableName)
	{
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		Connection connection = null;
		ResultSet rs = null;
		// Stays -1 when the sequence has no row or the query fails, which callers can tell apart
		// from real values because creation and restart require values of at least 1.
		int result = -1;
		try
		{
			connection = getConnectionFromPool();
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_CURRVAL", this).
					replaceAll("(%sequence%)", sequenceName);
			try
			{
				rs = DBUtils.executeQuery(connection, sqlm);

				if (rs.next())
				{
					result = rs.getInt(1);					
				}
			}
			catch (Exception ex2)
			{
				CommonsCore.logException(ex2);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, connection);
		}

		return result;
	}
	
	@Override
	public int getSequenceNextValue(String schema, String tableName)
	{
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		Connection connection = null;
		ResultSet rs = null;
		int result = -1;
		try
		{
			connection = getConnectionFromPool();
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_NEXTVAL", this).
					replaceAll("(%sequence%)", sequenceName);
			try
			{
				// NEXT VALUE FOR advances the sequence, so every call consumes a number even if
				// the caller discards it.
				rs = DBUtils.executeQuery(connection, sqlm);

				if (rs.next())
				{
					result = rs.getInt(1);					
				}
			}
			catch (Exception ex2)
			{
				CommonsCore.logException(ex2);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, connection);
		}

		return result;
	}
	
	@Override
	public boolean resetSequence(String schema, String tableName, int nextval)
	{
		// Rejects values below 1 before any connection is taken; the message names initval though
		// the argument is nextval.
		if (nextval < 1)
		{
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		}
		
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}
		
		Connection connection = null;
		ResultSet rs = null;		
		boolean result = false;
		try
		{	
			connection = getConnectionFromPool();
			// After a restart with nextval 5, the next call to getSequenceNextValue returns 5.
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_RESTART", this).
					replaceAll("(%sequence%)", sequenceName).
					replaceAll("(%nextval%)", String.valueOf(nextval));
			try
			{
				result = DBUtils.executeUpdate(connection, sqlm);
			}
			catch (Exception ex2)
			{
				CommonsCore.logException(ex2);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, connection);
		}
		
		return result;
	}
	
	@Override
	public boolean dropSequence(String schema, String tableName)
	{
		String sequenceName = "SEQ_" + tableName;

		if (super.getTableSchema(tableName) != null)
		{
			schema = super.getTableSchema(tableName);
		}

		if (schema != null)
		{
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		Connection connection = null;
		ResultSet rs = null;
		boolean result = false;
		try
		{
			connection = getConnectionFromPool();
			String sqlm = 
					CommonsCore.getSqlStatement(SQLServerConnector.class, "SEQUENCE_DROP", this).
					replaceAll("(%sequence%)", sequenceName);
			try
			{
				result = DBUtils.executeUpdate(connection, sqlm);
			}
			catch (Exception ex2)
			{
				CommonsCore.logException(ex2);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(this, connection);
		}

		return result;
	}
	
	@Override
	public ImageIcon getIcon()
	{
		// Icons are cached by the string form of the resource URL, the same key
		// getDatabaseDriverDef uses.
		return IconCache.getIcon(String.valueOf(ICON_SQLSERVER));
	}
	
	@Override
	public boolean isChangeLogFeatureSupported()
	{
		// Reports that the change-log feature is not available for this connector.
		return false;
	}
	
	// Builds the entry describing this connector for driver selection, including whether the
	// driver class can be found.
	public static DatabaseDriverDef getDatabaseDriverDef()
	{
		return new DatabaseDriverDef(
				SQLServerConnector.class.getName(), 
				DATABASE_NAME,
				IconCache.getIcon(String.valueOf(ICON_SQLSERVER)), 
				isAvailableStatic());
	}
	
	public static boolean isAvailableStatic()
	{
		return DBUtils.findDriver(SQLServerConnector.DRIVER_NAME) != null;
	}
	
	// Produces exactly the keys the constructor checks. Properties.setProperty throws
	// NullPointerException on a null value, so every string argument, including paramsExtra, must
	// be non-null.
	public static Properties createParams(
			String host,
			int port,
			String dbName,
			String paramsExtra,
			String user,
			String pass)
	{
		Properties result = new Properties();
		result.setProperty("PARAM_DB_HOST", 			host);	
		result.setProperty("PARAM_DB_PORT", 			String.valueOf(port));		
		result.setProperty("PARAM_DB_NAME", 			dbName);
		result.setProperty("PARAM_DB_ADDITIONAL_PARAMS", paramsExtra);
		result.setProperty("PARAM_DB_USER", 			user);
		result.setProperty("PARAM_DB_USER_PWD", 		pass);
		
		return result;
	}
	

	// Maps by JDBC type code alone; databaseTypeName is not consulted. LONGVARCHAR maps to char[]
	// while CHAR and VARCHAR map to String, and any type not listed returns null, so callers must
	// handle null.
	@Override
	public Class mapToJavaType(int dataType, String databaseTypeName) 
	{
		if (dataType == Types.CHAR) 
		{
			return String.class;
		}
		
		if (dataType == Types.VARCHAR) 
		{
			return String.class;			
		}	
		
		if (dataType == Types.INTEGER) 
		{
			return Integer.class;
		}		
		
		if (dataType == Types.DATE) 
		{
			return java.sql.Date.class;
		}
		
		if (dataType == Types.TIME) 
		{
			return java.sql.Time.class;
		}
		
		if (dataType == Types.TIMESTAMP) 
		{
			return java.sql.Timestamp.class;
		}
		
		if (dataType == Types.NUMERIC) 
		{
			return BigDecimal.class;
		}
		
		if (dataType == Types.VARBINARY) 
		{
			return byte[].class;
		}
		
		if (dataType == Types.LONGVARBINARY) 
		{
			return byte[].class;
		}
		
		if (dataType == Types.LONGVARCHAR) 
		{
			return char[].class;
		}
		
		return null;
	}
}
