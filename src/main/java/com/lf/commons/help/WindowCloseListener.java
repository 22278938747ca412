/*
 * Sends the frame's close button through the help dialog's close-key handling, so closing hides
 * the window.
 */
package com.lf.commons.help;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class WindowCloseListener extends WindowAdapter {
	final JFrame frame;
	final HelpDialog dialog;

	WindowCloseListener(HelpDialog helpDialog, JFrame frame) {
		dialog = helpDialog;
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		// Root pane as source and zero modifiers select actionPerformed's close branch rather than
		// print.
		dialog.actionPerformed(new ActionEvent(frame.getRootPane(), 0, "allowEscapeOnKeyStroke"));
	}
}
