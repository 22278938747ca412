/*
 * Loads rows from a CSV resource into one database table, and writes a changelog entry for each
 * inserted or deleted row when a subclass supplies the processors. execute reads its parameters
 * and opens the resource found relative to the LOCATOR class. It takes the first non-empty line
 * that does not start with # as the column names, checks the table and mode, and then hands the
 * open reader to updateAdd. updateAdd deletes all existing rows when REPLACE is asked for, inserts
 * one row per remaining data line through an updatable result set, and returns the last line
 * number read. parseLine splits a line on its quoted fields.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.util.StringUtils2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;

/**
 * Both statements select the whole target table as updatable; updateAdd replaces %table% with the
 * connector's qualified name for the TABLE parameter before running them.
 */
@SQL({
		@SQL.Statement(id = "SELECT", value = "select %table%.* from %table%", concurrency = "CONCUR_UPDATABLE", rpatterns = { "%table%" }, rvalues = { "%BATTMANDATA%.MYBATTERY" }, replace = true),
		@SQL.Statement(id = "SELECT_FOR_DELETE", value = "select %table%.* from %table%", concurrency = "CONCUR_UPDATABLE", rpatterns = { "%table%" }, rvalues = { "%BATTMANDATA%.MYBATTERY" }, replace = true) })
public abstract class CSVTask implements UpdateTask
{
	public static final String MODE_REPLACE = "REPLACE";
	public static final String MODE_ADD_ALL = "ADD_ALL";

	public static final String PARAM_LOCATOR = "LOCATOR";
	public static final String PARAM_RESOURCE = "RESOURCE";
	public static final String PARAM_ENCODING = "ENCODING";
	public static final String PARAM_SCHEMA = "SCHEMA";
	public static final String PARAM_TABLE = "TABLE";
	public static final String PARAM_GENERATED_KEY = "GENERATED_KEY";
	public static final String PARAM_MODE = "MODE";

	private String[] conditionclasses = null;

	// May return null, in which case no INSERT changelog is written.
	public abstract ChangelogInsertProcessor getInsertProcessor(final DatabaseConnector con);

	// May return null, in which case rows deleted in REPLACE mode get no changelog.
	public abstract ChangelogDeleteProcessor getDeleteProcessor(final DatabaseConnector con);

	@Override
    public void setConditionClasses(String[] conditionclasses)
	{
		this.conditionclasses = conditionclasses;
	}

	@Override
    public String[] getConditionClasses()
	{
		return conditionclasses;
	}

	@Override
    public boolean execute(DatabaseConnector con, Connection dbcon, Properties params)
	{
		boolean success = false;
		InputStream in = null;
		LineNumberReader reader = null;
		String[] csv_columnnames = null;
		int csv_linenrz = 0;
		String line = null;
		int linenr = 0;

		String locator = params.getProperty(PARAM_LOCATOR, "");
		String resource = params.getProperty(PARAM_RESOURCE, "");
		String encoding = params.getProperty(PARAM_ENCODING);
		String table = params.getProperty(PARAM_TABLE);
		String schema = params.getProperty(PARAM_SCHEMA);
		String generatedkey = params.getProperty(PARAM_GENERATED_KEY);
		String mode = params.getProperty(PARAM_MODE);

	    // Checked before the resource is opened, so an unsupported ENCODING throws before any
	    // stream exists.
	    if (!LocaleUtils.isCharsetSupported(encoding))
	    	throw new IllegalArgumentException("Encoding " + encoding + " is not supported");
	  
		// A blank GENERATED_KEY is treated as absent, so no column takes its value from a
		// sequence.
		if ((generatedkey != null) && (generatedkey.trim().isEmpty()))
			generatedkey = null;
	    
		try
		{
			String fileurl = Objects.requireNonNull(Class.forName(locator).getResource(resource)).toString();
			FileObject fo = CommonsCore.getFileSystemManager().resolveFile(fileurl);
			in = fo.getContent().getInputStream();
			reader = new LineNumberReader(new InputStreamReader(in, encoding));
			// the first non-empty, non-comment line holds the column names
			while (true)
			{
				line = reader.readLine();
				// Counts every line consumed, including blank and comment lines, so the line
				// numbers reported later match the file.
				++csv_linenrz;
				if (line == null)
					break;
				if ((! line.trim().isEmpty()) && (! line.startsWith("#")))
				{
					csv_columnnames = parseLine(line);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		
		// reader is still null only if resolving or opening the resource failed in the block
		// above.
		if (reader == null)
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
			throw new IllegalArgumentException("CSV resource " + resource + " cannot be accessed");
		}

		if ((table == null) || (table.trim().isEmpty()))
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
			throw new IllegalArgumentException("Table is required");
		}
		
		if ((mode == null) || ((! mode.equals(MODE_ADD_ALL)) && (! mode.equals(MODE_REPLACE))))
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
			throw new IllegalArgumentException("Mode is invalid: " + mode);
		}

		// Both modes share updateAdd; only REPLACE asks it to delete the table's existing rows
		// first.
		if (mode.equals(MODE_ADD_ALL))
		{
			linenr = updateAdd(csv_columnnames, con, csv_linenrz, dbcon, reader, schema, table, generatedkey, false, getInsertProcessor(con), getDeleteProcessor(con));
		}
		else if (mode.equals(MODE_REPLACE))
		{
			linenr = updateAdd(csv_columnnames, con, csv_linenrz, dbcon, reader, schema, table, generatedkey, true, getInsertProcessor(con), getDeleteProcessor(con));
		}

		// A negative result marks a failure at the line given by its absolute value.
		if (linenr < 0)
		{
			CommonsCore.logWithPrefix(Level.WARNING, "CSV error detected in line " + (linenr * -1));
			success = false;
		}
		else
			success = true;
			
		try
		{
			in.close();
		}
		catch (Exception ex)
		{
		}

		return success;
	}

	/**
	 * Returns the last line number read, negated if an error occurred.
	 */
	private static int updateAdd(
								 String[] cols,
								 DatabaseConnector con,
								 int linenr,
								 Connection dbcon,
								 LineNumberReader reader,
								 String schemaname,
								 String tablename,
								 String columnname_generated_key,
								 boolean replace,
								 ChangelogInsertProcessor cip,
								 ChangelogDeleteProcessor cdp
								 )
	{
		ResultSet rs = null;
		boolean success = false;
		int rows = 0;
		// Holds the last sequence value drawn. It stays -1 until a row uses the generated key,
		// which makes the changelog key null, and afterwards it carries over to later rows.
		int id = -1;
		
		String tablefqn = tablename;
		
		try
		{
			String[] patterns = new String[] { "(%table%)" };
			String[] values = new String[] { con.getTableFQN(tablename) };

			// tablefqn (schema, separator, table) is used only to name the sequence for the
			// generated key; the SELECT statements use getTableFQN instead.
			if (schemaname != null)
				tablefqn = schemaname + con.getSchemaSeparator() + tablename;

			if (replace)
			{
				rs = DBUtils.executeQuery(dbcon, StringUtils2.replacePlaceholders(CommonsCore.getSqlStatement(CSVTask.class, "SELECT_FOR_DELETE", con), patterns, values), ResultSet.CONCUR_UPDATABLE);
				while (rs.next())
				{
					// The row's values are copied for the changelog before deleteRow, because a
					// deleted row can no longer be read.
					JDBCConfiguration jdbccfg = cdp == null ? null : ChangelogUtils.convertTupleDataNoLOBs(rs, con, null);
					rs.deleteRow();
					if (cdp != null)
						cdp.createDELETEChangelog(
								con,
								tablename,
								jdbccfg,
								null
								);
				}
				DBUtils.closeRSAndStatement(rs);
			} 

			// One updatable result set serves as the insert cursor for every data line.
			rs = DBUtils.executeQuery(dbcon, StringUtils2.replacePlaceholders(CommonsCore.getSqlStatement(CSVTask.class, "SELECT", con), patterns, values), ResultSet.CONCUR_UPDATABLE);

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// linenr continues from the header count passed in, so it matches the line number
				// in the file.
				++linenr;

				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				
				String[] tuple = parseLine(line);
				rs.moveToInsertRow();
				ArrayList updatedcolumnnames = new ArrayList();
				for (int i = 0; i < cols.length; i++)
				{
					// The generated key column ignores the CSV value and gets the next sequence
					// value; every other column takes the field at the same position in the line.
					if (cols[i].equals(columnname_generated_key))
					{
						id = con.getSequenceNextValue(schemaname, tablefqn);
						con.updateSerializedField(rs, cols[i], String.valueOf(id), updatedcolumnnames);
					}
					else
						con.updateSerializedField(rs, cols[i], tuple[i], updatedcolumnnames);
				}
				
				// Captures only the columns recorded in updatedcolumnnames, and takes them before
				// the row is inserted.
				JDBCConfiguration jdbccfg = cip == null ? null : ChangelogUtils.convertTupleDataNoLOBs(rs, con, updatedcolumnnames);
				con.insertRow(rs);
				if (cip != null)
					cip.createINSERTChangelog(
										   con,
										   tablename,
										   jdbccfg,
										   id == -1 ? null : Integer.valueOf(id)
										   );

				++rows;
			}
			success = true;
			CommonsCore.logWithPrefix(Level.INFO, "Inserted " + rows + " rows");
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
		}

		return success ? linenr : linenr * -1;
	}

	public static String[] parseLine(String rawline)
	{
		// An escaped quote is swapped for this marker so the split below does not treat it as a
		// field boundary; any literal occurrence of the marker text in the input also becomes a
		// quote.
		String placeholder = "%INTERNAL_QUOTATION%";
		
		// protect escaped quotes before splitting
		String line = rawline.replaceAll(
								"([\\\\][\"])",
								placeholder);
		
		Vector parts = StringUtils2.splitByPattern(
										line,
										"([\"][^\"]*[\"])");
		String[] items = new String[parts.size()];
		for (int i = 0; i < items.length; i++)
		{
			// Quotes are removed from each part before the marker is restored, so a part "A\"B"
			// ends as A"B.
			items[i] = ((String) parts.elementAt(i)).replaceAll("([\"])", "");
			items[i] = items[i].replaceAll("(" + placeholder + ")", "\"");
		}
		parts.removeAllElements();

		return items;
	}

	// Prints the fields that parseLine returns for a sample line containing an escaped quote and
	// an empty last field.
	public static void main(String[] args)
	{
		String l = "\"LVID\";\"LVTYPE\";\"LVKEY\";\"LVVALUE\";\"LVCO\\\";MMENT\";\"\"";
		String[] p = parseLine(l);
		System.out.println("line=" + l);
		for (int a = 0; a < p.length; a++)
			System.out.println(a + ": " + p[a]);

		System.out.println();
	}
}
