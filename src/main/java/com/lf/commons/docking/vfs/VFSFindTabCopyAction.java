/*
 * Action with a caller-given label that delegates to the owning find tab's copyEntries when fired.
 */
package com.lf.commons.docking.vfs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VFSFindTabCopyAction extends AbstractAction 
{
	final VFSFindTab tab;


	VFSFindTabCopyAction(VFSFindTab tab, String label)
  {
		super(label);
		this.tab = tab;
  }

	public void actionPerformed(ActionEvent evt)
  {
		tab.copyEntries();
  }
}
