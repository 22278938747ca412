package com.lf.commons.docking.task;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener on the task table: a press outside the selection (e.g. a right click) selects
 * the row under the mouse, so the popup menu acts on that task.
 */
class RowSelectionMouseListener extends MouseAdapter {

    final TaskWindow window;

    RowSelectionMouseListener(TaskWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        // A press below the last row clears the selection.
        if (row < 0) {
            table.clearSelection();
        } else if (!table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }
}
