/*
 * Action with a caller-given label that calls the owning find tab's deleteFiles when fired.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSFindTabCutAction extends AbstractAction 
{
	final VFSFindTab tab;


	VFSFindTabCutAction(VFSFindTab tab, String label)
  {
		super(label);
		this.tab = tab;
  }

	public void actionPerformed(ActionEvent arg0)
  {
		tab.deleteFiles();
  }
}
