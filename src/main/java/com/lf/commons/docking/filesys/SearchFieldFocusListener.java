/*
 * When the search field gains focus, queues a refresh of the search options, shows their docking
 * window without activating it if it docks automatically, and then rechecks the pattern and the
 * buttons.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.options.MultiViewOptionsWindow;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class SearchFieldFocusListener extends FocusAdapter {
    final FileSystemWindow window;

    SearchFieldFocusListener(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Refreshes the search options and, if their window docks automatically, shows it without
     * taking focus; then rechecks the pattern.
     */
    public void focusGained(FocusEvent focusevent) {
        // Deferred with invokeLater so the work runs after the focus event has been handled.
        SwingUtilities.invokeLater(() -> {
            try {
                window.searchOptions.refresh();
                MultiViewOptionsWindow optionsWindow = (MultiViewOptionsWindow) window.searchOptions.getMultiViewWindow();
                if (DockingManager.isAutomatic(optionsWindow)) {
                    optionsWindow.setVisibleView(window.searchOptions.getComponent());
                    optionsWindow.getDockingManager().showWindowNonActive(optionsWindow);
                }
            } catch (Exception exception) {
            }
            // Runs even when refreshing or showing the options threw, since that exception is
            // swallowed above.
            window.controller.checkPattern(false);
            window.updateButtons();
        });
    }
}
