/*
 * Exposes the owning VfsPanel's columnNames, columnClasses and rows arrays as a read-only table
 * model, with rows indexed as rows[row][col]. Every call reads the owner's arrays directly, so a
 * replaced array is seen on the next call without any copying here.
 */
package com.lf.commons.filesystem;

import javax.swing.table.AbstractTableModel;

/** Table model that reads its columns and rows from the owning panel. */
class FileTableModel extends AbstractTableModel
{
  final VfsPanel owner;
  
  FileTableModel(VfsPanel owner)
  {
    this.owner = owner;
  }
  public int getColumnCount()
  {
    return owner.columnNames.length;
  }
  public String getColumnName(int index)
  {
    return owner.columnNames[index]; 
  }
  public Class getColumnClass(int index)
  {
    return owner.columnClasses[index];
  }
  public int getRowCount()
  {
    return owner.rows.length;
  }
  public Object getValueAt(int row, int col)
  {
    return owner.rows[row][col];
  }
}
