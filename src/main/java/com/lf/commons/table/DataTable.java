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
	 * Counts the rows the source holds.
	 *
	 * @return the number of rows, or -1 if the source cannot tell.
	 */
	public int countRows();

	/**
	 * Loads the rows from <code>fromRow</code> to <code>toRow</code>, both counted from 1.
	 *
	 * @param fromRow the first row to load.
	 * @param toRow the last row to load, -1 for all remaining rows.
	 *
	 * @return the rows loaded, or <b>null</b> if they could not be loaded.
	 */
	public Object[][] loadRows(int fromRow,
			int toRow);

	/**
	 * Gets the progress of the load in progress, as the load task reports it.
	 *
	 * @return the number of rows read so far.
	 */
	public int getPriority();

	/**
	 * Determines whether the source has handed out all its rows.
	 *
	 * @return <b>true</b> if no further rows can be loaded, <b>false</b> otherwise.
	 */
	public boolean isExhausted();

	/**
	 * Takes the running flag of the load task: <b>true</b>, as set on cancel, stops a load in
	 * progress, <b>false</b>, as set before each load, lets it run.
	 *
	 * @param flag the running flag of the load task.
	 */
	public void setRunning(boolean flag);

	/**
	 * Sets the row converter.
	 *
	 * @param converter
	 *			the row converter to be used.
	 */
	public void setRowConverter(RowConverter converter);

} // interface DataTable
