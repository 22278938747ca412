package com.lf.commons.table;

/**
 * Describes tabular data by its size, its cell contents, whether it can be edited, and how it can
 * be selected.
 */
public interface DataTable {

	/**
	 * Gets the number of columns the table is supposed to have.
	 *
	 * @return the number of columns.
	 */
	public int getColumnCount();

	/**
	 * Gets the number of rows the table is supposed to have.
	 *
	 * @return the number of rows.
	 */
	public int getRowCount();

	/**
	 * Gets the data as two-dimensional object array, which can easily be passed to a table model.
	 *
	 * @param columnMask the column mask.
	 * @param rowMask the row mask.
	 *
	 * @return the table data as two-dimensional array.
	 */
	public Object[][] getCells(int columnMask,
			int rowMask);

	/**
	 * Determines whether the table data may be changed.
	 *
	 * @return <b>true</b> if the table may be edited, <b>false</b> otherwise.
	 */
	public boolean isEditable();

	/**
	 * Sets whether the table data may be changed.
	 *
	 * @param flag <b>true</b> if the table may be edited, <b>false</b> otherwise.
	 *
	 **/
	public void setEditable(boolean flag);

	/**
	 * Determines whether the table may contain more than one selected item.
	 *
	 * @return <b>true</b> if the table may contain multiple selected items, <b>false</b> otherwise.
	 */
	public boolean isMultiSelect();

	/**
	 * Tells whether at least one item is currently selected. Implementations decide what counts as
	 * a selection.
	 */
	public boolean hasSelection();

	/**
	 * Sets the row converter.
	 *
	 * @param converter
	 *			the row converter to be used.
	 */
	public void setRowConverter(RowConverter converter);

} // interface DataTable
