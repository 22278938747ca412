/*
 * Turns a window-close request into an action event on OptionsDialog, with its root pane as source
 * and "allowEscapeOnKeyStroke" as command.
 */
package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionsDialogCloseListener extends WindowAdapter
{
	
	final OptionsDialog dialog;

	OptionsDialogCloseListener(OptionsDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public void windowClosing(WindowEvent e)
	{
		
		dialog.actionPerformed(new ActionEvent(dialog.getRootPane(),0,"allowEscapeOnKeyStroke"));
		
	}
}
