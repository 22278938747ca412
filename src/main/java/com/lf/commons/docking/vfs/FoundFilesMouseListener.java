/*
 * Handles mouse input on the found-files table. A double click with exactly one entry selected
 * opens that entry on a new thread. Any other press, and every release, shows the tab's popup menu
 * if the event is the platform popup trigger. The entry is offered to each of the session tab's
 * file handlers in turn, and each handler sees only what earlier handlers did not open. Whatever
 * is left is passed to GuiUtils.openUrl together with the docking manager's status bar, if a
 * manager is found.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

class FoundFilesMouseListener extends MouseAdapter
{
	final VFSFindTab tab;


	FoundFilesMouseListener(VFSFindTab tab)
  {
		super();
		this.tab = tab;
  }

  public void mousePressed(MouseEvent evt) 
  {
    // A one-element array lets the lambda replace the remaining-files list while the captured
    // variable stays effectively final.
    final FileObject[][] files = { tab.getSelectedFiles() };

    // open file at double click
    if (evt.getClickCount() == 2 && files[0] != null && files[0].length == 1)
    {
      // Runs off the Swing event thread so file-system calls do not block the UI.
      new Thread(() -> 
      {
      	// Only regular files are opened, so a double click on a directory does nothing here.
      	if (VFSUtils.isFile(files[0][0], false)) 
      	{
	      	for (FileHandler m_fh : (Vector<FileHandler>) tab.vfsTab.fileHandlers) 
	    		{
	      		// let the handler open the files it supports
	      		FileObject[] m_handled = m_fh.open(files[0], false);
	      		// Rebuilt for each handler. For example, with files {a} and a handler that returns
	      		// {a}, nothing is left for later handlers or for the fallback loop.
	      		FileObject[] m_notop = FileObject.EMPTY_ARRAY;
	              
		      	for (FileObject file : files[0]) 
		      	{
	          	if (!Utils.arrayContains(file, m_handled)) 
	          	{
	          			m_notop = (FileObject[]) Utils.appendElement(m_notop, file);
	          	}
		      	}

	      		// pick the unprocessed files for the next handler
	      		files[0] = m_notop;
	      	}

	        // open the files no handler took
	        for (FileObject file : files[0]) 
	        {
	        	DockingManager dm = DockingUtils.findDockingManager(tab);
	        	StatusBar statusBar = dm != null ? dm.getStatusBar() : null;
	        	GuiUtils.openUrl(file, tab, statusBar);
	        }
        }
      }, "[commons] VFS Finder").start();
    }
    else
    {
    	// Presses are checked too because platforms differ on whether a press or a release is the
    	// popup trigger.
    	maybeShowPopup(evt);
    }
  }
  
  public void mouseReleased(MouseEvent evt) 
  {
    maybeShowPopup(evt);
  }
  
  private void maybeShowPopup(MouseEvent evt) 
  {
    if (evt.isPopupTrigger()) 
    {
      tab.popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }
}
