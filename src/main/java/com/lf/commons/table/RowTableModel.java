/*
 * Presents the panel's rows to a JTable, limited to the visible columns with every column typed as
 * String. Navigation either selects all rows or a range from the first to the last item, counted
 * from 1.
 */
package com.lf.commons.table;

import javax.swing.table.AbstractTableModel;

class RowTableModel extends AbstractTableModel {
	final TablePanel table;

    RowTableModel(TablePanel manager) {
        this.table = manager;
    }

    @Override
	public int getColumnCount() {
        return this.table.visibleColumns.length;
    }

    @Override
	public String getColumnName(int column) {
        return this.table.visibleColumns[column].name;
    }

    @Override
	public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
	public int getRowCount() {
    	if(this.table.navigation.isAllSelected()) {
    		return this.table.rows.length;
    	} else {
    		int from = this.table.navigation.getFirstItem();
            int to = this.table.navigation.getLastItem();
            // For example, first 11 and last 20 give 10 rows; first and last both 0 mean an empty
            // page.
            return (from == 0 && to == 0) ? 0 : to - from + 1;
    	}
    }// getRowCount

    @Override
	public Object getValueAt(int row, int column) {
        if (row == -1) {
            return null;
        }

        Object result = null;

        int from = this.table.navigation.getFirstItem();

        // Maps the view column to an index into each row array.
        int iColumn = (Integer) this.table.columnIndexMap.get(column);

        // -1 marks the row index column
        if (iColumn == -1) {
            if (this.table.toggleButtonIndex_I18N.isSelected()) {
                // The row number is shown only while the index toggle is selected; otherwise the
                // cell stays empty.
                result = from + row;
            }
        } else {
			if(this.table.navigation.isAllSelected()) {
				result = this.table.rows[row][iColumn];
			} else {
				// Items count from 1, so first item 11 and view row 0 read rows[10]; a computed
				// index outside the array leaves the cell null.
				int iRow = from + row - 1;

				if (iRow < this.table.rows.length && iRow >= 0) {
					result = this.table.rows[iRow][iColumn];
				}
			}
        }

        return result;
    }// getValueAt

} // class RowTableModel
