/*
 * Reads table definitions through JDBC DatabaseMetaData and writes them either as an HTML document
 * to a stream or as plain text rows to standard output. main parses the command-line options,
 * builds an Oracle connector from Properties, opens the optional output file and calls dumpSchema.
 * dumpSchema writes the HTML head, calls dumpTable for each table returned by getTables, then
 * closes the body. dumpTable collects primary-key columns, exported-key references and column
 * rows, then passes them to printHTMLData or StringUtils2.formatRows. Both dump methods share the
 * connection set once in the constructor, and they log exceptions instead of throwing them.
 */
package com.lf.commons.db.exchange;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Diese Java-Applikation macht einen "dump" der Daten, d.h. der Tabellendefinitionen,
 * und schreibt sie in eine html-Datei
 * <p>
 * Parameter zum Starten:<br>
 * java com.lf.commons.db.exchange.DBDumper --schema $MY_SCHEMA --types $MY_TABLE_TYPES --out $MY_OUTFILE --host $MY_HOST --dbuser $MY_DBUSER --dbpwd
 * $MY_DBPWD
 * </p>
 */
public class DBDumper {

	/** Gespeicherte Verbindung */
	protected Connection conn = null;

	/**
	 * Standard constructor
	 *
	 * @throws InstantiationException
	 */
	public DBDumper() throws InstantiationException {
		// Outside design time this constructor always throws, because an instance built here would
		// have no connection in conn for the dump methods.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	public DBDumper(DatabaseConnector conn) {
		try {
			// If fetching the default connection fails, the exception is only logged and conn
			// stays null, so later dump calls fail inside their own try blocks and are logged as
			// well.
			this.conn = conn.getDefaultConnection();
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
	}

	/** Lest eine Tabelle ein und gibt sie auf dem Bildschirm aus oder schreibt sie in einen Stream */
	public void dumpTable(String catalog, String schema, String table, String remarks, OutputStream out,
			String encoding) {
		// Joins only the non-null parts with dots, e.g. catalog null, schema HR, table EMP gives
		// HR.EMP; it is used only in the console header.
		String id = createID(catalog, schema, table, null);
		Vector vPK = new Vector(3);
		Hashtable htFK_PK = new Hashtable(3);
		Vector rows = new Vector(0);
		// In HTML mode non-breaking spaces keep the type size and NOT NULL together on one line;
		// in console mode nothing is inserted, giving e.g. VARCHAR2(40).
		String blank = out != null ? "&nbsp;" : ""; // Gemeinsames Freistellen
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			// Tabelle
			rs = meta.getTables(catalog, schema, table, null);
			// Default label kept when getTables returns no row; it appears only in the console
			// header.
			String type = "Tabelle";
			if (rs.next()) {
				type = rs.getString("TABLE_TYPE");
			}
			// PK-Spalten
			DBUtils.closeRSAndStatement(rs);
			// The previous result set is closed before each new metadata query, so only one cursor
			// is open at a time and rs always holds the latest one for the finally block.
			rs = meta.getPrimaryKeys(catalog, schema, table);
			while (rs.next()) {
				String col = rs.getString("COLUMN_NAME");
				if (col != null && !col.isEmpty()) vPK.add(col);
			}
			// FK-Spalten
			DBUtils.closeRSAndStatement(rs);
			// Exported keys are references from other tables to this table's columns; they are
			// grouped by the referenced column as arrays of FKTABLE.FKCOLUMN without duplicates,
			// e.g. ID maps to ORDERS.CUST_ID and INVOICES.CUST_ID.
			rs = meta.getExportedKeys(catalog, schema, table);
			while (rs.next()) {
				String pk = rs.getString("PKCOLUMN_NAME");
				String fk = rs.getString("FKTABLE_NAME") + "." + rs.getString("FKCOLUMN_NAME");
				if (pk != null && !pk.isEmpty()) {
					String[] fkNames = (String[]) htFK_PK.get(pk);
					if (fkNames == null)
						fkNames = new String[] { fk };
					else if (!Utils.arrayContains(fk, fkNames)) fkNames = (String[]) Utils.appendElement(fkNames, fk);
					htFK_PK.put(pk, fkNames);
				}
			}
			// Spalten
			DBUtils.closeRSAndStatement(rs);
			rs = meta.getColumns(catalog, schema, table, null);
			while (rs.next()) {
				// Each row holds five cells in this order: running number from 1, column name,
				// type with size, NOT NULL marker, remarks; printHTMLData relies on index 1 being
				// the column name.
				String[] row = new String[] { Integer.toString(rows.size() + 1) };
				String fieldname = rs.getString("COLUMN_NAME");
				row = (String[]) Utils.appendElement(row, fieldname);
				String datatype = rs.getString("TYPE_NAME");
				if (datatype == null) datatype = "";
				int fieldsize = rs.getInt("COLUMN_SIZE");
				// Size is appended except for DATE, TIME and TIMESTAMP, and decimals only when
				// positive: NUMBER with size 10 and 2 digits gives NUMBER(10,2), while DATE with
				// size 7 stays DATE; a size below 1 leaves the whole type cell empty.
				if (fieldsize >= 1) {
					if (!datatype.equals("TIMESTAMP") && !datatype.equals("TIME") && !datatype.equals("DATE")) {
						datatype += blank + "(" + fieldsize;
						int decimals = rs.getInt("DECIMAL_DIGITS");
						if (decimals >= 1)
							datatype += "," + decimals + ")";
						else
							datatype += ")";
					}
					row = (String[]) Utils.appendElement(row, datatype);
				} else
					row = (String[]) Utils.appendElement(row, "");
				int nullable = rs.getInt("NULLABLE");
				String sNullable = "";
				// NULLABLE 0 is DatabaseMetaData.columnNoNulls; nullable and unknown columns both
				// leave the cell empty.
				if (nullable == 0) sNullable = "NOT" + blank + "NULL";
				row = (String[]) Utils.appendElement(row, sNullable);
				String f_comments = rs.getString("REMARKS");
				if (f_comments == null) f_comments = "";
				row = (String[]) Utils.appendElement(row, f_comments);
				rows.addElement(row);
			}
			if (out != null) {
				// Output as html
				out.write(("<h1><a name='" + table + "'>Tabelle " + table + "</a></h1>\n").getBytes(encoding));
				out.write(("<p><i>Beschreibung:</i> " + (remarks != null ? remarks : "") + "</p>\n").getBytes(
						encoding));
				// printHTMLData returns null only after logging its own exception; requireNonNull
				// then throws here, so no table body is written for this table.
				out.write(Objects.requireNonNull(printHTMLData(rows, vPK, htFK_PK)).getBytes(encoding));
			} else {
				System.out.println("---------- " + type + " " + id + " ----------\n");
				System.out.println(StringUtils2.formatRows(rows, 3));
			}
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		} finally {
			rows.removeAllElements();
			DBUtils.closeRSAndStatement(rs);
		}
	}

	/**
	 * Liest ein ganzes Schema ein und gibt es auf dem Bildschirm aus oder schreibt es in einen Stream
	 *
	 * @param schema
	 *            Name des Schemas
	 * @param types
	 *            Liste von Types (z.B. TABLE,INDEX,SYNONYM)
	 * @param out
	 *            Ausgabe-Stream
	 */
	public void dumpSchema(String catalog, String schema, String[] types, OutputStream out, String encoding) {
		ResultSet resSet = null;
		try {
			// The HTML head is written only when a stream is given; the meta charset uses the same
			// encoding passed to getBytes, so the file declares its actual encoding.
			if (out != null) out.write(("<html><head>\n"
					+ "<style type='text/css'>\n"
					+ "<!--\n"
					// CSS-Style-Optino
					+ "* {margin:5px; padding:0px;}\n"
					+ "body {font-size:14px;}"
					+ "h1 {font-size:140%; margin:30px 0px 10px 0px;}\n"
					+ "p {margin:5px 0px;}\n"
					+ "table {border-collapse:collapse;}\n" + "td,th {padding:2px 5px;}\n"
					+ "u,b {padding:0px 0px 0px 0px; margin:0px 0px 0px 0px;}\n" + "th {background-color:silver;}\n"
					+ "-->"
					+ "</style>"
					+ "<meta http-equiv='content-type' content='text/html; charset="
					+ encoding
					+ "' />\n" + "</head>\n" + "<body>\n").getBytes(encoding));
			DatabaseMetaData meta = conn.getMetaData();
			// A null types array is passed on to getTables, which then returns every table type;
			// each table's REMARKS becomes its description paragraph.
			resSet = meta.getTables(catalog, schema, null, types);
			while (resSet.next()) {
				dumpTable(catalog, schema, resSet.getString("TABLE_NAME"), resSet.getString("REMARKS"), out, encoding);
			}
			if (out != null) out.write(("</body></html>").getBytes(encoding));
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		} finally {
			DBUtils.closeRSAndStatement(resSet);
		}
	}

	/**
	 * Adds a separator only after existing text: (null, "HR", "EMP", null) gives HR.EMP, and
	 * all-null input gives an empty string.
	 */
	public static String createID(String catalog, String schema, String table, String column) {
		String ret = "";
		String sep = ".";
		if (catalog != null) ret = catalog;
		if (schema != null) {
			if (!ret.isEmpty()) ret += sep;
			ret += schema;
		}
		if (table != null) {
			if (!ret.isEmpty()) ret += sep;
			ret += table;
		}
		if (column != null) {
			if (!ret.isEmpty()) ret += sep;
			ret += column;
		}
		return ret;
	}

	/**
	 * Builds an HTML table from dumpTable rows, underlining primary-key columns found by the name
	 * at index 1. A foreign-key column appears only when htFK_PK has entries. The result is an
	 * empty string for no rows and null if building fails; vPK must be non-null whenever data is
	 * non-empty.
	 */
	public static String printHTMLData(Vector data, Vector vPK, Hashtable htFK_PK) {
		if (data.isEmpty()) return "";
		StringBuilder sb = new StringBuilder(0);
		boolean hasFK = (htFK_PK != null && !htFK_PK.isEmpty());
		try {
			sb.append("<table border='1'>\n");
			if (hasFK)
				sb
						.append("<tr> <th>#</th> <th>Spalte</th>  <th>Datentyp</th>  <th>NULL</th> <th>Beschreibung</th> <th>Fremdschlüssel</th> </tr>\n");
			else sb
					.append("<tr> <th>#</th> <th>Spalte</th>  <th>Datentyp</th>  <th>NULL</th> <th>Beschreibung</th> </tr>\n");
			int rc = data.size();
			for (int r = 0; r < rc; r++) {
				String[] row = (String[]) data.elementAt(r);
				sb.append("<tr>");
				for (int c = 0; c < row.length; c++) {
					if (c == 1 && vPK.contains(row[c]))
						sb.append("<td><u><b>").append(row[c]).append("</b></u></td>");
					else sb.append("<td>").append(row[c]).append("</td>");
				}
				if (hasFK) {
					// Looked up by column name; columns that no other table references get a cell
					// with no entries.
					String[] s = (String[]) htFK_PK.get(row[1]);
					DelimitedBuilder dbSub = new DelimitedBuilder("<br/>");
					if (s != null) {
						for (String elem : s) {
							dbSub.append(elem);
						}
					}
					sb.append("<td>").append(dbSub.toString()).append("</td>");
				}
				sb.append("</tr>\n");
			}
			sb.append("</table>\n");
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			sb = null;
		}
		return sb != null ? sb.toString() : null;
	}

	/**
	 * Each option takes its value from the following argument, and unrecognised arguments are
	 * ignored; any exception ends the process with status 1.
	 */
	public static void main(String[] params) {
		DatabaseConnector conn = null;
		DBDumper dbDump = null;
		try {
			System.out.println("args=" + StringUtils2.join(params, " "));
			// catalog is never set from the arguments, so getTables always receives a null
			// catalog.
			String catalog = null;
			String newSchema = null;
			String[] types = null;
			File outFile = null;
			String encoding = "UTF-8";
			String host = null;
			String dbuser = null;
			String dbpwd = null;
			for (int i = 0; i < params.length; i++)
				switch (params[i]) {
					case "--schema":
						newSchema = params[++i];
						if (newSchema.startsWith("$")) newSchema = "$" + newSchema;
						break;
					case "--types":
						types = params[++i].split(",");
						break;
					case "--out":
						outFile = new File(params[++i]);
						break;
					case "--host":
						host = params[++i];
						break;
					case "--dbuser":
						dbuser = params[++i];
						break;
					case "--dbpwd":
						dbpwd = params[++i];
						break;
				}
			// Missing credentials are requested through Swing input dialogs, so running without
			// --dbuser or --dbpwd needs a graphical display.
			if (dbuser == null) dbuser = JOptionPane.showInputDialog("Please enter database username");
			if (dbpwd == null) dbpwd = JOptionPane.showInputDialog("Please enter database password");
			System.out.println("host=" + host);
			System.out.println("schema=" + newSchema);
			System.out.println("types=" + StringUtils2.join(types, ","));
			System.out.println("out=" + outFile);
			System.out.println("dbuser=" + dbuser);
			// The log shows asterisks whenever a password is set.
			System.out.println("dbpwd=" + (dbpwd != null ? "*****" : dbpwd));
			// Verbindung aufbauen
			SimpleDatabaseManager dbm = new SimpleDatabaseManager();
			Properties props = new Properties();
			// Only host, user and password come from the arguments; port 1521 and SID and name XE
			// are fixed. Properties rejects null values, so a missing --host or a cancelled dialog
			// leads to the exit with status 1.
			props.setProperty("PARAM_DB_HOST", host);
			props.setProperty("PARAM_DB_PORT", "1521");
			props.setProperty("PARAM_DB_SID", "XE");
			props.setProperty("PARAM_DB_NAME", "XE");
			props.setProperty("PARAM_DB_SERVICE", "");
			props.setProperty("PARAM_DB_USER", dbuser);
			props.setProperty("PARAM_DB_USER_PWD", dbpwd);
			props.setProperty("PARAM_DB_CONNECT_AS", "");
			props.setProperty("PARAM_DB_ORACLE_REMARKS", "true");
			// A random UUID gives each run its own connector id.
			String connectorID = String.valueOf(UUID.randomUUID());
			conn = new OracleConnector(props, dbm, connectorID);
			if (conn.isAvailable())
				conn.connect();
			else throw new IllegalArgumentException("Oracle driver is not available");
			// Datei
			FileOutputStream out = null;
			// If the file cannot be opened, the error is ignored and out stays null, so dumpSchema
			// prints the tables to the console instead.
			if (outFile != null) try {
				out = new FileOutputStream(outFile);
			} catch (Exception ex) {}
			dbDump = new DBDumper(conn);
			dbDump.dumpSchema(catalog, newSchema, types, out, encoding);
			// Datei schliessen
			if (out != null) try {
				out.flush();
				out.close();
			} catch (Exception ex) {}
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			System.exit(1);
		} finally {
			// Connection schliessen
			try {
				// Closes both the connector and the connection taken from it; any exception here,
				// including when dbDump was never created, is ignored.
				DBUtils.closeConnection(conn, dbDump.conn, true);
			} catch (Exception ex) {}
		}
		// Status 0 is returned even if the dump itself logged errors, since dumpSchema does not
		// rethrow.
		System.exit(0);
	}
}
