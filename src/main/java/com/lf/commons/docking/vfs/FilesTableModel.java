/*
 * Read-only table model that reads straight from the tab's arrays: filesColumns gives the names,
 * filesClasses the column types and filesData the rows, so replacing those arrays changes what the
 * next query returns.
 */
package com.lf.commons.docking.vfs;

import javax.swing.table.AbstractTableModel;

class FilesTableModel extends AbstractTableModel {
    final  VFSSessionTab  tab;

    FilesTableModel( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public int getColumnCount() {
        return tab.filesColumns.length;
    }

    public String getColumnName(int i) {
        return tab.filesColumns[i];
    }

    public Class getColumnClass(int i) {
        return tab.filesClasses[i];
    }

    public int getRowCount() {
        return tab.filesData.length;
    }

    public Object getValueAt(int i, int j) {
        return tab.filesData[i][j];
    }
}
