/*
 * Handles mouse input on the found-files table. A double-click on exactly one selected regular
 * file opens it: the file is first offered to each fileHandler of the first FileSystemWindow that
 * DockingManager finds for the tab. Any file no handler opened is then passed to GuiUtils.openFile
 * with the docking manager's status bar, if there is one. Other presses and every release are
 * checked for a popup trigger, because Swing reports that trigger on press on some platforms and
 * on release on others.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

class FoundFilesMouseListener extends MouseAdapter {
   final FileSystemFindTab tab;

   FoundFilesMouseListener(FileSystemFindTab tab) {
      this.tab = tab;
   }

   @Override
   public void mousePressed(MouseEvent event) {
      File[] selectedFiles = this.tab.getSelectedFiles();
      // A double-click on a directory also takes this branch, so it neither opens anything nor
      // shows the popup.
      if (event.getClickCount() == 2 && selectedFiles != null && selectedFiles.length == 1) {
         if (selectedFiles[0].isFile()) {
            DockingWindow[] windows = DockingManager.findWindows(this.tab, FileSystemWindow.class);
            // If no FileSystemWindow is found, nothing is opened.
            if (windows.length >= 1) {
               Iterator iterator = ((FileSystemWindow)windows[0]).fileHandlers.iterator();

               // let registered handlers open files first, keep only the ones left unopened
               while(iterator.hasNext()) {
                  FileHandler handler = (FileHandler)iterator.next();
                  File[] openedFiles = handler.open(selectedFiles, false);
                  File[] remainingFiles = new File[0];

                  // Keeps only the files this handler did not open; e.g. with selection [a] and
                  // opened [a], the array becomes empty, and later handlers and the fallback
                  // receive nothing.
                  for(File file : selectedFiles) {
                     if (!Utils.arrayContains(file, openedFiles)) {
                        remainingFiles = (File[])Utils.appendElement(remainingFiles, file);
                     }
                  }

                  selectedFiles = remainingFiles;
               }

               iterator = Arrays.asList(selectedFiles).iterator();

               while(iterator.hasNext()) {
                  File file = (File)iterator.next();
                  StatusBar statusBar = null;
                  // The docking manager is looked up again for each remaining file; without one,
                  // openFile gets a null status bar.
                  DockingManager manager = DockingUtils.findDockingManager(this.tab);
                  if (manager != null) {
                     statusBar = manager.getStatusBar();
                  }

                  GuiUtils.openFile(file, this.tab, statusBar);
               }
            }
         }
      } else {
         this.maybeShowPopup(event);
      }

   }

   @Override
   public void mouseReleased(MouseEvent event) {
      this.maybeShowPopup(event);
   }

   private void maybeShowPopup(MouseEvent event) {
      if (event.isPopupTrigger()) {
         this.tab.popupMenu.show(event.getComponent(), event.getX(), event.getY());
      }

   }
}
