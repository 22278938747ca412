/*
 * A DefaultTableModel with editability fixed per column: column 0 is read-only and columns 1 to 4
 * are editable in every row. It also keeps a reference to its owning FileSystemPanel.
 */
package com.lf.commons.filesystem;

import javax.swing.table.DefaultTableModel;

class FileTableModel2 extends DefaultTableModel {

    boolean[] editable = { false, true, true, true, true };

    final FileSystemPanel owner;

    FileTableModel2(final FileSystemPanel owner, final Object[][] data, final Object[] columns) {
        super(data, columns);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        return editable[col];
    }
}
