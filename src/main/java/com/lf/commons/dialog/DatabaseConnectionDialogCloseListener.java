package com.lf.commons.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the DatabaseConnectionDialog window acts like its Cancel button.
 */
class DatabaseConnectionDialogCloseListener extends WindowAdapter
{
	final DatabaseConnectionDialog dialog;

	DatabaseConnectionDialogCloseListener(DatabaseConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// Goes through the Cancel button, so a window close takes the same path as pressing it.
		dialog.buttonCancel_I18N.doClick();
	}
}
