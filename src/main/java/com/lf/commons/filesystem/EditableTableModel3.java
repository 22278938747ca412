/*
 * Placeholder model used only while the panel builds its components; it answers cell editability
 * from a fixed per-column flag array.
 */
package com.lf.commons.filesystem;

import javax.swing.table.DefaultTableModel;

class EditableTableModel3 extends DefaultTableModel
{
    /**
     * Holds one flag per header column; a column index beyond 4 throws
     * ArrayIndexOutOfBoundsException in isCellEditable.
     */
    boolean[] editableColumns = new boolean[]
    {
        true, false, true, true, true
    };
    final ConnectorPanel owner;

    EditableTableModel3(ConnectorPanel owner, Object[][] data,
        Object[] columnIdentifiers)
    {
        super(data, columnIdentifiers);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return editableColumns[column];
    }
}
