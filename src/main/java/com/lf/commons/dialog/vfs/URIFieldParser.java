/*
 * Document listener that calls the panel's updateOtherFields on any insert, remove or change. It
 * acts only when detectChanges is set and textFieldURI_I18N itself has focus, so text written into
 * that field while focus is elsewhere triggers nothing.
 */
package com.lf.commons.dialog.vfs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class URIFieldParser implements DocumentListener {
	final SFTPProtocolPanel panel;

	public void changedUpdate(DocumentEvent e) {
		if (panel.detectChanges && (panel.textFieldURI_I18N.hasFocus())) {
			panel.updateOtherFields();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		if (panel.detectChanges && (panel.textFieldURI_I18N.hasFocus())) {
			panel.updateOtherFields();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (panel.detectChanges && (panel.textFieldURI_I18N.hasFocus())) {
			panel.updateOtherFields();
		}
	}

	URIFieldParser(SFTPProtocolPanel panel) {
		this.panel = panel;
	}
}
