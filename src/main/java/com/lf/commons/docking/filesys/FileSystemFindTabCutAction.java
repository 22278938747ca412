/*
 * Swing action that hands every invocation to the owning find tab's deleteFiles, so any control
 * bound to it triggers the tab's deletion.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemFindTabCutAction extends AbstractAction {
   final FileSystemFindTab tab;

   FileSystemFindTabCutAction(FileSystemFindTab tab, String name) {
      super(name);
      this.tab = tab;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.tab.deleteFiles();
   }
}
