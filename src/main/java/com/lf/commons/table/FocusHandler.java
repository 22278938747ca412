/*
 * On focus gain, defers work to the Swing event thread: refreshes the owner's search options view,
 * shows it without activating its window when that window is automatic, then invalidates the
 * search and reapplies the options to the table renderers.
 */
package com.lf.commons.table;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.options.MultiViewOptionsWindow;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class FocusHandler extends FocusAdapter {

	final TablePanel owner;

	FocusHandler(TablePanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		SwingUtilities.invokeLater(() -> {
			try {
				owner.searchOptionsView.refresh();
				MultiViewOptionsWindow window = (MultiViewOptionsWindow) owner.searchOptionsView.getMultiViewWindow();
				if (DockingManager.isAutomatic(window)) {
					window.setVisibleView(owner.searchOptionsView.getComponent());
					window.getDockingManager().showWindowNonActive(window);
				}
			} catch (Exception e1) {
				// ignore
			}

			// Runs even when the options refresh above throws, because that exception is
			// swallowed.
			owner.actionHandler.isSearchValid(false);
			owner.actionHandler.updateButtonStates();
			if (owner.searchOptionsView != null) {
				owner.cellRenderers.applyConfiguration(owner.searchOptionsView.getConfiguration());
				owner.table.repaint();
			}
		});
	}
}
