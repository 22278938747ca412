/*
 * Keeps the owning TablePanel in step with edits to a watched document: each insertion or removal
 * marks the search as not valid, refreshes button states and, when search options exist, reapplies
 * their configuration to the cell renderers.
 */
package com.lf.commons.table;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentHandler implements DocumentListener {

	final TablePanel owner;

	DocumentHandler(TablePanel owner) {
		this.owner = owner;
	}

	/**
	 * Attribute-only changes leave the search state untouched.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// Not needed
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.actionHandler.isSearchValid(false);
		owner.actionHandler.updateButtonStates();
		if (owner.searchOptionsView != null) {
			owner.cellRenderers.applyConfiguration(owner.searchOptionsView.getConfiguration());
			owner.table.repaint();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.actionHandler.isSearchValid(false);
		owner.actionHandler.updateButtonStates();
		if (owner.searchOptionsView != null) {
			owner.cellRenderers.applyConfiguration(owner.searchOptionsView.getConfiguration());
			owner.table.repaint();
		}
	}
}
