package com.lf.commons.docking.filesys;

import javax.swing.table.AbstractTableModel;

class FilesTableModel extends AbstractTableModel {
    final FileSystemWindow window;

    FilesTableModel(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Reads the window's arrays on every call, so the window replaces filesData and then fires a
     * table change for new rows to show.
     */
    public int getColumnCount() {
        return window.filesColumns.length;
    }

    public String getColumnName(int i) {
        return window.filesColumns[i];
    }

    public Class getColumnClass(int i) {
        // filesClasses needs at least one entry per column name.
        return window.filesClasses[i];
    }

    public int getRowCount() {
        return window.filesData.length;
    }

    public Object getValueAt(int i, int j) {
        // Rows are read directly from filesData, so each row must hold one value per entry in
        // filesColumns.
        return window.filesData[i][j];
    }
}
