/*
 * Turns each insert, remove and attribute change of a document into one call of the runnable,
 * without passing the event on.
 */
package com.lf.commons.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener of GuiUtils.runOnDocumentChange: runs the given runnable on every change.
 */
class DocumentChangeNotifier implements DocumentListener {
	/**
	 * Stored unchecked, so a null runnable throws a NullPointerException at the first document
	 * change.
	 */
	final Runnable runOnNotify;

	DocumentChangeNotifier(Runnable runOnNotify) {
		this.runOnNotify = runOnNotify;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		runOnNotify.run();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		runOnNotify.run();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		runOnNotify.run();
	}
}
