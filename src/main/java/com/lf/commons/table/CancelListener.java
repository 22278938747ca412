/*
 * Reacts to a click on the panel's cancel button by detaching itself, then passing true to the
 * owning task's loader setRunning.
 */
package com.lf.commons.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener
{
	final SearchLoadTask owner;
	CancelListener(SearchLoadTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Removing itself first means later clicks no longer reach this task.
			owner.owner.panel.cancelButton.removeActionListener(this);
			owner.loader.setRunning(true);
		}
		catch (Exception ex)
		{
			// ignore
		}
	}
}
