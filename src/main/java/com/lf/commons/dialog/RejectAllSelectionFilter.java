/*
 * Supplies a selection filter whose check fails for every component, with no state and no
 * dependence on its argument, so every check against it is refused.
 */
package com.lf.commons.dialog;

import com.lf.commons.table.SelectionFilter;

import java.awt.Component;

//----------------------------------------------------------------------------------------------------

/**
 * Implementation of a very basic selection filter 
 * that rejects every selection.
 */
//----------------------------------------------------------------------------------------------------
class RejectAllSelectionFilter implements SelectionFilter 
{
	// [INTERFACE SelectionFilter] ===============================================

	//----------------------------------------------------------------------------------------------------
	/**
	 * Rejects any selection.
	 */
	//----------------------------------------------------------------------------------------------------
	@Override
	public boolean acceptSelection(Component component)
	{
		// The component is never read, so a null argument is rejected like any other and the
		// answer never changes between calls.
		return(false);
	}
}
//----------------------------------------------------------------------------------------------------
