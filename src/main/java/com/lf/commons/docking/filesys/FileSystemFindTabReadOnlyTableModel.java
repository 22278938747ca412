/*
 * Table model whose isCellEditable reads a per-column flag array whose five entries are all false,
 * so none of columns 0 to 4 can be edited; a larger column index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lf.commons.docking.filesys;

import javax.swing.table.DefaultTableModel;

class FileSystemFindTabReadOnlyTableModel extends DefaultTableModel {
   boolean[] columnEditable = new boolean[]{false, false, false, false, false};

   final FileSystemFindTab tab;

   FileSystemFindTabReadOnlyTableModel(FileSystemFindTab tab, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.tab = tab;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return this.columnEditable[column];
   }
}
