/*
 * Handles double presses in the owner's file table. It takes the DisplayItem in column 0 of the
 * selected row and navigates up through the handler when that item holds the NAVIGATION_UP marker,
 * or into the entry through the navigation box when it is a directory. Entries that are not
 * directories are ignored. Both navigation paths receive a completion that clears the table
 * selection later on the event thread.
 */
package com.lf.commons.filesystem;

import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.renderer.DisplayItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.SwingUtilities;

class FileTableMouseAdapter extends MouseAdapter {

    final FileSystemPanel owner;

    FileTableMouseAdapter(final FileSystemPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        if (event.getClickCount() == 2) {
            final int idx = owner.fileTable.getSelectedRow();
            if (idx == -1) {
                return;
            }

            // Clear the file selection once the navigation is done
            final Runnable completion = () -> SwingUtilities.invokeLater(() -> owner.fileTable.clearSelection());

            // Navigate to the selected file
            final File file = ((DisplayItem<File>) owner.fileTable.getValueAt(idx, 0)).userObject;
            if (file.equals(FileSystemWindow.NAVIGATION_UP)) {
                // Navigate upwards
                owner.handler.navigateUp(completion);
            } else if (file.isDirectory()) {
                // Navigate downwards
                owner.navigationBox.navigateTo(file, completion);
            }
        }
    }
}
