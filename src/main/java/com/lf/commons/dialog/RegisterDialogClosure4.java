package com.lf.commons.dialog;

import javax.swing.table.DefaultTableModel;

/** The design-time model of the features table; its cells are read-only. */
class RegisterDialogClosure4 extends DefaultTableModel {

	private final RegisterDialog dialog;

	RegisterDialogClosure4(RegisterDialog dialog, Object[][] data, String[] columnNames) {
		super(data, columnNames);
		this.dialog = dialog;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
