/*
 * Starts OptionsDialog.findPattern when Enter is pressed in the search field; other keys are
 * ignored.
 */
package com.lf.commons.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OptionsSearchKeyListener extends KeyAdapter
{
	
	final OptionsDialog dialog;

	OptionsSearchKeyListener(OptionsDialog dialog)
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
