/*
 * When the search field gains focus, refreshes the search options, and shows their view without
 * activating the window if DockingManager.isAutomatic is true for it. It then rechecks the pattern
 * and updates the buttons. All of this is queued on the event dispatch thread.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.options.MultiViewOptionsWindow;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class SearchFieldFocusListener extends FocusAdapter {
    final  VFSSessionTab  tab;

    SearchFieldFocusListener( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public void focusGained(FocusEvent focusevent) {
        SwingUtilities.invokeLater(() -> {
            try {
                tab.searchOptions.refresh();
                MultiViewOptionsWindow multiviewoptionswindow = (MultiViewOptionsWindow) tab.searchOptions.getMultiViewWindow();
                if (DockingManager.isAutomatic(multiviewoptionswindow)) {
                    multiviewoptionswindow.setVisibleView(tab.searchOptions.getComponent());
                    multiviewoptionswindow.getDockingManager().showWindowNonActive(multiviewoptionswindow);
                }
            } catch (Exception exception) {
            }
            // Any exception from the options step, such as a window of another type, is dropped,
            // so the pattern check and button update still run.
            tab.controller.checkPattern(false);
            tab.updateButtons();
        });
    }
}
