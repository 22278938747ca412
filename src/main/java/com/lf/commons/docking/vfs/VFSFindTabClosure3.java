package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup action that deletes the selected entries.
 */
class VFSFindTabClosure3 extends AbstractAction 
{
	final VFSFindTab tab;


	VFSFindTabClosure3(VFSFindTab tab, String label)
  {
		super(label);
		this.tab = tab;
  }

	public void actionPerformed(ActionEvent arg0)
  {
		tab.deleteFiles();
  }
}
