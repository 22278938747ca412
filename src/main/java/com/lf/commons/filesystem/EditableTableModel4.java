/*
 * Table model whose editability is set per column: column 0 is editable, column 1 is read-only,
 * and everything else comes from DefaultTableModel.
 */
package com.lf.commons.filesystem;

import javax.swing.table.DefaultTableModel;

class EditableTableModel4 extends DefaultTableModel {

	boolean[] editable = { true, false };

	final SchemaConfigPanel owner;
	
	EditableTableModel4(SchemaConfigPanel owner, Object[][] contents, Object[] header) {
		super(contents, header);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return editable[column];
	}


}
