package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup action that copies the selected entries.
 */
class VFSFindTabClosure4 extends AbstractAction 
{
	final VFSFindTab tab;


	VFSFindTabClosure4(VFSFindTab tab, String label)
  {
		super(label);
		this.tab = tab;
  }

	public void actionPerformed(ActionEvent evt)
  {
		tab.copyEntries();
  }
}
