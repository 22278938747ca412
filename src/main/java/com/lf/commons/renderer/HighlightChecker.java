package com.lf.commons.renderer;

import java.awt.Component;

/**
 * Checker for highlight business logic.
 */
public interface HighlightChecker {
	/**
	 * Checks for the given cell, if it needs to get highlighted or not.
	 * 
	 * @param table
	 * @param row
	 * @param column
	 * @return true, if the cell shall be highlighted.
	 */
	public boolean displayHighlight(final Component table, final int row, final int column);
}
