package com.lf.commons.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the DatabaseConnectionDialog window acts like its Cancel button.
 */
class DatabaseConnectionDialogClosure3 extends WindowAdapter
{
	final DatabaseConnectionDialog dialog;

	DatabaseConnectionDialogClosure3(DatabaseConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.buttonCancel_I18N.doClick();
	}
}
