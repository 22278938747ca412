package com.lf.commons.db.mysql;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.ui.IconCache;

import lombok.SneakyThrows;

import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.ImageIcon;


/**
 * MySQL connector: the MariaDB connector (sequences emulated as tables, catalogs as schemas, type
 * mapping) with the MySQL Connector/J driver, the jdbc:mysql URL scheme and its SSL parameter.
 */
public class MySQLConnector extends MariaDBConnector {

	public static final String DATABASE_NAME = "MySQL";
	public static final String DATABASE_DESCRIPTION = "MySQL";
	public static final String DRIVER_NAME = "com.mysql.cj.jdbc.Driver";
	public static final String DRIVER_DISPLAY_NAME = "MySQL Connector/J Driver";
	public static final URL ICON_MYSQL;
	
	static {

		// register MySQL JDBC driver with JDBC driver manager
		try {
			// A missing driver class is ignored here; isAvailableStatic then reports whether the
			// driver can be found.
			DriverManager.registerDriver((Driver) Class.forName(DRIVER_NAME).newInstance());
		}
		catch (Exception ex) {
			// do not report error
		}
		
		// default icon
		ICON_MYSQL = MySQLConnector.class.getResource("/com/lf/commons/resource/mysql_logo_16.png");
	}

	public MySQLConnector() throws InstantiationException {
		super();
	}

	/**
	 * @param params connector parameters, as for MariaDBConnector(Properties, DatabaseManager, String)
	 * @param dbman database manager
	 * @param conname connector name
	 */
	public
	MySQLConnector(Properties params, DatabaseManager dbman, String conname) {
		super(params, dbman, conname);

		// fields declared in base class
		this.databaseName = DATABASE_NAME;
		this.databaseDescription = DATABASE_DESCRIPTION;
		this.driverName = DRIVER_NAME;
		this.driverDisplayName = DRIVER_DISPLAY_NAME;
	}

	@Override
	public String getDefaultConnectionURL() {
		// the MariaDB URL with the MySQL scheme and, when SSL is on, SSL with server certificate verification
		String url = "jdbc:mysql://" + super.getDefaultConnectionURL().substring("jdbc:mariadb://".length());
		if (Boolean.parseBoolean(this.params.getProperty("PARAM_DB_USE_SSL"))) {
			url = url.replaceFirst("&useSSL=true&requireSSL=true", "&sslMode=VERIFY_CA");
		}

		return url;
	}

	/**
	 * Returns an icon associated with this connector.
	 * @return icon associated with MySQL connector
	 */
	@Override
	public
	ImageIcon getIcon() {
		// The URL text is the cache key; a missing resource gives the key "null".
		return (IconCache.getIcon(String.valueOf(ICON_MYSQL)));
	}
	
	/**
	 * Gets database driver definition for this connector.
	 * The definition is used by designers for displaying an icon and a short description of the MySQL driver.
	 * @return database driver definition for MySQL driver
	 */
	public static
	DatabaseDriverDef getDatabaseDriverDef() {
		return (new DatabaseDriverDef(MySQLConnector.class.getName(), DATABASE_DESCRIPTION, IconCache.getIcon(String.valueOf(ICON_MYSQL)), isAvailableStatic()));
	}

	/**
	 * Checks if the MySQL driver has been loaded.
	 * @return true if the MySQL driver has been loaded by the JVM prior to calling this method, returns false otherwise
	 */
	public static
	boolean isAvailableStatic() {
		// The result reflects the moment of the call and is not cached.
		return DBUtils.findDriver(DRIVER_NAME) != null;
	}

	/**
	 * The MySQL driver's result sets are read directly (the MariaDB connector's insert-row handling does not apply).
	 */
	@Override
	@SneakyThrows
	public 
	Object getObject (ResultSet rs, int columnIndex) {
		// @SneakyThrows lets an SQLException pass out unchecked, although the signature declares
		// none.
		return rs.getObject(columnIndex);
	}
}
