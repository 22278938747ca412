/*
 * Swing action that hands every invocation to the owning find tab's copyFiles, so any control
 * bound to it shares the tab's copy logic.
 */
package com.lf.commons.docking.filesys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileSystemFindTabCopyAction extends AbstractAction {
   final FileSystemFindTab tab;

   FileSystemFindTabCopyAction(FileSystemFindTab tab, String name) {
      super(name);
      this.tab = tab;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.tab.copyFiles();
   }
}
