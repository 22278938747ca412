/*
 * Handles double clicks in the file table: the row's file leads to going up, to the controller
 * opening a file, or, for a folder, to expanding the selected tree node on a background thread and
 * then selecting that folder's node on the event thread.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.renderer.DisplayItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class FileTableDoubleClickListener extends MouseAdapter {
    final FileSystemWindow window;

    FileTableDoubleClickListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * A double click on a row goes up for the navigation-up entry, opens a folder in the tree, and
     * has the file handlers (or the system) open a file.
     */
    public void mousePressed(MouseEvent mouseevent) {
        // Single and triple presses are ignored.
        if (mouseevent.getClickCount() != 2)
            return;
        int selectedRow = window.tableFiles.getSelectedRow();
        if (selectedRow == -1)
            return;
        final File target = (File) ((DisplayItem) window.tableFiles.getValueAt(selectedRow, 0)).userObject;
        if (target.equals(FileSystemWindow.NAVIGATION_UP)) {
            window.controller.goUp();
            return;
        }
        // isDirectory is also false for an entry that no longer exists, so such a row goes to
        // openEntries as well.
        if (!target.isDirectory()) {
            window.controller.openEntries();
            return;
        }
        // The clicked folder is sought among the children of the one selected tree node, so
        // nothing happens with no node or several nodes selected.
        TreePath[] selectionPaths = window.treeFolders.getSelectionPaths();
        if (selectionPaths == null || selectionPaths.length != 1)
            return;
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPaths[0].getLastPathComponent();
        // expandAndWait blocks until the node is expanded, so it runs off the event thread, and
        // the tree and table changes go back through invokeLater.
        new Thread(() -> {
            try {
                window.controller.expandAndWait(node);
            } catch (Exception exception) {
                CommonsCore.logException(exception);
            } finally {
                // The folder's node is selected among the children of the expanded node.
                SwingUtilities.invokeLater(() -> {
                    Enumeration enumeration = node.children();
                    while (enumeration.hasMoreElements()) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumeration.nextElement();
                        if (!(child.getUserObject() instanceof DisplayItem) || !target.equals(((DisplayItem) child.getUserObject()).userObject))
                            continue;
                        TreePath path = new TreePath(child.getPath());
                        window.treeFolders.makeVisible(path);
                        window.treeFolders.setSelectionPath(path);
                        window.treeFolders.scrollPathToVisible(path);
                        break;
                    }
                    // Reached after the search whether or not a child matched, and even if
                    // expanding threw, since this runs in the finally block.
                    window.tableFiles.clearSelection();
                });
            }
        }, "[commons] File System Window").start();
    }
}
