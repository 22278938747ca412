package com.lf.commons.ui;

import com.lf.commons.config.Configuration;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener of GuiUtils.createAutoScrollPopup: moves the caret of the text area to the end
 * on every change while the "autoscroll" key of the configuration is set.
 */
class AutoScrollDocumentListener implements DocumentListener {
	final Configuration config;
	final JTextArea textArea;

	AutoScrollDocumentListener(Configuration config, JTextArea textArea) {
		this.config = config;
		this.textArea = textArea;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Insert and remove share one path, so all three kinds of change scroll.
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// The configuration is read on every change, so toggling autoscroll takes effect at once.
		if (!config.getBoolean("autoscroll")) {
			return;
		}
		// the caret may not be moved while the document is being changed
		SwingUtilities.invokeLater(() -> textArea.setCaretPosition(textArea.getDocument().getLength()));
	}
}
