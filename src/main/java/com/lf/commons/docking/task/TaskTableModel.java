/*
 * Exposes the task window's rows to a JTable without copying them. Every call reads the window's
 * current arrays, so the window must swap in new arrays and fire a change itself before the table
 * shows them.
 */
package com.lf.commons.docking.task;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model of the task window over its task rows, column names and column classes.
 */
class TaskTableModel extends AbstractTableModel {

    final TaskWindow window;

    TaskTableModel(TaskWindow window) {
        super();
        this.window = window;
    }

    @Override
    public int getRowCount() {
        // Row count comes from the data array and column count from the names array, so each row
        // of tasksData needs at least tasksColumns.length cells.
        return window.tasksData.length;
    }

    @Override
    public int getColumnCount() {
        return window.tasksColumns.length;
    }

    @Override
    public String getColumnName(int column) {
        return window.tasksColumns[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return window.tasksClasses[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return window.tasksData[row][column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is editable, so the table never starts a cell editor on a double click.
        return false;
    }
}
