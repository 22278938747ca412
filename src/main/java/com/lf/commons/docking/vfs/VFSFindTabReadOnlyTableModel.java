/*
 * Table model built from a data array and column headers. It refuses in-cell editing through a
 * per-column flag array whose entries are all false, and it keeps a reference to the owning find
 * tab.
 */
package com.lf.commons.docking.vfs;

import javax.swing.table.DefaultTableModel;

class VFSFindTabReadOnlyTableModel extends DefaultTableModel 
{
  boolean[] columnEditable = new boolean[] { false, false, false, false, false };

  final VFSFindTab tab;
  
  
  VFSFindTabReadOnlyTableModel(VFSFindTab tab, Object[][] data, Object[] cols)
  {
  	super(data, cols);
  	this.tab = tab;
  }

  public boolean isCellEditable(int row, int column) 
  {
    return columnEditable[column];
  }
}
