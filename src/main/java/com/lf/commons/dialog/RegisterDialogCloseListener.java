package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Window listener: closing the window acts like the escape key, i.e. like Cancel. */
class RegisterDialogCloseListener extends WindowAdapter {

	private final RegisterDialog dialog;

	RegisterDialogCloseListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The root pane as source and the command "close" let the dialog's own handler treat
		// closing like Cancel.
		dialog.actionPerformed(new ActionEvent(dialog.getRootPane(), ActionEvent.ACTION_PERFORMED, "close"));
	}
}
