/*
 * Exposes the dialog's product rows as a read-only table model, reading tableDataProducts on each
 * call so the row count and cells follow whatever array the dialog holds at that moment.
 */
package com.lf.commons.dialog;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

//  ProductsTableModel class

/** Table model of the products table. */
class ProductsTableModel extends javax.swing.table.AbstractTableModel
{

// variables________________________________________________________________________________

	private final String[] productColumns;
	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	ProductsTableModel(ReleaseNotesDialog dialog, String[] productColumns)
	{
		super();

		this.dialog = dialog;
		this.productColumns = productColumns;
	}


// methods__________________________________________________________________________________

	@Override
	public int getColumnCount() { return productColumns.length; }


	@Override
	public Class getColumnClass(int col)
	{
		// Column 0 is String and every later column is Date, so JTable renders those with its date
		// renderer and their cell values must be Date objects.
		return col == 0 ? String.class : Date.class;
	}


	@Override
	public String getColumnName(int col) { return productColumns[col]; }


	@Override
	public int getRowCount() { return dialog.tableDataProducts.length; }


	/**
	 * Each row must hold at least getColumnCount() cells, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Object getValueAt(int row, int col) { return dialog.tableDataProducts[row][col]; }

}
