/*
 * Holds the metadata of one table: its getTables row as Properties, plus caches of imported
 * foreign-key rows and primary-key rows keyed by column name. createFromMetadata builds an
 * instance from the current row of a getTables result set, then queries getImportedKeys and
 * getPrimaryKeys for that table and adds each row through addForeignKey and addPrimaryKey. The
 * getters read the table identity from the TABLE_CAT, TABLE_SCHEM and TABLE_NAME entries and list
 * the cached key columns. The default schema is stored separately and read only by its getter.
 */
package com.lf.commons.db.exchange;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Diese Klasse beinhaltet metadaten einer Tabelle
 */
public class DBTableDef {

	/** Kollektion mit Infos zur Tabelle */
	public Properties tableProps = null;
	/** List of foreign keys (column= value) */
	public FormatProperties cacheFKByColumn = null;
	/** List of primary keys (column= value) */
	public FormatProperties cachePKByColumn = null;

	/** Optionales Default-Schema */
	public String defaultSchema = null;

	/**
	 * Standard constructor
	 *
	 * @throws InstantiationException
	 */
	public DBTableDef() throws InstantiationException {
		// Outside design time this constructor always throws, since without tableProps toString
		// and the getters could not work.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/** Constructor */
	public DBTableDef(Properties tableProps) {
		// Table properties
		if (tableProps == null) throw new NullPointerException();
		// Null was rejected just before, so the getters read tableProps without checks; both
		// caches start empty.
		this.tableProps = tableProps;
		// Cache FK
		this.cacheFKByColumn = new FormatProperties(0);
		// Cache PK
		this.cachePKByColumn = new FormatProperties(0);
	}

	/** Aufräumen */
	@Override
	protected void finalize() throws Throwable {
		// Clears each cached row and then both caches; the casts hold because addForeignKey and
		// addPrimaryKey store only Properties.
		super.finalize();
		// Cache FK
		Enumeration en = cacheFKByColumn.keys();
		while (en.hasMoreElements()) {
			Properties props = ((Properties) cacheFKByColumn.get(en.nextElement()));
			props.clear();
		}
		cacheFKByColumn.clear();
		// Cache PK
		en = cachePKByColumn.keys();
		while (en.hasMoreElements()) {
			Properties props = ((Properties) cachePKByColumn.get(en.nextElement()));
			props.clear();
		}
		cachePKByColumn.clear();
	}

	/** Fügt eine Fremdschlüssel hinzu */
	public void addForeignKey(Properties fkProps) {
		// Get keyname
		String fkColumn = fkProps.getProperty("FKCOLUMN_NAME");
		// Keyed by FKCOLUMN_NAME, the column of this table that references another table's key.
		cacheFKByColumn.put(fkColumn, fkProps);
	}

	/** Fügt eine Primärschlüssel hinzu */
	public void addPrimaryKey(Properties pkProps) {
		// Get keyname
		String pkColumn = pkProps.getProperty("COLUMN_NAME");
		// Keyed by COLUMN_NAME, so getPKColumns returns the key's column names.
		cachePKByColumn.put(pkColumn, pkProps);
	}

	/** Setzt das Default-Schema */
	public void setDefaultSchema(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}

	@Override
	public String toString() {
		// For example, no catalog, schema HR and table EMP give HR.EMP.
		return createTableID(tableProps.getProperty("TABLE_CAT"), tableProps.getProperty("TABLE_SCHEM"), tableProps
				.getProperty("TABLE_NAME"));
	}

	/**
	 * Only the non-null parts are joined, with a dot between them.
	 */
	public static String createTableID(String catalog, String schema, String table) {
		DelimitedBuilder db = new DelimitedBuilder(".");
		if (catalog != null) db.append(catalog);
		if (schema != null) db.append(schema);
		if (table != null) db.append(table);
		return db.toString();
	}

	public boolean equals(DBTableDef dbTable) {
		// This overloads rather than overrides equals(Object) and uses Object identity, so two
		// instances describing the same table are unequal.
		return super.equals((Object) dbTable);
	}

	public String getCatalog() {
		return tableProps.getProperty("TABLE_CAT");
	}

	public String getSchema() {
		return tableProps.getProperty("TABLE_SCHEM");
	}

	public String getDefaultSchema() {
		return defaultSchema;
	}

	public String getTable() {
		return tableProps.getProperty("TABLE_NAME");
	}

	public String[] getFKColumns() {
		// Copies the cache keys into an array one at a time; an empty cache yields an empty array,
		// not null.
		String[] cols = new String[0];
		Enumeration en = cacheFKByColumn.keys();
		while (en.hasMoreElements()) {
			cols = (String[]) Utils.appendElement(cols, en.nextElement());
		}
		return cols;
	}

	/**
	 * Returns the live cache, so changes made by callers affect this instance.
	 */
	public FormatProperties getForeignKeys() {
		return cacheFKByColumn;
	}

	public String[] getPKColumns() {
		String[] cols = new String[0];
		Enumeration en = cachePKByColumn.keys();
		while (en.hasMoreElements()) {
			cols = (String[]) Utils.appendElement(cols, en.nextElement());
		}
		return cols;
	}

	public FormatProperties getPrimaryKeys() {
		return cachePKByColumn;
	}

	/** Erstellt die Tabellendefinition, indem die Metadaten von der Datenbank geholt werden */
	public static DBTableDef createFromMetadata(DatabaseMetaData meta, ResultSet resSet) {
		// Reads the current row of resSet, so the caller must already have moved it with next()
		// and remains responsible for closing it. On any failure the error is logged and null is
		// returned; the two key result sets are closed either way.
		DBTableDef dbTable = null;
		// Cursor
		ResultSet resSet_fk = null, resSet_pk = null;
		try {
			// Properties einer Datenbankzeile erzeugen
			Properties tabProps = DBUtils.convertTupleDataProperties(resSet);
			dbTable = new DBTableDef(tabProps);
			// FK
			String tab_cat = tabProps.getProperty("TABLE_CAT");
			String tab_schem = tabProps.getProperty("TABLE_SCHEM");
			String tab_name = tabProps.getProperty("TABLE_NAME");
			// Imported keys are this table's columns that reference other tables, the opposite
			// direction from the exported keys that DBDumper reads.
			resSet_fk = meta.getImportedKeys(tab_cat, tab_schem, tab_name);
			while (resSet_fk.next()) {
				dbTable.addForeignKey(DBUtils.convertTupleDataProperties(resSet_fk));
			}
			// PK
			resSet_pk = meta.getPrimaryKeys(tab_cat, tab_schem, tab_name);
			while (resSet_pk.next()) {
				dbTable.addPrimaryKey(DBUtils.convertTupleDataProperties(resSet_pk));
			}
		} catch (Exception ex) {
			// Log error
			CommonsCore.logException(ex);
			// free metadata
			if (dbTable != null) dbTable = null;
		} finally {
			// Close resources
			DBUtils.closeRSAndStatement(resSet_fk);
			DBUtils.closeRSAndStatement(resSet_pk);
		}
		return dbTable;
	}

	public Properties getProps() {
		return tableProps;
	}

}
