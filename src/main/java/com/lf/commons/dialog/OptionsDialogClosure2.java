package com.lf.commons.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Starts a search in OptionsDialog when Enter is pressed in the watched component.
 */
class OptionsDialogClosure2 extends KeyAdapter
{
	
	final OptionsDialog dialog;

	OptionsDialogClosure2(OptionsDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_ENTER) {
			dialog.findPattern();
			}

	}

}
