package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that runs the tab's deleteFiles when chosen, for example from the popup menu.
 */
class FileSystemFindTabClosure3 extends AbstractAction {
   final FileSystemFindTab tab;

   FileSystemFindTabClosure3(FileSystemFindTab tab, String name) {
      super(name);
      this.tab = tab;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.tab.deleteFiles();
   }
}
