package com.lf.commons.table;

import java.awt.Component;

/**
 * Component filter interface used for allow/deny behavior on current selection.
 * This interface is just used to check, whether a configuration item must be enabled or disabled.
 * 
 */
public interface SelectionFilter {

	/**
	 * Method which will be called each time the current selection state of a table will be checked.
	 * 
	 * @param table
	 *            the object passed as selection source
	 * @return <code>true</code> if current selection matches filter, <code>false</code> otherwise
	 */
	boolean acceptSelection(Component table);
}
