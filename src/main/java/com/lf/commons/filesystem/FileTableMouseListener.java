/*
 * Opens entries of a VfsPanel's file table on double click, navigating up or into directories.
 */
package com.lf.commons.filesystem;

import com.lf.commons.docking.vfs.VFSSessionTab;
import com.lf.commons.renderer.DisplayItem;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

class FileTableMouseListener extends MouseAdapter {

  final VfsPanel panel;

  FileTableMouseListener(final VfsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void mousePressed(final MouseEvent event) {
    // Counts a second press as the double click; a press with no selected row does nothing.
    if (event.getClickCount() == 2) {
      final int row = this.panel.fileTable.getSelectedRow();
      if (row == -1) {
        return;
      }
      // Passed to the navigation call, which decides when it runs; it defers clearing the
      // selection to the Swing event thread.
      final Runnable cleaner = () -> SwingUtilities.invokeLater(() -> FileTableMouseListener.this.panel.fileTable.clearSelection());
      final FileObject file = (FileObject) ((DisplayItem) this.panel.fileTable.getValueAt(row, 0)).userObject;
      if (file.equals(VFSSessionTab.NAVIGATION_UP)) {
        this.panel.eventHandler.execute(cleaner);
      } else {
        // Check and open the directory on a separate thread
        (new Thread(() -> {
          // Files that are not directories are ignored.
          if (VFSUtils.isDirectory(file, false)) {
            this.panel.naviComboBox.navigateTo(file, cleaner);
          }
        }, "[commons] VFS Panel")).start();
      }
    }
  }

}
