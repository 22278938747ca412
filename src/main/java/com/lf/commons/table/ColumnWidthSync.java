package com.lf.commons.table;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

/**
 * <code>ColumnWidthSync</code> is a sync utility used for copying current
 * column sizes between all table instances.
 */
class ColumnWidthSync implements TableColumnModelListener {

	/**
	 * Instantiate new <code>ColumnWidthSync</code> class.
	 * 
	 * @param tables
	 *            the list of table panels to sync with
	 */
	ColumnWidthSync(TablePanel[] tables) {
		this.tables = tables;
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	/**
	 * Sets size of columns for all other registered tables except the one,
	 * causing the event.
	 */
	@Override
	public void columnMarginChanged(ChangeEvent e) {

		// The event source is the column model of the table that was resized.
		TableColumnModel tcm = (TableColumnModel) e.getSource();

		// loop through all tablepanels
		for (TablePanel tp : tables) {

			JTable table = tp.getTable();

			// skip table causing change and tables whose toggle is selected
			if ((table.getColumnModel() == tcm) || tp.getAutoToggle().isSelected())
				continue;

			// copy new sizes to other instances
			int cc = tcm.getColumnCount();
			// Widths are copied only when the column counts are equal, and column i maps to column
			// i by position.
			if (cc == table.getColumnCount())
				for (int i = 0; i < cc; i++) {
					int width = tcm.getColumn(i).getPreferredWidth();
					// setPreferredWidth on the other model fires its own margin event, which
					// reaches this listener again if it is registered there.
					table.getColumnModel().getColumn(i).setPreferredWidth(width);
				}
		}
	}

	final TablePanel tables[];
}
