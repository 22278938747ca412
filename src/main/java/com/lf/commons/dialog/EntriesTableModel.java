/*
 * Exposes the dialog's entry rows as a read-only table model: column names come from the array
 * passed in, and every row count and cell lookup reads the dialog's tableDataEntries array at the
 * time of the call.
 */
package com.lf.commons.dialog;

import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

//  EntriesTableModel class

/** Table model of the entries table. */
class EntriesTableModel extends javax.swing.table.AbstractTableModel
{

// variables________________________________________________________________________________

	private final String[] entryColumns;
	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	EntriesTableModel(ReleaseNotesDialog dialog, String[] entryColumns)
	{
		super();

		this.dialog = dialog;
		this.entryColumns = entryColumns;
	}


// methods__________________________________________________________________________________

	@Override
	public int getColumnCount() { return entryColumns.length; }


	@Override
	public Class getColumnClass(int col)
	{
		// Column 0 holds ImageIcon, column 2 Date and column 8 Vector, the rest String; JTable
		// picks its default renderer by this class, so the stored values must match.
		return col == 0 ? ImageIcon.class : col == 2 ? Date.class : col == 8 ? Vector.class : String.class;
	}


	@Override
	public String getColumnName(int col) { return entryColumns[col]; }


	/**
	 * Replacing tableDataEntries changes the count seen here, but the table redraws only after a
	 * model change event is fired.
	 */
	@Override
	public int getRowCount() { return dialog.tableDataEntries.length; }


	/**
	 * Each row must hold at least getColumnCount() cells, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Object getValueAt(int row, int col) { return dialog.tableDataEntries[row][col]; }

}
