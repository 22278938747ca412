/*
 * Swing TransferHandler for the tab's folder tree and files table that exports the selected
 * entries for drag and drop. It wraps the tree's selected folders or the table's selected files in
 * a VFSSessionTab$TransferHandler$1.
 */
package com.lf.commons.docking.vfs;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.commons.vfs2.FileObject;

class VFSSessionTab$TransferHandler extends TransferHandler {
	final  VFSSessionTab tab;
	
	public VFSSessionTab$TransferHandler(VFSSessionTab  vfssessiontab)
	{
		this.tab=vfssessiontab;
	}

    public int getSourceActions(JComponent jcomponent) {
        // 1 is TransferHandler.COPY and 0 is NONE, so only copying is offered, and only while
        // tab.dragEnabled is set.
        return tab.dragEnabled ? 1 : 0;
    }

    public Transferable createTransferable(JComponent jcomponent) {
        if (!tab.dragEnabled)
            return null;
        FileObject selected[] = null;
        if (jcomponent == tab.treeFolders)
            selected = tab.getSelectedFolders();
        else
        if (jcomponent == tab.tableFiles)
            selected = tab.getSelectedFiles();
        // Null means nothing to export: dragging is disabled, the component is neither the tree
        // nor the table, or the selection is empty.
        if (selected == null || selected.length < 1)
            return null;
        Vector list = new Vector(selected.length);
        FileObject entries[] = selected;
        int i = entries.length;
        for (int j = 0; j < i; j++) {
            FileObject fileobject = entries[j];
            list.addElement(fileobject);
        }

        return new  VFSSessionTab$TransferHandler$1(this,list);
    }

}
