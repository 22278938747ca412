/*
 * Document listener that calls the panel's updatePrivateKeyField on every insert, remove or
 * attribute change, but only while the panel's detectChanges flag is true; with the flag off,
 * edits are ignored.
 */
package com.lf.commons.dialog.vfs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PrivateKeyFieldChecker implements DocumentListener {
	final SFTPProtocolPanel panel;

	public void changedUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updatePrivateKeyField();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updatePrivateKeyField();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updatePrivateKeyField();
		}
	}

	PrivateKeyFieldChecker(SFTPProtocolPanel panel) {
		this.panel = panel;
	}
}
