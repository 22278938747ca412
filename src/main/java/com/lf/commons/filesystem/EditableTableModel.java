/*
 * Table model that keeps its rows in DefaultTableModel and allows editing only in columns 0, 2 and
 * 3.
 */
package com.lf.commons.filesystem;

import javax.swing.table.DefaultTableModel;

class EditableTableModel extends DefaultTableModel {

    /**
     * Holds one flag per column index, so any column index of 4 or more throws.
     */
    boolean[] editableColumns = {true, false, true, true};
    final KeyListPanel owner;

    EditableTableModel(KeyListPanel owner, Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return editableColumns[col];
    }
}
