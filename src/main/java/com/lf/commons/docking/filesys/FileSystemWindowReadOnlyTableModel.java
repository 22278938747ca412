/*
 * A default table model over the given rows and column names in which no cell can be edited.
 */
package com.lf.commons.docking.filesys;

import javax.swing.table.DefaultTableModel;

class FileSystemWindowReadOnlyTableModel extends DefaultTableModel {
    final FileSystemWindow window;

    /**
     * One flag per column, indexed by column in isCellEditable, so the model expects at most five
     * columns.
     */
    boolean[] columnEditable = { false, false, false, false, false };

    FileSystemWindowReadOnlyTableModel(FileSystemWindow fileSystemWindow, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        window = fileSystemWindow;
    }

    public boolean isCellEditable(int i, int j) {
        return columnEditable[j];
    }
}
