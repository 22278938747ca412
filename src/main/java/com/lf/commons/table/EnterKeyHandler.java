package com.lf.commons.table;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * <p>
 * Handles keyboard enter key pressing for the table panel.
 * </p>
 *
 */
class EnterKeyHandler extends KeyAdapter {

	final TablePanel owner;

	EnterKeyHandler(TablePanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter starts a search only when the search button is enabled.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (owner.buttonSearch_I18N.isEnabled()) {
				// Focus moves to the button first so pending edits elsewhere are committed before
				// the click.
				owner.buttonSearch_I18N.requestFocus();
				owner.buttonSearch_I18N.doClick();
			}
		}
	}
	
}
