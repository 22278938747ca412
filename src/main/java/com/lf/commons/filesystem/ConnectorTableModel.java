/*
 * Serves the connector table straight from the owning panel's columnNames, columnClasses and rows
 * arrays, reading them on every call. Replacing the panel's rows and firing a change event is
 * therefore enough to show new data; cells stay read-only through the inherited isCellEditable.
 */
package com.lf.commons.filesystem;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by the rows of a {@link ConnectorPanel}.
 */
class ConnectorTableModel extends AbstractTableModel
{
    final ConnectorPanel owner;

    ConnectorTableModel(ConnectorPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public int getColumnCount()
    {
        return owner.columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return owner.columnNames[column];
    }

    @Override
    public Class getColumnClass(int column)
    {
        return owner.columnClasses[column];
    }

    @Override
    public int getRowCount()
    {
        return owner.rows.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return owner.rows[rowIndex][columnIndex];
    }
}
