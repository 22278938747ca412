package com.lf.commons.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that does nothing, usable where an action is required but no effect is wanted.
 */
class NoOpAction extends AbstractAction {

	public NoOpAction() {
		// no type of icon supported, only application internal use
		super();
	}

	public void actionPerformed(ActionEvent e) {
		// do nothing!
    }

} // End of class com.lf.commons.ui.NoOpAction
