/*
 * Read-only table model that reads straight from the tab's filesColumns, filesClasses and
 * filesData arrays on every call, with rows as the first index of filesData and columns as the
 * second. Editing stays disabled through AbstractTableModel's default.
 */
package com.lf.commons.docking.filesys;

import javax.swing.table.AbstractTableModel;

class FoundFilesTableModel extends AbstractTableModel {
   final FileSystemFindTab tab;

   FoundFilesTableModel(FileSystemFindTab tab) {
      this.tab = tab;
   }

   @Override
   public int getColumnCount() {
      return this.tab.filesColumns.length;
   }

   @Override
   public String getColumnName(int column) {
      return this.tab.filesColumns[column];
   }

   @Override
   public Class getColumnClass(int column) {
      return this.tab.filesClasses[column];
   }

   @Override
   public int getRowCount() {
      return this.tab.filesData.length;
   }

   @Override
   public Object getValueAt(int row, int column) {
      return this.tab.filesData[row][column];
   }
}
