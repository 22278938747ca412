/*
 * Handles a double-click in the files table of a VFS session tab. Each row's first cell is a
 * DisplayItem wrapping a FileObject. The up-navigation entry goes straight to the controller, and
 * any other row is handled on a worker thread. A folder is expanded in the folder tree and then
 * selected there, with table dragging switched off meanwhile. A file is offered in turn to the
 * tab's file handlers, and whatever none of them opens is passed to GuiUtils.openUrl. The table
 * selection is cleared afterwards through SwingUtilities.invokeLater.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

class FileTableDoubleClickListener extends MouseAdapter {
    final  VFSSessionTab  tab;

    FileTableDoubleClickListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void mousePressed(MouseEvent mouseevent) {
        // Only a press with click count exactly 2 acts, so a third click in the same burst is
        // ignored.
        if (mouseevent.getClickCount() != 2)
            return;
        int selectedRow = tab.tableFiles.getSelectedRow();
        // -1 means no row is selected; nothing happens and the selection is not cleared.
        if (selectedRow == -1)
            return;
        // Relies on column 0 holding a DisplayItem whose userObject is a FileObject.
        final FileObject target = (FileObject) ((DisplayItem) tab.tableFiles.getValueAt(selectedRow, 0)).userObject;
        if (target.equals(VFSSessionTab.NAVIGATION_UP))
            tab.controller.goUp();
        else {
            // The directory check and the opening of files run here, off the event dispatch
            // thread.
            Thread thread = new Thread(
                    () -> {
                        TreePath selectionPaths[] = tab.treeFolders.getSelectionPaths();
                        // With zero or several folders selected in the tree, nothing is opened and
                        // only the table selection is cleared.
                        if (selectionPaths != null && selectionPaths.length == 1) {
                            if (VFSUtils.isDirectory(target, false)) {
                                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPaths[0].getLastPathComponent();
                                // Drag state is read before it may be switched off, so the
                                // event-thread task below turns it back on only if it was on.
                                final boolean dragEnabled = tab.tableFiles.getDragEnabled();
                                Thread thread1 = new Thread(
                                        () -> {
                                            try {
                                                if (dragEnabled)
                                                    tab.tableFiles.setDragEnabled(false);
                                                // expandAndWait runs on this second worker thread;
                                                // an exception from it is logged, and the finally
                                                // block still selects the child and restores
                                                // dragging.
                                                tab.controller.expandAndWait(node);
                                            } catch (Exception exception) {
                                                CommonsCore.logException(exception);
                                            } finally {
                                                SwingUtilities.invokeLater(() -> {
                                                    // Searches the expanded node's children for the one
                                                    // whose FileObject equals the double-clicked target.
                                                    // The first match is made visible, selected and
                                                    // scrolled to; if none matches, the tree selection
                                                    // is left as it was.
                                                    Enumeration enumeration = node.children();
                                                    do {
                                                        if (!enumeration.hasMoreElements())
                                                            break;
                                                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumeration.nextElement();
                                                        if (!((FileObject) ((DisplayItem) child.getUserObject()).userObject).equals(target))
                                                            continue;
                                                        TreePath path = new TreePath(child.getPath());
                                                        tab.treeFolders.makeVisible(path);
                                                        tab.treeFolders.setSelectionPath(path);
                                                        tab.treeFolders.scrollPathToVisible(path);
                                                        break;
                                                    } while (true);
                                                    if (dragEnabled)
                                                        tab.tableFiles.setDragEnabled(true);
                                                    tab.tableFiles.clearSelection();
                                                });
                                            }

                                        },
                                        "[commons] VFS Session Tab");
                                thread1.start();
                                // Returning here skips the handler chain and the clearSelection at
                                // the end of this thread; the finally block above clears the
                                // selection instead.
                                return;
                            }
                            FileObject files[] = {
                                    target
                            };
                            // each handler takes what it can open; the rest goes on to the next one
                            Vector handlers = tab.fileHandlers;
                            for (int j = 0; j < handlers.size(); j++) {
                                FileHandler filehandler = (FileHandler) handlers.elementAt(j);
                                FileObject opened[] = filehandler.open(files, false);
                                // Worked case: files = {f}. A handler that opens nothing leaves
                                // remaining = {f}. The next one opens {f} and leaves an empty
                                // array, and every later handler then gets an empty array.
                                FileObject remaining[] = FileObject.EMPTY_ARRAY;
                                for (int l = 0; l < files.length; l++)
                                    if (!Utils.arrayContains(files[l], opened))
                                        remaining = (FileObject[]) Utils.appendElement(remaining, files[l]);

                                files = remaining;
                            }

                            // Only files that no handler claimed reach openUrl. The status bar is
                            // passed when a docking manager is found for the tab, otherwise null.
                            FileObject toOpen[] = files;
                            int count = toOpen.length;
                            for (int index = 0; index < count; index++) {
                                FileObject file = toOpen[index];
                                DockingManager dockingmanager = DockingUtils.findDockingManager(tab);
                                StatusBar statusbar = dockingmanager == null ? null : dockingmanager.getStatusBar();
                                GuiUtils.openUrl(file, tab, statusbar);
                            }

                        }
                        SwingUtilities.invokeLater(() -> tab.tableFiles.clearSelection());
                    },
                    "[commons] VFS Session Tab");
            thread.start();
        }
        // Runs for every double-click on a row, including up-navigation, possibly while the worker
        // thread is still running.
        SwingUtilities.invokeLater(() -> tab.tableFiles.clearSelection());
    }
}
