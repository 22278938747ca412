/*
 * Connects to PostgreSQL through the JDBC driver registered at class load, building a
 * jdbc:postgresql URL from the connection properties, and supplies the sequence, schema, binary
 * and character-column operations that DatabaseConnector expects. Each sequence method follows one
 * path: prefix the name with "seq_", let the base class's table-schema mapping replace the schema
 * argument, qualify and lower-case the name, fill it into a statement looked up by id from the
 * @SQL annotation, and run it on a pooled connection that is released in finally. Errors in these
 * methods are logged and turned into false or -1 rather than thrown. Only the schema methods work
 * on a connection the caller supplies and keeps.
 */
package com.lf.commons.db.postgresql;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.ui.IconCache;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.FieldAccessor;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * Connector class providing access to PostgreSQL databases. Uses
 * {@link org.postgresql.Driver}.
 */
@SQL(
{
    // Each statement is fetched by its id through CommonsCore.getSqlStatement, and the methods
    // below fill its %...% placeholders with replaceAll; rpatterns lists the placeholders in a
    // text and rvalues gives one value for each, in the same comma-separated order.
    // SEQUENCE_NEXTVAL declares CONCUR_UPDATABLE, which getSequenceNextValue also passes when it
    // runs the query.
    @SQL.Statement(id = "SEQUENCE_CREATE", dbms = "PostgreSQL", value = "create sequence %sequence% start %initval%", method = "executeUpdate", rpatterns =
    "%sequence%,%initval%", rvalues =
    "%BATTMANDATA%.SEQ_TEST,42", replace = true),
    @SQL.Statement(id = "SCHEMA_CHECK", dbms = "PostgreSQL", value = "select nspname from pg_catalog.pg_namespace where nspname = '%schema%'", rpatterns =
    "%schema%", rvalues =
    "battman"),
    @SQL.Statement(id = "SEQUENCE_CHECK", dbms = "PostgreSQL", value =
    "select sequence_name from information_schema.sequences where sequence_name = '%sequence%' and sequence_schema = '%schema%'", rpatterns =
    "%sequence%,%schema%", rvalues =
    "%BATTMANDATA%.SEQ_TEST,BATTMAN", replace = true),
    @SQL.Statement(id = "SEQUENCE_SETVAL", dbms = "PostgreSQL", value = "alter sequence %sequence% restart with %nextval%", method = "executeUpdate", rpatterns =
    "%sequence%,%nextval%", rvalues =
    "%BATTMANDATA%.SEQ_TEST,42", replace = true),
    @SQL.Statement(id = "SEQUENCE_NEXTVAL", dbms = "PostgreSQL", concurrency = "CONCUR_UPDATABLE", value = "select coalesce(nextval('%sequence%'),0)", rpatterns =
    "%sequence%", rvalues =
    "%BATTMANDATA%.SEQ_TEST", replace = true),
    @SQL.Statement(id = "SEQUENCE_CURRVAL", dbms = "PostgreSQL", value = "select last_value, is_called from %sequence%", rpatterns =
    "%sequence%", rvalues =
    "%BATTMANDATA%.SEQ_TEST", replace = true),
    @SQL.Statement(id = "SEQUENCE_DROP", dbms = "PostgreSQL", value = "drop sequence %sequence%", method = "executeUpdate", rpatterns =
    "%sequence%", rvalues =
    "%BATTMANDATA%.SEQ_TEST", replace = true)
})
public class PostgreSQLConnector extends DatabaseConnector
{

    /**
     * database name / id
     */
    public static final String DATABASE_NAME = "PostgreSQL";

    /**
     * database description
     */
    public static final String DATABASE_DESCRIPTION = DATABASE_NAME;

    /**
     * JDBC driver class
     */
    public static final String DRIVER_NAME = "org.postgresql.Driver";

    /**
     * driver display name (descriptive name)
     */
    public static final String DRIVER_DISPLAY_NAME = "PostgreSQL Driver";

    /**
     * icon for representing database
     */
    public static final URL ICON_POSTGRESQL;

    // Registers the driver once per class load; any failure is swallowed so the class still loads
    // without the driver on the classpath, and isAvailableStatic reports that case separately.
    static
    {
        try
        {
            DriverManager.registerDriver((Driver) Class.forName("org.postgresql.Driver").newInstance());
        }
        catch (Exception e)
        {
        }

        // getResource yields null if the image is absent; getIcon and getDatabaseDriverDef then
        // pass the string "null" to IconCache.
        ICON_POSTGRESQL = PostgreSQLConnector.class.getResource("/com/lf/commons/resource/postgresql_logo_16.png");
    }

    /**
     * Default non-argument constructor. Disallowed!
     */
    public PostgreSQLConnector() throws InstantiationException
    {
        // A GUI builder at design time may create the bean this way; at run time the constructor
        // throws, so connection parameters must come through the other constructor.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Create a new connector using the specified connection parameters.
     * 
     * @param params
     *            connection parameters
     * @param dbManager
     *            database manager
     * @param schemaSeparator
     *            default schema separator (for configuring fully qualified
     *            schema entities)
     */
    public PostgreSQLConnector(Properties params, DatabaseManager dbManager, String schemaSeparator)
    {
        super(params, dbManager, schemaSeparator);
        // All five keys must be present, though their values may be empty;
        // PARAM_DB_ADDITIONAL_PARAMS is optional and is only read when the URL is built.
        if (!params.containsKey("PARAM_DB_HOST") || !params.containsKey("PARAM_DB_PORT") || !params.containsKey("PARAM_DB_NAME") || !params.containsKey("PARAM_DB_USER")
            || !params.containsKey("PARAM_DB_USER_PWD"))
        {
            throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");
        }
        // These inherited descriptive fields are set only after validation, so a rejected
        // parameter set never gets past this point.
        databaseName = DATABASE_NAME;
        databaseDescription = DATABASE_DESCRIPTION;
        driverName = DRIVER_NAME;
        driverDisplayName = DRIVER_DISPLAY_NAME;
    }

    @Override
    public String getDisplayURL()
    {
        String url = getDefaultConnectionURL();
        Properties props = DBUtils.extractURLParams(url);
        StringBuffer buf = new StringBuffer(0);
        buf.append(url);

        String pwd = props.getProperty("password");
        if (pwd != null && !pwd.isEmpty())
            StringUtils2.replaceText(buf, "password=" + pwd, "password=***");

        return buf.toString();
    }

    // The loginName string is handed to Driver.connect as its URL with empty Properties, so it
    // must be a complete jdbc:postgresql URL; the new connection is not stored in defaultConn and
    // belongs to the caller, while the logged URL is the masked default one.
    public Connection getNewConnectionNoCheck(String loginName) throws SQLException
    {
        String msg = getDisplayURL();
        CommonsCore.logMessage(Level.CONFIG, "Connecting to " + msg);
        Connection con = getDriver().connect(loginName, new Properties());
        DatabaseManager.logNewConnection(this, con, getDisplayURL());
        return con;
    }

    @Override
    public synchronized int connect()
    {
        // Synchronized and idempotent: an existing default connection is kept and reported as
        // success without reconnecting.
        if (isConnected())
        {
            return DatabaseConnector.CONNECT_SUCCESS;
        }
        try
        {
            // User and password travel in the URL query string, which is why the driver receives
            // empty Properties.
            defaultConnURL = getDefaultConnectionURL();
            String msg = getDisplayURL();
            CommonsCore.logMessage(Level.CONFIG, "Connecting to " + msg);
            defaultConn = getDriver().connect(defaultConnURL, new Properties());
            // Logs the masked URL, not defaultConnURL, so the password stays out of the connection
            // log.
            DatabaseManager.logNewConnection(this, defaultConn, msg);
        }
        catch (SQLException e)
        {
            // test for bad password
            String emsg = e.getMessage();
            String sq = e.getSQLState();
            // replaceAll deletes every case-sensitive match, so a shorter message means it
            // contained "authentication failed" or "user name". Example: "password authentication
            // failed for user x" loses 21 characters and yields CONNECT_AUTH_REQUIRED; SQL state
            // 08004 does the same without looking at the text.
            if ((sq != null && sq.equals("08004")) || emsg.replaceAll("(authentication[ ]failed|user[ ]name)", "").length() < emsg.length())
            {
                return DatabaseConnector.CONNECT_AUTH_REQUIRED;
            }
            else if (getDatabaseUserPassword() == null || getDatabaseUserPassword().trim().isEmpty())
            {
                return DatabaseConnector.CONNECT_AUTH_REQUIRED;
            }
            else
                CommonsCore.logException(e);
            // Any other SQL failure has been logged by the else branch above before CONNECT_FAILED
            // is returned.
            return DatabaseConnector.CONNECT_FAILED;
        }
        catch (Exception e)
        {
            // Catches non-SQL failures, for example from getDriver, which never count as an
            // authentication problem.
            CommonsCore.logException(e);
            return DatabaseConnector.CONNECT_FAILED;
        }
        return DatabaseConnector.CONNECT_SUCCESS;
    }

    @Override
    public String getDefaultConnectionURL()
    {
        StringBuilder buf = new StringBuilder(0);
        buf.append("jdbc:postgresql://");
        if (params.containsKey("PARAM_DB_HOST"))
        {
            buf.append(params.getProperty("PARAM_DB_HOST"));
            // The port is only appended after a host, so a port without a host is ignored.
            if (params.containsKey("PARAM_DB_PORT"))
                buf.append(":" + params.getProperty("PARAM_DB_PORT"));
        }
        buf.append("/" + params.getProperty("PARAM_DB_NAME"));
        buf.append("?user=" + params.getProperty("PARAM_DB_USER"));
        if (params.containsKey("PARAM_DB_USER_PWD"))
            buf.append("&password=" + params.getProperty("PARAM_DB_USER_PWD"));

        // Blank extra parameters are skipped; a leading "&" is not doubled, so "&ssl=true" and
        // "ssl=true" give the same URL.
        if (params.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtils2.isBlank(params.getProperty("PARAM_DB_ADDITIONAL_PARAMS")))
        {
            String suffix = params.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
            if (!suffix.startsWith("&"))
                buf.append("&");
            buf.append(suffix);
        }

        return buf.toString();
    }

    @Override
    public String getDatabaseUserName()
    {
        // Returns an empty string, never null, when the key is absent.
        return params.getProperty("PARAM_DB_USER", "");
    }

    @Override
    public String getDatabaseUserPassword()
    {
        // Returns an empty string, never null, when the key is absent.
        return params.getProperty("PARAM_DB_USER_PWD", "");
    }

    @Override
    public boolean checkSequenceExists(String schema, String seqName)
    {
        // The schema is not put into the name here, because SEQUENCE_CHECK takes schema and name
        // as separate filters on information_schema.sequences.
        String sequence = "seq_" + seqName;
        // A schema mapped for the upper-cased sequence name takes precedence over the schema
        // argument; this override is repeated in every sequence method.
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        boolean result = false;
        java.sql.Connection conn = null;
        java.sql.ResultSet rs = null;

        try
        {
            conn = getConnectionFromPool();
            // Both values are lower-cased because PostgreSQL folds unquoted identifiers to lower
            // case. Example: seqName "Orders" and schema "APP" search for sequence_name
            // 'seq_orders' in schema 'app'. replaceAll treats "$" and "\" in the replacement text
            // specially.
            rs = DBUtils.executeQuery(conn, CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_CHECK", this).replaceAll("(%sequence%)", sequence.toLowerCase())
                .replaceAll("(%schema%)", schema.toLowerCase()));
            // Any returned row means the sequence exists; a failure is logged and leaves false.
            result = rs.next();
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.closeRSAndStatement(rs);
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public boolean createSequence(String schema, String seqName, int initval)
    {
        // This check throws before any connection is taken, unlike the logged failures further
        // down.
        if (initval < 1)
        {
            throw new IllegalArgumentException("Parameter initval must be >= 1");
        }
        String sequence = "seq_" + seqName;
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        // With no schema the name stays unqualified and PostgreSQL resolves it through the search
        // path.
        if (schema != null)
            sequence = schema + this.getSchemaSeparator() + sequence;
        boolean result = false;
        java.sql.Connection conn = null;

        try
        {
            conn = getConnectionFromPool();
            // Autocommit makes the DDL take effect without a commit call, and the connection goes
            // back to the pool in that mode.
            conn.setAutoCommit(true);
            result = DBUtils.executeUpdate(conn, CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_CREATE", this).replaceAll("(%sequence%)", sequence.toLowerCase())
                .replaceAll("(%initval%)", String.valueOf(initval)));
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public int getSequenceCurrentValue(String schema, String seqName)
    {
        String sequence = "seq_" + seqName;
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        if (schema != null)
            sequence = schema + this.getSchemaSeparator() + sequence;
        int result = -1;
        ResultSet rs = null;
        java.sql.Connection conn = null;

        try
        {
            // Reading the sequence relation does not advance it; is_called is selected but not
            // consulted, so before the first nextval this returns the start value, which has not
            // yet been handed out.
            String stm = CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_CURRVAL", this).replaceAll("(%sequence%)", sequence.toLowerCase());
            conn = getConnectionFromPool();
            rs = DBUtils.executeQuery(conn, stm);
            // If no row comes back, getInt throws, the exception is logged and -1 is returned.
            rs.next();
            result = rs.getInt("last_value");
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.closeRSAndStatement(rs);
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public int getSequenceNextValue(String schema, String seqName)
    {
        String sequence = "seq_" + seqName;
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        if (schema != null)
            sequence = schema + this.getSchemaSeparator() + sequence;
        int result = -1;
        ResultSet rs = null;
        java.sql.Connection conn = null;

        try
        {
            // nextval advances the sequence and is not undone by a rollback, so each call uses up
            // a value even if the caller discards it; coalesce turns a null result into 0.
            String stm = CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_NEXTVAL", this).replaceAll("(%sequence%)", sequence.toLowerCase());
            conn = getConnectionFromPool();
            // Autocommit is set so the advance is committed at once on this pooled connection.
            conn.setAutoCommit(true);
            // The updatable concurrency matches the concurrency declared for SEQUENCE_NEXTVAL in
            // the annotation.
            rs = DBUtils.executeQuery(conn, stm, ResultSet.CONCUR_UPDATABLE);
            rs.next();
            result = rs.getInt(1);
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.closeRSAndStatement(rs);
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public boolean resetSequence(String schema, String seqName, int val)
    {
        // The error message says initval although the parameter is val; both methods demand a
        // value of at least 1.
        if (val < 1)
        {
            throw new IllegalArgumentException("Parameter initval must be >= 1");
        }
        String sequence = "seq_" + seqName;
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        if (schema != null)
            sequence = schema + this.getSchemaSeparator() + sequence;
        java.sql.Connection conn = null;
        boolean result = false;
        ResultSet rs = null;

        try
        {
            // RESTART WITH sets the value the next nextval returns. Example: resetting to 100
            // makes the next getSequenceNextValue call return 100.
            String stm = CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_SETVAL", this).replaceAll("(%sequence%)", sequence.toLowerCase()).replaceAll("(%nextval%)",
                String.valueOf(val));
            conn = getConnectionFromPool();
            DBUtils.executeUpdate(conn, stm);
            // Success means only that no exception was raised; the result of executeUpdate is not
            // checked.
            result = true;
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.closeRSAndStatement(rs);
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public boolean dropSequence(String schema, String seqName)
    {
        String sequence = "seq_" + seqName;
        if (super.getTableSchema(seqName.toUpperCase()) != null)
            schema = super.getTableSchema(seqName.toUpperCase());
        if (schema != null)
            sequence = schema + this.getSchemaSeparator() + sequence;
        boolean result = false;
        java.sql.Connection conn = null;

        try
        {
            conn = getConnectionFromPool();
            conn.setAutoCommit(true);
            // DROP fails if the sequence is absent, which is logged and gives false.
            result = DBUtils.executeUpdate(conn, CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)", sequence.toLowerCase()));
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.releaseConnectionFromPool(this, conn);
        }

        return result;
    }

    @Override
    public ImageIcon getIcon()
    {
        // Icons are cached under the string form of the resource URL.
        return IconCache.getIcon(String.valueOf(ICON_POSTGRESQL));
    }

    @Override
    public boolean isChangeLogFeatureSupported()
    {
        return true;
    }

    @Override
    public void updateBytes(ResultSet resultSet, String column, byte[] bytes) throws SQLException
    {
        // Binary columns are written directly; no driver-specific large-object handling is needed
        // here.
        resultSet.updateBytes(column, bytes);
    }

    @Override
    public void updateBytes(ResultSet resultSet, int column, byte[] bytes) throws SQLException
    {
        resultSet.updateBytes(column, bytes);
    }

    @Override
    public void updateBytes(ResultSet resultSet, String column, InputStream stream) throws SQLException
    {
        byte[] bytes = null;
        // A failed stream read fails the update and leaves the column as it was; any other error
        // is logged and a null array is written, which sets the column to null.
        try
        {
            bytes = FileUtils.readAllBytes(stream);
        }
        catch (IOException e)
        {
            throw new SQLException(e);
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        resultSet.updateBytes(column, bytes);
    }

    @Override
    public void updateBytes(ResultSet resultSet, int column, InputStream stream) throws SQLException
    {
        // A failed stream read fails the update and leaves the column as it was; any other error
        // is logged and a null array is written, which sets the column to null.
        byte[] bytes = null;
        try
        {
            bytes = FileUtils.readAllBytes(stream);
        }
        catch (IOException e)
        {
            throw new SQLException(e);
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        resultSet.updateBytes(column, bytes);
    }

    @Override
    public byte[] getBytes(ResultSet resultSet, String column) throws SQLException
    {
        // JDBC returns null for an SQL NULL value.
        return resultSet.getBytes(column);
    }

    @Override
    public byte[] getBytes(ResultSet resultSet, int column) throws SQLException
    {
        return resultSet.getBytes(column);
    }

    @Override
    public InputStream getBytes(String column, ResultSet resultSet) throws SQLException
    {
        byte[] bytes = resultSet.getBytes(column);
        // A null column value returns null.
        return bytes != null ? new ByteArrayInputStream(bytes) : null;
    }

    @Override
    public InputStream getBytes(int column, ResultSet resultSet) throws SQLException
    {
        byte[] bytes = resultSet.getBytes(column);
        // A null column value returns null.
        return bytes != null ? new ByteArrayInputStream(bytes) : null;
    }

    @Override
    public Class mapToJavaType(int sqlType, String sqlName)
    {
        // The SQL type name is ignored; any type not listed, such as BIGINT, BOOLEAN or VARBINARY,
        // maps to null, which callers must handle.
        if (sqlType == Types.VARCHAR)
        {
            return String.class;
        }
        else if (sqlType == Types.CHAR)
        {
            return String.class;
        }
        else if (sqlType == Types.INTEGER)
        {
            return Integer.class;
        }
        else if (sqlType == Types.DATE)
        {
            return java.sql.Date.class;
        }
        else if (sqlType == Types.TIME)
        {
            return java.sql.Time.class;
        }
        else if (sqlType == Types.TIMESTAMP)
        {
            return java.sql.Timestamp.class;
        }
        else if (sqlType == Types.NUMERIC)
        {
            return java.math.BigDecimal.class;
        }
        else if (sqlType == Types.BINARY)
        {
            return byte[].class;
        }
        else if (sqlType == Types.LONGVARCHAR)
        {
            // LONGVARCHAR maps to char[] to match getCharacters and updateCharacters, which store
            // such columns as plain strings.
            return char[].class;
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean isBLOB(int sqlType)
    {
        // Only BINARY counts as a BLOB, matching the byte[] mapping above; VARBINARY and
        // LONGVARBINARY do not.
        return sqlType == Types.BINARY;
    }

    public static DatabaseDriverDef getDatabaseDriverDef()
    {
        // Availability is checked on each call, so the definition reflects whether the driver can
        // be loaded at that moment.
        return new DatabaseDriverDef(PostgreSQLConnector.class.getName(), PostgreSQLConnector.DATABASE_NAME, IconCache.getIcon(String.valueOf(ICON_POSTGRESQL)),
            isAvailableStatic());
    }

    /**
     * Returns true, if the database driver can be loaded from the classpath.
     * 
     * @return true, if driver can be loaded
     */
    public static boolean isAvailableStatic()
    {
        return DBUtils.findDriver(DRIVER_NAME) != null;
    }

    /**
     * Create a new set of parameters used to establish the database connection
     * (see {@link com.lf.commons.db.DatabaseConnector}) .
     * 
     * @param host
     *            host
     * @param port
     *            port
     * @param dbname
     *            database name
     * @param addUrlParams
     *            additional URL parameters (may be blank)
     * @param user
     *            default user name
     * @param pwd
     *            default user password
     * @return parameter properties object with all properties set
     */
    public static Properties createParams(String host, int port, String dbname, String addUrlParams, String user, String pwd)
    {
        // Properties.setProperty throws NullPointerException on a null value, so every argument
        // must be non-null; pass an empty string for no extra URL parameters.
        Properties result = new Properties();
        result.setProperty("PARAM_DB_HOST", host);
        result.setProperty("PARAM_DB_PORT", String.valueOf(port));
        result.setProperty("PARAM_DB_NAME", dbname);
        result.setProperty("PARAM_DB_ADDITIONAL_PARAMS", addUrlParams);
        result.setProperty("PARAM_DB_USER", user);
        result.setProperty("PARAM_DB_USER_PWD", pwd);
        return result;
    }

    @Override
    public String getTypeSequence()
    {
        return "SEQUENCE";
    }

    @Override
    public boolean checkSchemaExists(java.sql.Connection conn, String schema)
    {

        // Works on the caller's connection and never releases it; the caller keeps ownership.
        ResultSet rs = null;
        String stm;
        boolean result = false;
        try
        {
            // The outer try catches failures before the query, such as a null schema or a failed
            // statement lookup; the inner one catches query errors, and both leave false.
            stm = CommonsCore.getSqlStatement(PostgreSQLConnector.class, "SCHEMA_CHECK", this).replaceAll("(%schema%)", schema.toLowerCase());

            try
            {
                rs = DBUtils.executeQuery(conn, stm);
                result = rs.next();
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        finally
        {
            DBUtils.closeRSAndStatement(rs);
        }

        return result;
    }

    @Override
    public Vector extractSchemaObjects(java.sql.Connection conn, String schema, String includePatterns, String excludePatterns, String[] types)
    {

        Vector dbTableDefs = null;
        ResultSet rsTables = null;
        try
        {
            String catalog = null;
            DatabaseMetaData meta = conn.getMetaData();
            rsTables = meta.getSchemas();
            while (rsTables.next())
            {
                // Schema names are upper-cased before comparing, so the schema argument must be
                // given in upper case. Example: the database schema "app" matches only "APP".
                String sch = rsTables.getString("TABLE_SCHEM").toUpperCase();
                CommonsCore.logMessage(Level.CONFIG, "Analyzing schema " + sch);

                if (sch.equals(schema))
                {

                    dbTableDefs = new Vector(0);
                    try
                    {
                        // TABLE_CATALOG is read in its own try; if it fails, catalog stays null,
                        // which tells getTables not to filter by catalog.
                        catalog = rsTables.getString("TABLE_CATALOG");
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                }

            }
            // The first result set is closed here because the variable is reused below; finally
            // only closes the second.
            DBUtils.closeRSAndStatement(rsTables);

            if (dbTableDefs == null)
            {
                // An unknown schema gives an empty vector, while a failure further down gives
                // null, so callers can tell the two apart.
                return new Vector(0);
            }

            // A null table pattern selects all tables of the given types; the schema argument is a
            // LIKE pattern in which "_" matches any character, which is why each row's schema is
            // checked again below.
            rsTables = meta.getTables(catalog, schema.toLowerCase(), null, types);
            while (rsTables.next())
            {
                String tabName = rsTables.getString("TABLE_NAME").toUpperCase();
                String sch = rsTables.getString("TABLE_SCHEM").toUpperCase();
                CommonsCore.logMessage(Level.CONFIG, "Analyzing table " + sch + "." + tabName);

                if (!sch.equals(schema))
                    continue;

                // Include and exclude patterns are matched against the upper-cased table name; a
                // null pattern disables that filter.
                if (includePatterns != null && !StringUtils2.matchesPattern(tabName, includePatterns))
                    continue;

                if (excludePatterns != null && StringUtils2.matchesPattern(tabName, excludePatterns))
                    continue;

                // Rows for which no definition can be built come back as null and are skipped.
                DBTableDef tabDef = DBTableDef.createFromMetadata(meta, rsTables);
                if (tabDef != null)
                {

                    dbTableDefs.addElement(tabDef);
                }
            }
            return dbTableDefs;
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
            // A partial result is discarded, so a failure returns null instead of an incomplete
            // list.
            if (dbTableDefs != null)
            {
                dbTableDefs.removeAllElements();
                dbTableDefs = null;
            }
            return dbTableDefs;
        }
        finally
        {
            DBUtils.closeRSAndStatement(rsTables);
        }
    }

    @Override
    public void updateCharacters(ResultSet resultSet, String column, char[] chars) throws SQLException
    {
        // Character arrays are stored as ordinary strings, matching the char[] mapping for
        // LONGVARCHAR.
        resultSet.updateString(column, new String(chars));
    }

    @Override
    public void updateCharacters(ResultSet resultSet, int column, char[] chars) throws SQLException
    {
        resultSet.updateString(column, new String(chars));
    }

    @Override
    public void updateCharacters(ResultSet resultSet, String column, Reader reader) throws SQLException
    {
        char[] chars = null;
        try
        {
            // The whole reader is read into memory before the column is updated.
            chars = FileUtils.readChars(reader);
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        resultSet.updateString(column, new String(chars));
    }

    @Override
    public void updateCharacters(ResultSet resultSet, int column, Reader reader) throws SQLException
    {
        char[] chars = null;
        try
        {
            chars = FileUtils.readChars(reader);
        }
        catch (Exception e)
        {
            CommonsCore.logException(e);
        }
        resultSet.updateString(column, new String(chars));
    }

    @Override
    public char[] getCharacters(ResultSet resultSet, String column) throws SQLException
    {
        // An SQL NULL gives null instead of an empty array.
        String str = resultSet.getString(column);
        return str != null ? str.toCharArray() : null;
    }

    @Override
    public char[] getCharacters(ResultSet resultSet, int column) throws SQLException
    {
        String str = resultSet.getString(column);
        return str != null ? str.toCharArray() : null;
    }

    @Override
    public Reader getCharacters(String column, ResultSet resultSet) throws SQLException
    {
        // The Reader wraps the whole column value, already held in memory.
        String str = resultSet.getString(column);
        return str != null ? new StringReader(str) : null;
    }

    @Override
    public Reader getCharacters(int column, ResultSet resultSet) throws SQLException
    {
        String str = resultSet.getString(column);
        return str != null ? new StringReader(str) : null;
    }

    @Override
    public Object getObject(ResultSet resultSet, int column) throws SQLException
    {
        String colName = resultSet.getMetaData().getColumnName(column);
        // On the insert row, the values set through updateXXX() are read by field name through
        // FieldAccessor, keyed by the column name from the metadata; a column with no value set
        // gives null.
        if (resultSet instanceof org.postgresql.jdbc.PgResultSet)
        {
            // while on the insert row, return the value set via updateXXX()
            // (a stored null marker object is returned as null)
            try
            {
                org.postgresql.jdbc.PgResultSet prsCasted = (org.postgresql.jdbc.PgResultSet) resultSet;
                boolean onInsertRow = ((Boolean) FieldAccessor.getFieldValue(prsCasted, "onInsertRow")).booleanValue();
                HashMap updateValues = (HashMap) FieldAccessor.getFieldValue(prsCasted, "updateValues");
                if (onInsertRow && updateValues != null)
                {
                    Object val = updateValues.get(colName);
                    if (val != null && val.getClass().getName().equals("org.postgresql.jdbc.PgResultSet$NullObject"))
                        val = null;
                    return val;
                }
            }
            catch (Exception e)
            {
                // A failed reflective read is logged as a warning, and the value then comes from
                // the result set's own getObject.
                CommonsCore.logWithPrefix(Level.WARNING, "Error while retrieving column " + colName + ": " + e.getMessage());
            }
        }

        return resultSet.getObject(column);
    }

    @Override
    public void updateBindingString(ResultSet resultSet, String column, String string) throws SQLException
    {
        // The column name is lower-cased before delegating. Example: "CUSTOMER_ID" becomes
        // "customer_id", the form PostgreSQL uses for unquoted identifiers.
        super.updateBindingString(resultSet, column.toLowerCase(), string);
    }
}
