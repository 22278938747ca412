/*
 * Exposes the panel's columnNames, columnClasses and rows as a read-only table model, reading the
 * fields on every call, so the table reflects whichever arrays the panel currently holds.
 */
package com.lf.commons.filesystem;

import javax.swing.table.AbstractTableModel;

class FileSystemTableModel extends AbstractTableModel {
	final FileSystemPanel panel;

	FileSystemTableModel(FileSystemPanel panel) {
		this.panel=panel;
	}

	@Override
	public int getColumnCount() {
		return panel.columnNames.length;
	}

	@Override
	public String getColumnName(int i) {
		return panel.columnNames[i];
	}

	@Override
	public Class getColumnClass(int i) {
		return panel.columnClasses[i];
	}

	@Override
	public int getRowCount() {
		return panel.rows.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return panel.rows[row][column];
	}
}
