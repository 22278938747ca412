package com.lf.commons.table;

import java.awt.Component;

/**
 * Interface for classes being able to customize a cell value before applying a text-based print
 * operation.
 * 
 */
public interface PrintTextProvider {

	/**
	 * Method to convert cell value for exporting to any text based format.
	 * 
	 * @param value
	 *            the cell value
	 * @param row
	 *            the table row
	 * @param column
	 *            the table column
	 * @param table
	 *            the current table
	 */
	public String getPrintText(Object value, int row, int column, Component table);
}
