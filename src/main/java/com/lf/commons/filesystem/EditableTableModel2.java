/*
 * Table model whose cells are editable by column alone.
 */
package com.lf.commons.filesystem;

import javax.swing.table.DefaultTableModel;

class EditableTableModel2 extends DefaultTableModel {

  /**
   * One flag per column index 0 to 4; column 0 is read-only whatever the row.
   */
  boolean[] editable = {false, true, true, true, true};

  final VfsPanel panel;

  EditableTableModel2(final VfsPanel panel, final Object[][] data, final Object[] columns) {
    super(data, columns);
    this.panel = panel;
  }

  @Override
  public boolean isCellEditable(final int row, final int column) {
    return this.editable[column];
  }
}
