package com.lf.commons.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Refreshes the connection list of the DatabaseConnectionDialog when the name field loses the
 * focus, so an edited name shows up (and sorts) in the list.
 */
class DatabaseConnectionNameFocusListener extends FocusAdapter
{
	final DatabaseConnectionDialog dialog;
	final Runnable runnable;

	DatabaseConnectionNameFocusListener(DatabaseConnectionDialog dialog, Runnable runnable)
	{
		this.dialog = dialog;
		this.runnable = runnable;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// The focus event itself is not used; what happens is whatever runnable the dialog passed
		// in.
		runnable.run();
	}
}
