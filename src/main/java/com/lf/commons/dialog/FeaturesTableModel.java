package com.lf.commons.dialog;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the features table. Rows are read live from the dialog's tableDataFeatures array, so a new array
 * takes effect once the table is told the data changed.
 */
class FeaturesTableModel extends AbstractTableModel {

	private final RegisterDialog dialog;
	private final String[] columnNames;

	FeaturesTableModel(RegisterDialog dialog, String[] columnNames) {
		this.dialog = dialog;
		this.columnNames = columnNames;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public int getRowCount() {
		// A null array shows as an empty table instead of throwing.
		return dialog.tableDataFeatures != null ? dialog.tableDataFeatures.length : 0;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// There is no null check here, so row and col must lie within the current array.
		return dialog.tableDataFeatures[row][col];
	}
}
