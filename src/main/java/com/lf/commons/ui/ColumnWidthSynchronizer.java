/*
 * Listener that copies preferred column widths from whichever column model changed to every other
 * table in the array. Only tables with the same column count are updated, column by column by
 * index. For example, with tables of 3, 3 and 4 columns, dragging a column edge in the first
 * updates the second only.
 */
package com.lf.commons.ui;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

class ColumnWidthSynchronizer implements TableColumnModelListener {
  final JTable[] tables;
  private boolean syncing;

  ColumnWidthSynchronizer(JTable[] tables) {
    this.tables = tables;
  }

  public void columnAdded(TableColumnModelEvent e) {
  }

  public void columnRemoved(TableColumnModelEvent e) {
  }

  public void columnMoved(TableColumnModelEvent e) {
  }

  public void columnMarginChanged(ChangeEvent e) {
    // Setting widths on the other tables can fire this listener again; the flag stops that
    // re-entry.
    if (syncing) {
      return;
    }
    syncing = true;
    try {
      TableColumnModel modelChanged = (TableColumnModel) e.getSource();
      for (JTable tableHandled : tables) {
        if (tableHandled.getColumnModel() != modelChanged) {
          int n = modelChanged.getColumnCount();
          if (n == tableHandled.getColumnCount()) {
            for (int i = 0; i < n; i++) {
              int w = modelChanged.getColumn(i).getPreferredWidth();
              tableHandled.getColumnModel().getColumn(i).setPreferredWidth(w);
            }
          }
        }
      }
    } finally {
      syncing = false;
    }
  }

  public void columnSelectionChanged(ListSelectionEvent e) {
  }
}
