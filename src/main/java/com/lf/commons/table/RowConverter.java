package com.lf.commons.table;

/**
 * The RowConverter interface defines conversion methods for table rows. Usually, table rows are represented as object arrays. Converting a row for a particular cell or column may be necessary to e.g. make use of more complex cell rendering (such as JComboBox) without requiring a dedicated table cell model. Implementing classes of this interface may convert and replace the row as is necessary. <br><br>The table handling classes make use of this interface although not aware what the conversion is actually about and to which objects (if any) a row could be converted to.
 **/
public interface RowConverter {

	/**
	 * Replaces a row by the given row. Generally, a row represents a present row within a table, usually as object array.
	 *
	 * @param row the row to be converted.
	 *
	 * @return the replacement row.
	 **/
	Object[] convertRow(Object[] row);

} // interface RowConverter
