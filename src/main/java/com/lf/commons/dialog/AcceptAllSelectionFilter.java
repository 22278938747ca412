/*
 * Supplies a selection filter whose check passes for every component, with no state and no
 * dependence on its argument, so every check against it succeeds.
 */
package com.lf.commons.dialog;

import com.lf.commons.table.SelectionFilter;

import java.awt.Component;

//----------------------------------------------------------------------------------------------------

/**
 * Implementation of a very basic selection filter 
 * that accepts every selection.
 */
//----------------------------------------------------------------------------------------------------
class AcceptAllSelectionFilter implements SelectionFilter 
{
	// [INTERFACE SelectionFilter] ===============================================

	//----------------------------------------------------------------------------------------------------
	/**
	 * Accepts any selection.
	 */
	//----------------------------------------------------------------------------------------------------
	@Override
	public boolean acceptSelection(Component component)
	{
		// The component is never read, so a null argument is accepted like any other and the
		// answer never changes between calls.
		return(true);
	}
}
//----------------------------------------------------------------------------------------------------
