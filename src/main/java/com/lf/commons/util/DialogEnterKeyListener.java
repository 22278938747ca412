package com.lf.commons.util;

import com.lf.commons.dialog.CustomDialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *  class DialogEnterKeyListener clicks the dialog's OK button when Enter is pressed
 */
class DialogEnterKeyListener extends KeyAdapter
{
	final CustomDialog dialog;
	
	DialogEnterKeyListener(final CustomDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent keyEvent)
	{		
		//Instructions		
		if(keyEvent.getKeyCode()==KeyEvent.VK_ENTER)
		{
			// Pressing Enter acts exactly like clicking the dialog's OK button.
			this.dialog.getButtonOK().doClick();
		}
	}
}
