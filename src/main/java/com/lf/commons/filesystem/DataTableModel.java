/*
 * Read-only table model that reads column names, column classes and cell values straight from the
 * owning KeyListPanel's arrays on every call, so it keeps no copy of the data.
 */
package com.lf.commons.filesystem;

import javax.swing.table.AbstractTableModel;

class DataTableModel extends AbstractTableModel {

    final KeyListPanel owner;

    DataTableModel(KeyListPanel owner) {
        this.owner = owner;
    }

    public int getColumnCount() {
        return owner.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return owner.columnNames[column];
    }

    public Class getColumnClass(int c) {
        return owner.columnClasses[c];
    }

    public int getRowCount() {
        return owner.rows.length;
    }

    /**
     * Each row array needs at least as many entries as columnNames, or this lookup throws.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return owner.rows[rowIndex][columnIndex];
    }
}
