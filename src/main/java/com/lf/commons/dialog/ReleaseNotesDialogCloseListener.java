package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//  ReleaseNotesDialogCloseListener class

/** Closes the dialog like the escape key when the window is closed. */
class ReleaseNotesDialogCloseListener extends WindowAdapter
{

// variables________________________________________________________________________________

	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	ReleaseNotesDialogCloseListener(ReleaseNotesDialog dialog) { super(); this.dialog = dialog; }


// methods__________________________________________________________________________________

	@Override
	public void windowClosing(WindowEvent event)
	{
		// Window closing is routed through the same action command as the escape key, so both
		// close the dialog the same way.
		dialog.actionPerformed(new ActionEvent(dialog.getRootPane(), 0, "allowEscapeOnKeyStroke"));
	}

}
