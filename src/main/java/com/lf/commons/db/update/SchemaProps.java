package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * The properties of a database schema as stored in its property table (one row per property,
 * columns {@link #COLUMN_KEY} and {@link #COLUMN_VALUE}), e.g. the schema version
 * <code>db.lf.schema.version</code>.
 */
public class SchemaProps
{
	/** Format of the update time stamp <code>db.lf.schema.updated</code> */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final String PROP_SCHEMA_VERSION = "db.lf.schema.version";

	public static final String COLUMN_KEY = "PROPKEY";

	public static final String COLUMN_VALUE = "PROPVALUE";

	private final Properties props = new Properties();

	public Properties getProps()
	{
		return props;
	}

	/**
	 * @return the stored schema version, or null if the schema has none yet
	 */
	public String getSchemaVersion()
	{
		return props.getProperty(PROP_SCHEMA_VERSION);
	}

	/**
	 * Writes the properties into the property table: rows of known keys get the new value, rows of
	 * other keys are deleted and missing keys are inserted. Every change is passed to the matching
	 * change log processor (each may be null).
	 *
	 * @param sql an updatable query returning all rows of the property table
	 * @return true on success
	 */
	public boolean updateProps(DatabaseConnector connector, Connection conn, String sql, ChangelogInsertProcessor insertProc, String table,
			ChangelogDeleteProcessor deleteProc, ChangelogUpdateProcessor updateProc)
	{
		ResultSet rs = null;
		try
		{
			Properties missing = new Properties();
			// Every key starts out as missing and is removed once its row is found; the keys left
			// over are inserted after the scan.
			missing.putAll(props);
			rs = DBUtils.executeQuery(conn, sql, ResultSet.CONCUR_UPDATABLE);
			while (rs.next())
			{
				String key = rs.getString(COLUMN_KEY);
				String value = props.getProperty(key);
				// The row is captured before any change, so delete and update logs hold the old
				// values.
				JDBCConfiguration before = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				// Rows whose key is not a property are deleted. A key stored in two rows keeps
				// both rows.
				if (value == null)
				{
					rs.deleteRow();
					if (deleteProc != null)
						deleteProc.createDELETEChangelog(connector, table, before, null);
				}
				else
				{
					missing.remove(key);
					if (!value.equals(rs.getString(COLUMN_VALUE)))
					{
						rs.updateString(COLUMN_VALUE, value);
						// The new image is read from the changed row buffer before the row is
						// written.
						JDBCConfiguration after = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
						connector.updateRow(rs);
						if (updateProc != null)
							updateProc.createUPDATEChangelog(connector, table, before, after, null);
					}
				}
			}
			for (String key : missing.stringPropertyNames())
			{
				// Inserting needs the updatable result set to still be open; each missing key gets
				// its own insert row.
				rs.moveToInsertRow();
				rs.updateString(COLUMN_KEY, key);
				rs.updateString(COLUMN_VALUE, missing.getProperty(key));
				JDBCConfiguration after = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				connector.insertRow(rs);
				if (insertProc != null)
					insertProc.createINSERTChangelog(connector, table, after, null);
			}
			return true;
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			return false;
		}
		finally
		{
			// Closed on success and failure alike; changes already written are not undone here.
			DBUtils.closeRSAndStatement(rs);
		}
	}
}
