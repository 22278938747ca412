/*
 * Document listener that calls the panel's updateURIField on any insert, remove or change while
 * detectChanges is set; unlike URIFieldParser, it does not check which field has focus.
 */
package com.lf.commons.dialog.vfs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class URIFieldUpdater implements DocumentListener {
	final SFTPProtocolPanel panel;

	public void changedUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updateURIField();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updateURIField();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (panel.detectChanges) {
			panel.updateURIField();
		}
	}

	URIFieldUpdater(SFTPProtocolPanel panel) {
		this.panel = panel;
	}
}
