/*
 * Handles mouse events on a result file table. A double click with exactly one row selected opens
 * that file, and a popup trigger on press or release shows the tab's file menu. In encrypt modes
 * the selected source files are used, otherwise the target files.
 */
package com.lf.commons.docking.crypto;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

class FileTableMouseListener extends MouseAdapter {
     
	final int mode; 
	final CryptoResultsTab tab;

	FileTableMouseListener(CryptoResultsTab tab, int mode) {
		super();
		this.tab = tab;
		this.mode = mode;
	}
    
    @Override
    public void mousePressed(MouseEvent me) {
    	File[] selectedFiles = tab.getSelectedTargetFiles();
    	if(mode == CryptoResultsTab.MODE_ENCRYPT || mode == CryptoResultsTab.MODE_ENCRYPT_SIGN) {
    		selectedFiles = tab.getSelectedSourceFiles();
    	}
   		// Single clicks, and double clicks without exactly one selected row, fall through to the
   		// popup check.
   		if(me.getClickCount() == 2 && selectedFiles != null && selectedFiles.length == 1) {
   			// Directories and paths that no longer exist are not opened, since isFile is false for
   			// both.
   			if(selectedFiles[0].isFile()) {
   				final DockingManager dm = DockingUtils.findDockingManager(tab);
   				// Without a docking manager the file is opened with no status bar.
   				final StatusBar statusBar = dm != null ? dm.getStatusBar() : null;
   				GuiUtils.openFile(selectedFiles[0], tab, statusBar);
   			}
   		} else {
            maybeShowPopup(me);
   		}
   	}


   @Override
   public void mouseReleased(MouseEvent me) {
       maybeShowPopup(me);
   }


   
   /**
    * Called on both press and release because platforms differ in which event is the popup
    * trigger.
    */
   private void maybeShowPopup(MouseEvent me) {
       if (me.isPopupTrigger()) {
       	tab.popupMenuFiles.show(me.getComponent(),  me.getX(),  me.getY());
       }
   }


}
