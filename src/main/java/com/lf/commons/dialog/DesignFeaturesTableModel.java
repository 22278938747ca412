package com.lf.commons.dialog;

import javax.swing.table.DefaultTableModel;

/** The design-time model of the features table; its cells are read-only. */
class DesignFeaturesTableModel extends DefaultTableModel {

	private final RegisterDialog dialog;

	DesignFeaturesTableModel(RegisterDialog dialog, Object[][] data, String[] columnNames) {
		super(data, columnNames);
		this.dialog = dialog;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Returns false for every cell, so the table never starts an editor.
		return false;
	}
}
