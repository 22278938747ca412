/*
 * Read-only table model that reads column names, column classes and cell data directly from the
 * arrays of a FileTypeUnit on every call, without caching them.
 */
package com.lf.commons.dialog.options;

import javax.swing.table.AbstractTableModel;

/**
 * Table model exposing the file type data of a FileTypeUnit.
 */
class FileTypeTableModel extends AbstractTableModel {

	/**
	 * Because each getter reads these arrays live, replacing them changes what the table reports.
	 */
	final FileTypeUnit unit;

	FileTypeTableModel(FileTypeUnit unit) {
		super();
		this.unit = unit;
	}

	public int getColumnCount() {
		return unit.typesColumns.length;
	}

	public String getColumnName(int columnIndex) {
		return unit.typesColumns[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		return unit.typesClasses[columnIndex];
	}

	public int getRowCount() {
		return unit.typesData.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return unit.typesData[rowIndex][columnIndex];
	}

}
